/*
 * Runs a five-light start countdown. isGo derives the lit stage from time elapsed since startTime
 * and sets go once the lights are done and the random extra delay has passed. paint draws the
 * panel, lights and a text line, and turns the countdown off 2000 ms after go. setPaused shifts
 * startTime by the paused span. load must run before paint, which uses its sprites.
 */
package com.lannolor.deathrace;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import unnamed.Bootstrap;
import javax.microedition.lcdui.game.Sprite;

public final class StartCountdown
{
  private int delay;
  private boolean paused;
  private boolean active;
  private boolean go;
  private byte stage;
  private long startTime;
  private long pauseTime;
  private Sprite panel;
  private Sprite lightSprite;
  
  private int lightsX;
  
  private int lightSpacing;
  
  private int textY;

  public StartCountdown()
  {
    reset();
  }

  public final void reset()
  {
    active = true;
    stage = 0;
    startTime = System.currentTimeMillis();
    // The extra wait is 500 plus a remainder by 500, drawn from a Random seeded with the clock on
    // each reset.
    delay = (500 + Bootstrap.abs(new Random(System.currentTimeMillis()).nextInt()) % 500);
    go = false;
  }

  public final void load()
  {
    lightSprite = GameEngine.loadSprite(120);
    panel = GameEngine.loadSprite(83);
    panel.setPosition((GameEngine.width - panel.getWidth()) / 2, (GameEngine.height - panel.getHeight()) / 5);
    lightSpacing = lightSprite.getWidth();
    // Centres five lights across the panel; for example, a panel 100 wide with lights 16 wide
    // gives an offset of (100 - 80) / 2 = 10.
    lightsX = (panel.getX() + (panel.getWidth() - lightSpacing * 5) / 2);
    textY = (35 * panel.getHeight() / 63 + panel.getY());
  }

  public final void unload()
  {
    lightSprite = null;
    panel = null;
  }

  public final void paint(Graphics graphics)
  {
    if (!active)
      return;
    panel.paint(graphics);
    for (int i = 0; i < 5; ++i)
    {
      // Lights below stage show frame 1 until go; after go all five show frame 0.
      if ((i < stage) && (!go))
        lightSprite.setFrame(1);
      else
        lightSprite.setFrame(0);
      lightSprite.setPosition(lightsX + i * lightSpacing, panel.getY() + 10);
      lightSprite.paint(graphics);
    }
    graphics.setColor(-1);
    if (go)
      graphics.drawString(GameEngine.texts[226], panel.getX() + panel.getWidth() / 2, textY, 17);
    else
      graphics.drawString(GameEngine.texts[54], panel.getX() + panel.getWidth() / 2, textY, 17);
    if ((paused) || (!go) || (System.currentTimeMillis() - startTime <= 2000L))
      return;
    active = false;
  }

  public final boolean isGo()
  {
    if (!paused)
    {
      // For example, 1200 ms elapsed gives stage 2, so two lights are lit; stage may exceed 5, but
      // only five are drawn.
      stage = (byte)(int)((System.currentTimeMillis() - startTime) / 500L);
      if ((stage > 4) && (System.currentTimeMillis() - startTime > 2500L + delay))
      {
        go = true;
        // Restarting the clock makes the 2000 ms check in paint count from go.
        startTime = System.currentTimeMillis();
      }
    }
    return go;
  }

  public final void setPaused(boolean inputPaused)
  {
    if (paused == inputPaused)
      return;
    paused = inputPaused;
    if (paused)
      pauseTime = System.currentTimeMillis();
    else
      startTime += System.currentTimeMillis() - pauseTime;
  }

  public final void stop(boolean stopped)
  {
    active = false;
  }
}
