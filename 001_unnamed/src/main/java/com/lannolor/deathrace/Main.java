package com.lannolor.deathrace;

public class Main extends com.lannolor.agave.Main {
	private Game game;

	protected final void initialize() {
		String s = null;
		s = getAppProperty("MIDlet-Version");
		if (s != null) {
			Game.version = s;
		}
		s = getAppProperty("Sound-Volume-Percentage");
		if (s != null) {
			try {
				int i = Integer.parseInt(s.toLowerCase());
				// The volume is clamped to 10..90, so "5" becomes 10 and "95" becomes 90. An
				// unparsable value or a missing property falls back to 50.
				if (i <= 10) i = 10;
				else if (i >= 90) i = 90;
				Game.soundVolume = i;
			} catch (Exception e) {
				Game.soundVolume = 50;
				e.printStackTrace();
			}
		} else {
			Game.soundVolume = 50;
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
		setupEngine(1);
		game = new Game();
		try {
			// If setGame throws, initialize returns here and the engine is never started.
			super.setGame(game, 3);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		super.setFullScreen(true);
		super.setDebug(false);
		super.startEngine();
		super.setSoundEnabled(true);
		super.setVibrationEnabled(false);
		super.setShowSoftkeys(false);
		super.setPaused(false);
		super.setRepaintEnabled(true);
		super.setTimer(false, 0L);
		super.setExitConfirm(false);
	}
}
