package com.lannolor.deathrace;

public class Main extends com.lannolor.agave.Main {

    private DeathRaceGame game;

    public Main() {

    }

    // Reads the application properties, creates the game and configures the framework
    protected final void initGame() {
        String version = getAppProperty("MIDlet-Version");
        // DeathRaceGame.VERSION is replaced only when the property is present.
        if (version != null) DeathRaceGame.VERSION = version;
        String vol = getAppProperty("Sound-Volume-Percentage");
        if (vol != null) {
            try {
                // A non-numeric or empty value makes parseInt throw, so the catch below falls back
                // to 50.
                int level = Integer.parseInt(vol.toLowerCase());
                // Clamped to 10..90: "5" becomes 10, "95" becomes 90, and "40" stays 40.
                if (level <= 10) level = 10;
                if (level >= 90) level = 90;
                DeathRaceGame.musicTrack = level;
            } catch (Exception e) {
                DeathRaceGame.musicTrack = 50;
                e.printStackTrace();
            }
        } else {
            DeathRaceGame.musicTrack = 50;
        }
        String vibration = getAppProperty("Vibration");
        if (vibration != null) {
            boolean status = vibration.toLowerCase().compareTo("on") == 0;
            status = vibration.equals("1") ? true : status;
        }


        setDisplayMode(1);
        game = new DeathRaceGame();

        try {
            // A ClassNotFoundException here skips every setter after the failing call.
            setGame(game, 3);
            setFullScreenMode(true);
            setDoubleBuffered(false);
            initDisplay();
            setSoundEnabled(true);
            setPauseOnHide(true);
            setDebugMode(false);
            setShowFps(false);
            setKeyRepeat(true);
            setFrameDelay(false, 0L);
            setMemoryLogging(false);
        } catch (ClassNotFoundException FW_ex) {
            FW_ex.printStackTrace();
        }
    }
}
