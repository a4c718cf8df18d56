package com.game.deathrace;

import com.lannolor.deathrace.GameEngine;

/**
 * MIDlet main class.  Initializes the game engine and the actual game module.
 */
public class Main
  extends com.lannolor.agave.Main
{

  // The actual game module.
  private GameEngine game;
  
  
  /**
   * Reads JAD/Manifest properties into static Game fields before the Game instance is created and
   * registered with the engine.
   */
  protected final void initGame()
  {
    // Retrieve some attributes from the JAD/Manifest and update the game with it
    String s = null;

    s = getAppProperty("MIDlet-Version");
    if (s != null)
    {
      GameEngine.VERSION = s;
    }
    
    s = getAppProperty("Sound-Volume-Percentage");
    if (s != null)
    {
      try
      {
        // Values outside 0..100 are clamped, e.g. 150 gives 100 and -5 gives 0; a non-numeric
        // value throws and falls back to 90.
        int vol = Integer.parseInt(s.toLowerCase());
        if (vol <= 0)
        {
          vol = 0;
        }
        else if (vol >= 100)
        {
          vol = 100;
        }
        GameEngine.volume = vol;
      }
      catch (Exception e)
      {
        // Default value
        GameEngine.volume = 90;
        e.printStackTrace();
      }
    }
    else
    {
      // Default value
      GameEngine.volume = 90;
    }
    
    s = getAppProperty("Vibration");
    if (s != null)
    {
      s = s.toLowerCase();
      // The setting is read but not applied
    }

    // Configure the Agave engine
    setDisplayMode(1);

    // Create the game
    game = new GameEngine(); 
    
    try
    {
      // The throw never runs; it lets the try block throw ClassNotFoundException so the catch
      // below compiles.
      if (false)
      {
        throw new ClassNotFoundException();
      }

      // Pass the actual game module to the Agave engine
      setGame(game, 3);

      // Initialize the Agave engine

      // Full-screen canvas
      setFullScreenMode(true);
      // No back buffer
      setDoubleBuffered(false);

      // Show the game canvas
      initDisplay();

      // Music on
      setSoundEnabled(true);

      // Remaining engine options
      setPauseOnHide(true);
      setDebugMode(false);
      setShowFps(false);
      setKeyRepeat(true);
      setFrameDelay(false, 0L);
      setMemoryLogging(false);
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
  }

}
