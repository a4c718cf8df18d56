/*
 * Tests the game's menus by driving one shared headless game through its first start, language
 * choice, sound prompt, title screen, main-menu carousel, settings, about screen and exit. JUnit
 * runs the tests in name order, and each test picks up on the screen the previous one left, so
 * none can run alone. `j01` boots the game through `HeadlessGame.start`. `j21` starts it again by
 * calling `Common`'s private `startMidlet` through reflection. Along the way the tests read the
 * game's private fields and the "dthrace" save store to check the in-memory state against the
 * persisted state.
 */
package com.lannolor.deathrace;

import static com.lannolor.deathrace.HeadlessGame.await;
import static com.lannolor.deathrace.HeadlessGame.field;
import static com.lannolor.deathrace.HeadlessGame.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import com.lannolor.agave.Engine;
import com.lannolor.agave.SaveStore;

import unnamed.ListView;

/** Jobs J1-J4, J6, J16, J17, J19 and J21, in order, from the first start of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    /**
     * Set in j01 and replaced in j21; every other test depends on the state the tests before it
     * leave behind.
     */
    static GameEngine game;

    /**
     * Read anew on each call, so it returns whichever list view the game holds at that moment.
     */
    static ListView menu() throws Exception {
        return (ListView) field(game, "menuView");
    }

    static boolean music() throws Exception {
        // Reads the private player again on every call, so it follows the player of whichever
        // engine `game` currently points at.
        return ((com.lannolor.agave.MusicPlayer) field(game, "music")).isEnabled();
    }

    @Test
    public void j01FirstStartBootsAndLoadsIntoTheLanguageList() throws Exception {
        game = HeadlessGame.start();
        // On a first start the list offers eight languages with English selected, and save slot 6
        // reads "0".
        await(13, -2);
        assertArrayEquals(new String[] {"English", "Deutsch", "Français", "Español", "Português", "Italiano", "العربية",
                "Русский"}, game.getLanguageNames());
        assertEquals("English", menu().getSelectedText());
        assertTrue(Engine.getProgress() > 0);
        assertEquals("0", new SaveStore("dthrace").getString(6));
    }

    @Test
    public void j02TheChosenLanguageIsUsedAndSaved() throws Exception {
        // One step down from English selects Deutsch, so language 1 is used at once and written to
        // slot 0.
        press(-2);
        press(-5);
        await(14, 81);
        assertEquals(1, Engine.language);
        assertEquals("Ton einschalten?", field(game, "statusText"));
        assertEquals(1, new SaveStore("dthrace").getInt(0));
    }

    @Test
    public void j03FireAtTheSoundPromptTurnsMusicOn() throws Exception {
        press(-5);
        await(15, 91);
        assertTrue(music());
    }

    @Test
    public void j04TheSplashHoldsThenTheTitleWaitsForAKey() throws Exception {
        // The splash must last over 2 s; a further 500 ms with state still 16 shows the title
        // waits for a key instead of moving on.
        long start = System.currentTimeMillis();
        await(16, -2);
        assertTrue(System.currentTimeMillis() - start > 2000);
        Thread.sleep(500);
        assertEquals(16, game.getState());
        press(-5);
        await(26, -2);
    }

    @Test
    public void j06TheMainMenuCarouselAndItsSubMenus() throws Exception {
        // Presses up to ten times, 500 ms apart, only while state 26 holds; if the menu never
        // comes, the await below fails.
        for (int i = 0; i < 10 && game.getState() == 26; i++) {
            Thread.sleep(500);
            press(-5);
        }
        await(17, 31);
        assertArrayEquals(new String[] {"Karriere", "Bestenliste", "Shop", "Einstellungen", "Info", "Online", "Beenden"},
                game.getMenuLabels(31));
        // From Karriere, one -4 gives Bestenliste; two -3 reach Beenden, so the carousel wraps;
        // two more -3 land on Info.
        press(-4);
        assertEquals("Bestenliste", menu().getSelectedText());
        press(-3);
        press(-3);
        assertEquals("Beenden", menu().getSelectedText());
        press(-3);
        press(-3);
        press(-5);
        await(17, 34);
        assertEquals("Hilfe", menu().getSelectedText());
        // Going back from the submenu leaves the carousel on Info, the item that opened it.
        press(-7);
        await(17, 31);
        assertEquals("Info", menu().getSelectedText());
    }

    @Test
    public void j16SettingsToggleMusicAndChangeTheLanguage() throws Exception {
        // From Info one -3 reaches Einstellungen.
        press(-3);
        press(-5);
        await(17, 44);
        press(-4);
        press(-5);
        assertFalse(music());
        assertEquals("Musik aus", menu().getSelectedText());
        press(-4);
        press(-5);
        await(17, 47);
        press(-2);
        press(-2);
        press(-5);
        await(17, 44);
        // The chosen language (9) must be both live and saved in slot 0, and the settings menu is
        // relabelled at once.
        assertEquals(9, Engine.language);
        assertEquals(9, new SaveStore("dthrace").getInt(0));
        assertEquals("Langue", menu().getSelectedText());
    }

    @Test
    public void j17AboutShowsTheVersion() throws Exception {
        press(-7);
        await(17, 31);
        press(-4);
        press(-5);
        await(17, 34);
        press(-3);
        press(-5);
        await(17, 35);
        assertTrue(menu().getSelectedText().indexOf(GameEngine.VERSION) != -1);
        // The about text must contain the version and no longer contain the "[Ver]" placeholder.
        assertEquals(-1, menu().getSelectedText().indexOf("[Ver]"));
    }

    @Test
    public void j19ExitAsksThenEndsTheMidlet() throws Exception {
        // The first exit prompt is declined and must return to the main menu; the second is
        // confirmed below.
        press(-7);
        await(17, 34);
        press(-7);
        await(17, 31);
        press(-4);
        press(-4);
        press(-5);
        await(14, 83);
        press(-7);
        await(17, 31);
        press(-5);
        await(14, 83);
        Object midlet = com.lannolor.agave.Main.getInstance();
        // the game ends on the press: no release follows, the ended MIDlet has no display for it
        HeadlessGame.display().keyPressed(-6);
        // Polls for up to 15 s (300 × 50 ms) until `MIDletBridge` no longer reports the ended
        // MIDlet.
        for (int i = 0; i < 300 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertTrue(game.isFinished());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** The other MIDlet class starts the game again in the same phone: the saved language is read. */
    @Test
    public void j21ANewStartReadsTheSavedProgress() throws Exception {
        // Set to 7 so that reading 9 afterwards proves the value came from the save store and not
        // from leftover static state.
        Engine.language = 7;
        Field common = Common.class.getDeclaredField("instance");
        common.setAccessible(true);
        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(common.get(null), com.game.deathrace.Main.class, null);
        // Both references are updated so that `menu()`, `music()` and `HeadlessGame` all work on
        // the new engine.
        HeadlessGame.game = game = (GameEngine) field(com.lannolor.agave.Main.getInstance(), "game");
        await(14, 81);
        assertEquals(9, Engine.language);
        // The sound prompt in French confirms the saved language drives the text on this second
        // start.
        assertEquals("Activer le son ?", field(game, "statusText"));
    }
}
