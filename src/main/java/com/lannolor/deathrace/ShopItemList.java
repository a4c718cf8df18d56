package com.lannolor.deathrace;

import unnamed.ListView;

/**
 * The garage's list of power-ups; the rows come from GarageMenu.rebuildItems.
 */
final class ShopItemList extends ListView {

    ShopItemList(Object owner, int width, int height, int scrollSpriteId) {
        super(width, height, scrollSpriteId);
    }
}
