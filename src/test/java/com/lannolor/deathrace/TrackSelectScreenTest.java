package com.lannolor.deathrace;

import static com.lannolor.deathrace.HeadlessGame.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lannolor.agave.Engine;

import unnamed.ObjectList;

/** Drives the race setup (state 27) with GameEngine's calls. */
public class TrackSelectScreenTest {

    static Race race;
    static ShopMenu shop;

    @BeforeClass
    public static void phone() {
        RaceTest.phone();
        GameEngine.ticksPerSecond = 12;
    }

    /** GameEngine entering state 27: builds it as at boot, loads it, prepare. */
    private static TrackSelectScreen open() throws Exception {
        race = new Race(null, RaceTest.engine);
        shop = new ShopMenu(RaceTest.engine, race, Font.getDefaultFont(), null);
        // the engine saves the shop it holds when a map is bought
        Field held = GameEngine.class.getDeclaredField("shopMenu");
        held.setAccessible(true);
        held.set(RaceTest.engine, shop);
        TrackSelectScreen setup = new TrackSelectScreen(shop, race, Font.getDefaultFont(), null);
        setup.loadIcons();
        setup.update();
        return setup;
    }

    /** GameEngine's per-frame update until the car stands on the pin. */
    private static void go(TrackSelectScreen setup, int pin) {
        setup.selectIndex(pin);
        for (int i = 0; i < 300; i++) {
            Engine.tickCount++;
            setup.tick();
        }
        assertEquals(pin, setup.getSelectedIndex());
    }

    @Test
    public void lockedMapIsBoughtWithCoinsBeforeItCanBeRaced() throws Exception {
        TrackSelectScreen setup = open();
        ShopMenu.setCoins(1000, false);
        go(setup, 2);
        assertFalse(setup.isShopSelected());
        setup.onKeyPressed(53, 0);
        assertFalse(setup.isRaceChosen());
        assertFalse(setup.isConfirmPending());
        assertTrue(shop.getBought()[1]);
        assertEquals(1000 - ShopMenu.wheelPrice(1), ShopMenu.coinsValue());
        // The "unlocked" banner leaves the queue once its 1.5 s have passed.
        ObjectList messages = (ObjectList) field(setup, "messages");
        assertEquals(1, messages.size);
        setup.tick();
        Thread.sleep(1600);
        setup.tick();
        assertEquals(0, messages.size);
        setup.onKeyPressed(53, 0);
        assertEquals(1, setup.getStateCode());
        setup.onKeyPressed(53, 0);
        assertTrue(setup.isRaceChosen());
    }

    @Test
    public void backLeavesOnlyInTheModesGameEngineAllows() throws Exception {
        TrackSelectScreen setup = open();
        // GameEngine leaves on back only in mode 0 or 4 (4: the shop pin, where fire opens the shop).
        assertEquals(4, setup.getStateCode());
        assertTrue(setup.isShopSelected());
        go(setup, 1);
        assertEquals(0, setup.getStateCode());
        setup.onKeyPressed(53, 0);
        assertEquals(1, setup.getStateCode());
        // Back on the race-type wheel closes it instead.
        setup.onKeyPressed(90, 0);
        assertEquals(0, setup.getStateCode());
        // After the season: the car drives to the shop pin, then mode 10 hands over to the shop.
        setup.enterRaceMode();
        assertEquals(8, setup.getStateCode());
        for (int i = 0; i < 300 && setup.getStateCode() != 10; i++) {
            Engine.tickCount += 4;
            setup.tick();
        }
        assertEquals(10, setup.getStateCode());
    }
}
