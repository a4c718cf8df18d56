package com.lannolor.deathrace;

import unnamed.Offer;

/**
 * Orders the coin packs for the shop: GameEngine's sort keeps compare(earlier, later) >= 0, so the
 * smallest pack comes first.
 */
final class OfferComparator {

    OfferComparator(GameEngine engine) {
    }

    int compare(Offer a, Offer b) {
        return b.getId() - a.getId();
    }
}
