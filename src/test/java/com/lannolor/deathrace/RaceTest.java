package com.lannolor.deathrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lannolor.agave.Engine;
import com.lannolor.agave.SaveStore;

import unnamed.UiTestSupport;

public class RaceTest {

    static GameEngine engine;

    static final byte[][] OPPONENTS = {{5, 20, 30, 27, 30, 100}, {5, 20, 35, 30, 30, 100}, {5, 20, 25, 33, 30, 100}};

    /** The headless phone with an RMS in memory, and the game's engine. */
    @BeforeClass
    public static void phone() {
        UiTestSupport.install();
        engine = new GameEngine();
        HighScoreScreen.getInstance().resetScores();
        // ShopMenu (the race setup's owner) lays out with these menu sprites
        GameEngine.buttonSprite = Engine.createSprite(101);
        GameEngine.bannerSprite = Engine.createSprite(130);
        GameEngine.arrowSprite = Engine.createSprite(148);
    }

    /** A race on grass_track1 after the start lights; the opponents stay on the grid (difficulty 0). */
    private static Race race(int type, Car player, byte[] pickupIds) throws InterruptedException {
        Race race = new Race(null, engine);
        race.setFont(Font.getDefaultFont());
        race.loadResources();
        race.setRaceSetup(new TrackSelectScreen(new ShopMenu(engine, race, Font.getDefaultFont(), null), race, Font.getDefaultFont(), null));
        race.start(type, "grass_track1optim.m", 1, player, OPPONENTS, pickupIds);
        race.setDifficulty(0);
        while (!race.isSoftKeyVisible()) {
            race.update();
            Thread.sleep(50);
        }
        return race;
    }

    /** Places the car at x,y heading angle for one tick. */
    private static void at(Race race, Car car, int x, int y, int angle) {
        car.placeAt(x, y, angle);
        race.update();
    }

    /** grass_track1 runs right along y 480, down x 2080, left y 1440, up x 480; gates 0-3 sit mid-side. */
    private static void lap(Race race, Car car) {
        at(race, car, 2080, 940, 270);
        at(race, car, 2080, 980, 270);
        at(race, car, 1300, 1440, 180);
        at(race, car, 1260, 1440, 180);
        at(race, car, 480, 980, 90);
        at(race, car, 480, 940, 90);
        at(race, car, 1260, 480, 0);
        at(race, car, 1300, 480, 0);
    }

    @Test
    public void lapCountsOnlyAfterEveryCheckpointInOrder() throws InterruptedException {
        Car car = new Car(0);
        Race race = race(1, car, new byte[] {11});
        // Over the last checkpoint and the finish line without the two before them.
        at(race, car, 480, 980, 90);
        at(race, car, 480, 940, 90);
        at(race, car, 1260, 480, 0);
        at(race, car, 1300, 480, 0);
        assertEquals(1, race.getLap());
        lap(race, car);
        assertEquals(2, race.getLap());
        assertFalse(race.isOver());
    }

    @Test
    public void wonRaceEndsFirstWithThePrizeAndTheMapsMedal() throws InterruptedException {
        Car car = new Car(0);
        Race race = race(6, car, new byte[] {11});
        ShopMenu.setCoins(5, false);
        for (int i = 0; i < 3; i++) {
            lap(race, car);
        }
        assertTrue(race.isOver());
        assertTrue(race.isRaceWon());
        assertEquals(0, race.getPosition());
        // Track 0 in a type 6 race pays 20 coins (TrackSelectScreen's table); no points scored.
        assertEquals(20, race.getCollected());
        assertEquals(25, ShopMenu.coinsValue());
        assertTrue(race.getWonMaps()[0]);
        assertEquals(4, race.getWonKinds()[0]);
        assertEquals(3, race.getMedals()[2]);
        assertEquals(2, race.getCurrentTrack());
    }

    @Test
    public void shotChestReleasesItsPickup() throws InterruptedException {
        Car car = new Car(0);
        // Repair 100: the chest at 2030,1152 (east side, driving down) holds it.
        Race race = race(1, car, new byte[] {16});
        car.triggerDestroy(50, true);
        assertEquals(16, car.getHealth());
        race.handleKey(53, 0);
        for (int i = 0; i < 150; i++) {
            at(race, car, 2030, 1000, 270);
        }
        race.handleKey(53, 1);
        // A pickup a shot released is ready at once; one from a chest rammed now would need a tick.
        at(race, car, 2030, 1152, 270);
        assertEquals(100, car.getHealth());
    }

    @Test
    public void shieldPickupHalvesTheDamage() throws InterruptedException {
        Car car = new Car(0);
        // Shield level 0 (50 percent) on the pickup spot at 2080,768.
        Race race = race(1, car, new byte[] {17});
        at(race, car, 2080, 768, 270);
        car.triggerDestroy(30, true);
        assertEquals(75, car.getHealth());
    }

    @Test
    public void carLevelsRoundTripThroughTheSaveStore() {
        Car car = new Car(1);
        car.setLevel(0, 3);
        car.setLevel(3, 5);
        car.save(new SaveStore("cars"), 12);
        Car loaded = new Car(1);
        loaded.load(new SaveStore("cars"), 12);
        assertArrayEquals(new int[] {3, 1, 1, 5}, loaded.getLevels());
        assertEquals(100, loaded.getMaxHealth());
    }
}
