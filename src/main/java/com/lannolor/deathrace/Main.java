/*
 * Configures the game on top of the base framework Main class. Each of its three setup methods
 * reads the MIDlet-Version, Sound-Volume-Percentage and Vibration application properties into
 * static GameEngine fields. Each then builds a GameEngine, registers it with setGame and applies
 * display, sound and input settings through inherited setters. The methods differ in the volume
 * range and default, and in whether sound and pause-on-hide are enabled.
 */
package com.lannolor.deathrace;

public class Main extends com.lannolor.agave.Main {

    private GameEngine game;

    public Main() {

    }

    // Reads the application properties, creates the game and configures the framework
    protected final void initGame() {
        String version = getAppProperty("MIDlet-Version");
        // GameEngine.VERSION is replaced only when the property is present.
        if (version != null) GameEngine.VERSION = version;
        String vol = getAppProperty("Sound-Volume-Percentage");
        if (vol != null) {
            try {
                // Non-numeric text lands in the catch, which falls back to 50; toLowerCase leaves
                // digits unchanged.
                int level = Integer.parseInt(vol.toLowerCase());
                // Clamps to 10..90, so 5 becomes 10, 95 becomes 90, and 40 is kept as is.
                if (level <= 10) level = 10;
                if (level >= 90) level = 90;
                GameEngine.volume = level;
            } catch (Exception e) {
                GameEngine.volume = 50;
                e.printStackTrace();
            }
        } else {
            GameEngine.volume = 50;
        }
        String vibration = getAppProperty("Vibration");
        if (vibration != null) {
            // compareTo returning 0 means an exact match, so status is true for "on" in any letter
            // case or for exactly "1": "ON" gives true, "yes" gives false.
            boolean status = vibration.toLowerCase().compareTo("on") == 0;
            status = vibration.equals("1") ? true : status;
        }


        setDisplayMode(1);
        game = new GameEngine();

        // If setGame throws ClassNotFoundException, every setter in this block is skipped and the
        // exception is only printed.
        try {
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
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

	protected final void initialize() {
		String s = null;
		s = getAppProperty("MIDlet-Version");
		if (s != null) {
			GameEngine.VERSION = s;
		}
		s = getAppProperty("Sound-Volume-Percentage");
		if (s != null) {
			try {
				int i = Integer.parseInt(s.toLowerCase());
				// This is the same 10..90 clamp as in initGame, and else-if gives the same result
				// because both bounds cannot hold at once.
				if (i <= 10) i = 10;
				else if (i >= 90) i = 90;
				GameEngine.volume = i;
			} catch (Exception e) {
				GameEngine.volume = 50;
				e.printStackTrace();
			}
		} else {
			GameEngine.volume = 50;
		}
		// the vibration setting is read but not applied
		s = getAppProperty("Vibration");
		if (s != null) {
			if (s.toLowerCase().compareTo("on") == 0) {
			} else {
				if (s.equals("1")) {
				}
			}
		}
		setDisplayMode(1);
		game = new GameEngine();
		// Here a failed setGame returns early, so the settings below are applied only after
		// successful registration.
		try {
			super.setGame(game, 3);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		super.setFullScreenMode(true);
		super.setDoubleBuffered(false);
		super.initDisplay();
		super.setSoundEnabled(true);
		// Unlike the other two methods, this one turns pause-on-hide off.
		super.setPauseOnHide(false);
		super.setDebugMode(false);
		super.setShowFps(false);
		super.setKeyRepeat(true);
		super.setFrameDelay(false, 0L);
		super.setMemoryLogging(false);
	}

	// reads the JAD properties and sets up the game canvas
	protected final void readAppProperties() {
	    
		String property; 
		if ((property = getAppProperty("MIDlet-Version"))!=null) {
			GameEngine.VERSION  = property;
		}
		if ((property = getAppProperty("Sound-Volume-Percentage"))!=null) {
			try {
				int value = Integer.parseInt(property.toLowerCase());
				// This method clamps to 0..100 instead, so -5 becomes 0 and 150 becomes 100, and
				// it defaults to 90 when the property is missing or unparsable.
				if (value <= 0) value = 0;
				else if (value >= 100) value = 100;
				com.lannolor.deathrace.GameEngine.volume  = value;
			} catch (Exception e) {
				com.lannolor.deathrace.GameEngine.volume  = 90;
				e.printStackTrace();
			}
		} else {
			com.lannolor.deathrace.GameEngine.volume  = 90;
		}
		if ((property = getAppProperty("Vibration"))!=null) {
			if (property.toLowerCase().compareTo("on")==0) { 
			} else if (property.equals("1")) {
			}
		}
	    setDisplayMode(1);
	    
	    // The canvas must exist before setGame, and the setters below run only if that call
	    // does not throw ClassNotFoundException.
	    game = new GameEngine();
		try {
			setGame(game, 3);
		
			setFullScreenMode( true );
			setDoubleBuffered( false );
			initDisplay();
			// Sound is disabled here, whereas initGame and initialize enable it.
			setSoundEnabled( false );
			setPauseOnHide( true );
			setDebugMode( false );
			setShowFps( false );
			setKeyRepeat( true );
			setFrameDelay( false, 0L );
			setMemoryLogging( false );

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
