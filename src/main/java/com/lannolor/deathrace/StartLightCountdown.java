/*
 * Shows a five-light start panel and reports when the race may start. pollGo, called repeatedly,
 * lights one lamp per 500 ms from startTime; once all five are lit and a random extra delay has
 * passed, it sets goSignaled and restarts the clock. paint draws the lamps and the status text,
 * then deactivates the panel 2000 ms after go. setPaused shifts startTime by the paused span, and
 * loadSprites must run before paint.
 */
package com.lannolor.deathrace;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class StartLightCountdown {

	private int delayMs;

	private boolean active;
	private boolean goSignaled;
	private boolean paused;

	private byte litLights;

	private long startTime;
	private long pauseStart;

	private Sprite panelSprite;
	private Sprite lightSprite;

	private int firstLightX;
	private int lightSpacing;
	private int textY;

	public StartLightCountdown() {
		reset();
	}

	public final void reset() {
		active = true;
		litLights = 0;

		startTime = System.currentTimeMillis();
		// random extra wait before the start signal
		delayMs = 500 + Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 500;

		goSignaled = false;
	}

	public final void loadSprites() {
		lightSprite = GameEngine.loadSprite(116);
		panelSprite = GameEngine.loadSprite(82);
		panelSprite.setPosition((GameEngine.width - panelSprite.getWidth()) / 2, (GameEngine.height - panelSprite.getHeight()) / 5);

		lightSpacing = lightSprite.getWidth() - 9;
		// Centres five lights spaced lightSpacing apart across the panel, then shifts them 4 px
		// left.
		firstLightX = panelSprite.getX() + (panelSprite.getWidth() - lightSpacing * 5) / 2
				- 4;

		// The text's top edge sits 35/63 of the way down the panel.
		textY = 35 * panelSprite.getHeight() / 63 + panelSprite.getY();
	}

	public final void release() {
		lightSprite = null;
		panelSprite = null;
	}

	public final void paint(Graphics graphics) {
		if (!active)
			return;

		panelSprite.paint(graphics);

		for (int i = 0; i < 5; i++) {
			// After go, every lamp shows frame 0.
			if (i < litLights && !goSignaled)
				lightSprite.setFrame(1);
			else
				lightSprite.setFrame(0);
			lightSprite.setPosition(firstLightX + i * lightSpacing, panelSprite.getY() + 10);
			lightSprite.paint(graphics);
		}

		graphics.setColor(-1);
		if (goSignaled) {
			graphics.drawString(GameEngine.texts[226], panelSprite.getX() + panelSprite.getWidth() / 2, textY, 17);
		} else {
			graphics.drawString(GameEngine.texts[54], panelSprite.getX() + panelSprite.getWidth() / 2, textY, 17);
		}

		// startTime was reset at go, so this hides the panel 2 s after it.
		if (!paused && goSignaled && System.currentTimeMillis() - startTime > 2000L)
			active = false;
	}

	public final boolean pollGo() {
		if (!paused) {
			// Example: 1200 ms elapsed gives 2 lit lamps.
			litLights = (byte) (int) ((System.currentTimeMillis() - startTime) / 500L);

			if (litLights > 4 && System.currentTimeMillis() - startTime > 2500L + delayMs) {
				goSignaled = true;
				startTime = System.currentTimeMillis();
			}
		}
		return goSignaled;
	}

	public final void setPaused(boolean paused) {
		// Repeated calls with the same value return early, so pauseStart is not overwritten.
		if (this.paused == paused)
			return;

		this.paused = paused;

		if (paused)
			pauseStart = System.currentTimeMillis();
		else
			startTime += System.currentTimeMillis() - pauseStart;
	}

	/**
	 * Hides the panel at once; paint returns early from then on.
	 */
	public final void deactivate(boolean triggerGive) {
		active = false;
	}
}
