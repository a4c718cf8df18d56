package com.lannolor.deathrace;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test support: the game's MIDlet started by MicroEmulator without a window (a 360x640 phone,
 * records in memory), driven with the phone's key codes. One game a JVM: surefire forks one for
 * each test class.
 */
final class HeadlessGame {
    static GameEngine game;

    static synchronized GameEngine start() throws Exception {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            try {
                // the portal's stand-in server, where the bundled config.cfg points it
                portalserver.PortalServer.start(8765, "stubs/java/portalserver/portal.txt");
            } catch (java.io.IOException alreadyRunning) {
            }
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "360", "640", Main.class.getName()});
            game = (GameEngine) field(com.lannolor.agave.Main.getInstance(), "game");
        }
        return game;
    }

    /** A field the object's own class declares, private or not. */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(com.lannolor.agave.Main.getInstance()).getDisplayAccess();
    }

    /** Presses and releases a phone key (-1..-4 arrows, -5 fire, -6/-7 soft keys, '0'..'9'). */
    static void press(int... codes) throws InterruptedException {
        for (int code : codes) {
            display().keyPressed(code);
            Thread.sleep(60);
            display().keyReleased(code);
            Thread.sleep(200);
        }
    }

    /** Waits up to 15 s until the game shows the state and sub-state (sub -2: any). */
    static void await(int state, int sub) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (game.getState() != state || (sub != -2 && game.getSubState() != sub)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("in " + game.getState() + "/" + game.getSubState() + ", not " + state + "/" + sub);
            }
            Thread.sleep(20);
        }
    }

    /** From the start: English, no sound, the title, then the portal. */
    static void toPortal() throws Exception {
        start();
        await(13, -2);
        press(-5);
        await(14, 81);
        press(-7);
        await(16, -2);
        press(-5);
        await(26, -2);
    }

    /** From the start to the portal, then its first screens to the main menu. */
    static GameEngine toMainMenu() throws Exception {
        toPortal();
        for (int i = 0; i < 10 && game.getState() == 26; i++) {
            Thread.sleep(500);
            press(-5);
        }
        await(17, 31);
        return game;
    }

    /** Fills the fields of the native form once it shows, then gives its command of the type given. */
    static void form(int commandType, String... values) throws Exception {
        for (int i = 0; i < 750 && !(display().getCurrent() instanceof Form); i++) {
            Thread.sleep(20);
        }
        Form form = (Form) display().getCurrent();
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(form)) {
            if (((Command) c).getCommandType() == commandType) {
                display().commandAction((Command) c, form);
            }
        }
    }

    /** A new career's name form, then the map screen's first map and race type, until the lights go green. */
    static Race firstRace(String name) throws Exception {
        await(28, -2);
        form(Command.OK, name);
        await(27, -2);
        for (int i = 0; i < 2; i++) {
            Thread.sleep(1000);
            press(-5);
        }
        return going();
    }

    /** Waits until the race's start lights went green. */
    static Race going() throws Exception {
        await(18, 71);
        Race race = (Race) field(game, "race");
        while (race.isOver() || !race.isSoftKeyVisible()) {
            Thread.sleep(50);
        }
        return race;
    }

    /** The player's car is wrecked as soon as the race runs, then the key is pressed on the result. */
    static void wreck(int key) throws Exception {
        Race race = going();
        ((Car) field(race, "player")).triggerDestroy(1000, true);
        while (!race.isOver()) {
            Thread.sleep(20);
        }
        press(key);
    }
}
