package com.lannolor.deathrace;

import static com.lannolor.deathrace.HeadlessGame.await;
import static com.lannolor.deathrace.HeadlessGame.display;
import static com.lannolor.deathrace.HeadlessGame.field;
import static com.lannolor.deathrace.HeadlessGame.form;
import static com.lannolor.deathrace.HeadlessGame.going;
import static com.lannolor.deathrace.HeadlessGame.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lannolor.agave.Main;
import com.lannolor.agave.SaveStore;

/** J7 career, J8 race setup, J9 the race, J10 pause and the race menu: one game from the first start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceJobsTest {
    static GameEngine game;

    @Test
    public void j07aCareerWithoutANameAsksForItThenOpensTheMapScreen() throws Exception {
        game = HeadlessGame.toMainMenu();
        press(-5);
        await(28, -2);
        form(Command.OK, "Ace");
        await(27, -2);
        assertSame(Main.getInstance().getMainView(), display().getCurrent());
        assertEquals("Ace", new SaveStore("dthrace").getString(1));
    }

    @Test
    public void j07bNewCareerOverANameIsConfirmedAndStartsFromNothing() throws Exception {
        ShopMenu.setCoins(500, true);
        press(-7);
        await(17, 31);
        press(-5);
        await(17, 32);
        press(-4);
        press(-5);
        await(14, 106);
        press(-6);
        // Back on the name form returns to the career menu; the second time a name is given.
        await(28, -2);
        form(Command.BACK, "");
        await(17, 32);
        press(-5);
        await(14, 106);
        press(-6);
        await(28, -2);
        form(Command.OK, "Bob");
        await(27, -2);
        SaveStore store = new SaveStore("dthrace");
        assertEquals("Bob", store.getString(1));
        assertEquals(0, store.getInt(6));
    }

    @Test
    public void j08MapScreenKeepsALockedMapThenRacesTheChosenMapAndType() throws Exception {
        TrackSelectScreen setup = (TrackSelectScreen) field(game, "raceSetup");
        assertEquals(1, setup.getSelectedIndex());
        Thread.sleep(1500);
        // The second map costs coins the new career does not have: fire asks for a coin pack.
        press(-4);
        Thread.sleep(1500);
        press(-5);
        assertTrue(setup.isConfirmPending());
        press(-7);
        press(-3);
        Thread.sleep(1500);
        assertEquals(0, setup.getStateCode());
        // The first map, then the race-type wheel: one step right is time attack (5), still locked,
        // so its qualifier (7) is raced.
        press(-5);
        press(-4);
        Thread.sleep(500);
        press(-5);
        await(18, 71);
        Race race = (Race) field(game, "race");
        assertEquals(7, race.getRaceMode());
        assertEquals("grass_track1optim.m", field(race, "lastMap"));
    }

    @Test
    public void j09TheLapIsDrivenWithTheKeysThroughTheCheckpointsToTheFinish() throws Exception {
        Race race = (Race) field(game, "race");
        Car player = (Car) field(race, "player");
        int[] road = (int[]) field(race, "road");
        // Gas held while the start lights are on: the cars wait.
        display().keyPressed(-1);
        Thread.sleep(1000);
        assertFalse(race.isSoftKeyVisible());
        assertEquals(0, player.getSpeed());
        // Fire held too; steers for the next corner of the road's centre line until the race is over.
        display().keyPressed(-5);
        String gates = "" + player.gate;
        int held = 0, shots = 0;
        for (int next = 1; !race.isOver(); Thread.sleep(20)) {
            int dx = road[next * 2] - player.getPosition().getX(), dy = road[next * 2 + 1] - player.getPosition().getY();
            if (dx * dx + dy * dy < 120 * 120) {
                next = (next + 1) % (road.length / 2);
            }
            int turn = ((int) Math.toDegrees(Math.atan2(-dy, dx)) - player.getAngle() + 720) % 360;
            int key = turn > 8 && turn < 180 ? -3 : turn >= 180 && turn < 352 ? -4 : 0;
            if (key != held) {
                if (held != 0) display().keyReleased(held);
                if (key != 0) display().keyPressed(key);
                held = key;
            }
            shots = Math.max(shots, ((unnamed.ObjectList) field(race, "shots")).size);
            gates += gates.endsWith("" + player.gate) ? "" : "" + player.gate;
        }
        display().keyReleased(held);
        display().keyReleased(-5);
        display().keyReleased(-1);
        // Checkpoints in order, the finish line last; first past it in the one-lap countdown race.
        assertEquals("1230", gates);
        assertEquals(1, player.lap);
        assertTrue(shots > 0);
        assertTrue(race.isRaceWon());
        assertEquals(0, race.getPosition());
        assertTrue(race.isShowingResults());
    }

    @Test
    public void j10PauseOpensTheRaceMenuToResumeRestartSetAndQuit() throws Exception {
        // The won qualifier's result: fire goes on to the next race.
        press(-5);
        Race race = going();
        press(-6);
        assertTrue(race.isPaused());
        press(-6);
        await(18, 72);
        long time = race.getRaceTime();
        Thread.sleep(500);
        assertEquals(time, race.getRaceTime());
        press(-5);
        await(18, 71);
        assertFalse(race.isPaused());
        Thread.sleep(500);
        assertTrue(race.getRaceTime() > time);
        // Restart (item 2): the race begins again behind the lights.
        int tries = race.getRetries();
        press(-6);
        press(-6);
        await(18, 72);
        press(-4);
        press(-5);
        race = going();
        assertEquals(tries + 1, race.getRetries());
        // Settings (item 4) switches the music; back to the race menu, then the main menu (item 5).
        press(-6);
        press(-6);
        await(18, 72);
        for (int i = 0; i < 3; i++) {
            press(-4);
        }
        press(-5);
        boolean music = ((com.lannolor.agave.MusicPlayer) field(game, "music")).isEnabled();
        press(-5);
        assertTrue(music != ((com.lannolor.agave.MusicPlayer) field(game, "music")).isEnabled());
        press(-7);
        press(-4);
        press(-5);
        await(17, 31);
    }
}