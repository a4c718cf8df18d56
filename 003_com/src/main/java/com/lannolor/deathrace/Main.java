package com.lannolor.deathrace;

public class Main extends com.lannolor.agave.Main {

	private RaceCanvas game;

	// reads the JAD properties and sets up the game canvas
	protected final void readAppProperties() {
	    
		String buf; 
		if ((buf = getAppProperty("MIDlet-Version"))!=null) {
			RaceCanvas.VERSION  = buf;
		}
		// Volume is clamped to 0..100; a missing or unparsable value falls back to 90.
		if ((buf = getAppProperty("Sound-Volume-Percentage"))!=null) {
			try {
				int value = Integer.parseInt(buf.toLowerCase());
				if (value <= 0) value = 0;
				else if (value >= 100) value = 100;
				com.lannolor.deathrace.RaceCanvas.midiVolume  = value;
			} catch (Exception e) {
				com.lannolor.deathrace.RaceCanvas.midiVolume  = 90;
				e.printStackTrace();
			}
		} else {
			com.lannolor.deathrace.RaceCanvas.midiVolume  = 90;
		}
		if ((buf = getAppProperty("Vibration"))!=null) {
			if (buf.toLowerCase().compareTo("on")==0) { 
			} else if (buf.equals("1")) {
			}
		}
	    setLoadScreenStyle(1);
	    
	    // The canvas must exist before initCanvas, and the setters below run only if that call
	    // does not throw ClassNotFoundException.
	    game = new RaceCanvas();
		try {
			initCanvas(game, 3);
		
			setDoubleBuffered( true );
			switchRenderingSystem( false );
			initFonts();
			setArcMode( false );
			setTypeFont( true );
			showFPS( false );
			setDrawTransformedImages( false );
			allowIdleModes( true );
			setBuffers( false, 0L );
			setDebugMode( false );

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
