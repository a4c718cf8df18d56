/*
 * Draws the in-race overlay: a health bar, an eight-digit score, the race position, a
 * minute:second clock and a centre row that changes with the game mode (lap, targets left, or a
 * seconds-and-hundredths timer). The constructor fixes layout values once from GameEngine's screen
 * size. loadSprites and setup must both run before paint, because paint reads the sprites and the
 * car. On screen 6, tick flips blinkOn every 250 ms, and paint then flashes only the element
 * chosen by its type argument.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.game.deathrace.GameTimer;

public final class GameHud {
    private final Race race;
    private final GameTimer raceTimer;
    private final GameTimer elapsedTimer;
    private final GameTimer blinkTimer;
    private final int rowY;
    private final int barX;
    private final int barY;
    private final int barWidth;
    private final int labelX;
    private final int clockX;
    private final int colonX;
    private final int secondsX;

    private Sprite symbolSprites;
    private Sprite digitSprites;
    private Sprite iconSprite;
    private Sprite labelSprite;
    private Sprite flagSprite;

    private int mode;
    private Car car;
    private int screenId;
    private int iconX;
    private int barFill;
    private int targets;
    private boolean blinkOn;
    private boolean showTimer;

    /**
     * Positions are worked out once from the screen size. For example, width 240 gives barWidth
     * 150 and barX 45, barY is height minus 103, and colonX and secondsX sit 37 and 52 px right of
     * clockX.
     */
    public GameHud(Race r, GameTimer rt, GameTimer et) {
        race = r;
        raceTimer = rt;
        elapsedTimer = et;
        blinkTimer = new GameTimer(1, 1);
        labelX = GameEngine.centerX - 65;
        clockX = GameEngine.centerX - 44 - 7;
        colonX = clockX + 22 + 15;
        secondsX = colonX + 15;
        rowY = GameEngine.height / 11;
        barWidth = 150 * GameEngine.width / 240;
        barX = (GameEngine.width - barWidth) / 2;
        barY = (GameEngine.height - 10 - 70) - 10 - 13;
    }

    public void paint(Graphics g, int type, int score, int kills) {
        int centerX = GameEngine.centerX;

        // Screen 6 covers the whole screen with the background first, so an element skipped during
        // its blink-off phase does not show.
        if (screenId == 6) {
            GameEngine.drawTiledBackground(g, 0, 0, GameEngine.width, GameEngine.height);
        }

        // Each element is hidden only when screenId is 6, type picks this element and blinkOn is
        // false. Every other element is always drawn.
        if (screenId != 6 || (blinkOn && type == 5) || type != 5) {
            int health = car.getHealth();
            // Width scales with health. With maxHealth 100 and barWidth 150, barFill is 150, so
            // health 60 fills 90 px.
            int fillW = health * barFill / 100;
            int lightColor, darkColor;

            // Four colour pairs, one for each health band: above 75, 51 to 75, 26 to 50, and 25 or
            // below.
            if (health > 75) {
                darkColor = 0xFF2A7A04; lightColor = 0xFF69CC00;
            } else if (health > 50) {
                darkColor = 0xFF888200; lightColor = 0xFFDAD100;
            } else if (health > 25) {
                darkColor = 0xFF904E00; lightColor = 0xFFE07A00;
            } else {
                darkColor = 0xFF760600; lightColor = 0xFFCC0B00;
            }

            g.setColor(0xFF000000);
            // The black backing is one pixel wider on each side than the full bar. It sits behind
            // two 6 px gradient strips, and the second strip swaps the colours.
            g.fillRect(barX - 1, barY - 1, barFill + 2, 15);
            GameEngine.fillGradient(g, barX, barY, fillW, 6, darkColor, lightColor, 6, 6, true);
            GameEngine.fillGradient(g, barX, barY + 6, fillW, 6, lightColor, darkColor, 6, 6, true);
        }

        if (screenId != 6 || (blinkOn && type == 2) || type != 2) {
            int px = labelX;
            labelSprite.setFrame(5);
            labelSprite.setPosition(px, 3);
            labelSprite.paint(g);
            px += labelSprite.getWidth() + 1;

            // Eight digits are drawn from the ten-millions place down, 14 px apart, with leading
            // zeros. Score 4521 shows as 00004521.
            for (int i = 10000000; i > 0; i /= 10) {
                digitSprites.setFrame(score / i % 10);
                digitSprites.setPosition(px, 5);
                digitSprites.paint(g);
                px += 14;
            }
        }

        if (screenId != 6 || (blinkOn && type == 3) || type != 3) {
            int currentMode = mode;
            iconSprite.setFrame(1);
            iconSprite.setPosition(iconX, 6);
            iconSprite.paint(g);

            // getPosition is zero-based. Outside modes 4 and 8, the shown place is capped at 3 and
            // followed by frame 10 and a fixed 3.
            int pos = race.getPosition(car) + 1;
            if (currentMode == 4 || currentMode == 8) {
                flagSprite.paint(g);
            } else {
                if (pos > 3) {
                    pos = 3;
                }
                digitSprites.setFrame(pos % 10);
                digitSprites.setPosition(GameEngine.width - 56, 5);
                digitSprites.paint(g);

                digitSprites.setFrame(10);
                digitSprites.setPosition(GameEngine.width - 42, 5);
                digitSprites.paint(g);

                digitSprites.setPosition(GameEngine.width - 28, 5);
                digitSprites.setFrame(3);
                digitSprites.paint(g);
            }
        }

        if (screenId != 6 || (blinkOn && type == 1) || type != 1) {
            int ms = 0;

            // Adding 999 rounds the remaining time up to whole seconds: 1500 ms becomes 2499,
            // which shows 2 s. Screen 1 shows a fixed 02:00. Modes other than 4, 5, 6 and 8 show
            // 00:00.
            if (mode == 4 || mode == 8) {
                ms = (int) raceTimer.getMillis() + 999;
                if (screenId == 1) {
                    ms = 120000;
                }
            }
            if (mode == 6 || mode == 5) {
                ms = (int) elapsedTimer.getMillis();
            }

            ms /= 1000;
            int min = ms / 60;

            digitSprites.setFrame(min / 10);
            digitSprites.setPosition(28, 5);
            digitSprites.paint(g);

            digitSprites.setFrame(min % 10);
            digitSprites.setPosition(42, 5);
            digitSprites.paint(g);

            digitSprites.setFrame(12);
            digitSprites.setPosition(52, 5);
            digitSprites.paint(g);

            // After ms is reduced to seconds, ms / 10 % 6 gives the tens of the seconds. For 125
            // s, min is 2 and the clock reads 02:05.
            digitSprites.setFrame(ms / 10 % 6);
            digitSprites.setPosition(62, 5);
            digitSprites.paint(g);

            digitSprites.setFrame(ms % 10);
            digitSprites.setPosition(76, 5);
            digitSprites.paint(g);

            labelSprite.setFrame(0);
            labelSprite.setPosition(8, 3);
            labelSprite.paint(g);
        }

        if (screenId != 6 || (blinkOn && type == 4) || type != 4) {
            int cx;
            // The lap number is used directly as a frame index, drawn just right of centre after
            // frame 11.
            if (mode == 1 || mode == 6) {
                cx = centerX - symbolSprites.getWidth();
                symbolSprites.setFrame(11);
                symbolSprites.setPosition(cx, rowY);
                symbolSprites.paint(g);

                cx = centerX;
                symbolSprites.setFrame(race.getLap());
                symbolSprites.setPosition(cx, rowY);
                symbolSprites.paint(g);
            }

            if (mode == 8 || mode == 4) {
                int p = targets;
                // diffcount is the number of targets not yet killed, drawn before frame 10 and the
                // target total.
                int diffcount = p - kills;
                int extraOffset = 0;

                // A two-digit difference needs one more 22 px cell, so everything after it moves
                // right by 22. The total width of 66, plus 22 for each two-digit number, keeps the
                // group centred on centerX.
                if (diffcount > 9) {
                    extraOffset = 22;
                }

                // Example: targets 12 and kills 3 give diffcount 9 and width 88, so cx is centerX
                // - 44. The digit 9 goes at cx, frame 10 at cx + 22, and 1 and 2 at cx + 44 and cx
                // + 66.
                int totalWidth = 66 + extraOffset + (p > 9 ? 22 : 0);
                cx = centerX - (totalWidth >> 1);

                symbolSprites.setFrame(10);
                symbolSprites.setPosition(cx + 22 + extraOffset, rowY);
                symbolSprites.paint(g);

                if (diffcount > 9) {
                    symbolSprites.setFrame(diffcount / 10);
                    symbolSprites.setPosition(cx, rowY);
                    symbolSprites.paint(g);

                    symbolSprites.setFrame(diffcount % 10);
                } else {
                    symbolSprites.setFrame(diffcount);
                }
                symbolSprites.setPosition(cx + extraOffset, rowY);
                symbolSprites.paint(g);

                if (p > 9) {
                    symbolSprites.setFrame(p / 10);
                    symbolSprites.setPosition(cx + 44 + extraOffset, rowY);
                    symbolSprites.paint(g);

                    symbolSprites.setFrame(p % 10);
                    symbolSprites.setPosition(cx + 66 + extraOffset, rowY);
                    symbolSprites.paint(g);
                } else {
                    symbolSprites.setFrame(p);
                    symbolSprites.setPosition(cx + 44 + extraOffset, rowY);
                    symbolSprites.paint(g);
                }
            }

            if (mode == 7 || mode == 5) {
                if (showTimer) {
                    // Shows raceTimer as seconds and hundredths with a colon frame between them.
                    // 12345 ms reads 12:34, and negative values show as zeros.
                    int t = (int) raceTimer.getMillis();
                    if (t < 0) t = 0;

                    symbolSprites.setFrame(t / 10000);
                    symbolSprites.setPosition(clockX, rowY);
                    symbolSprites.paint(g);

                    symbolSprites.setFrame(t / 1000 % 10);
                    symbolSprites.setPosition(clockX + 22, rowY);
                    symbolSprites.paint(g);

                    symbolSprites.setFrame(12);
                    symbolSprites.setPosition(colonX, rowY);
                    symbolSprites.paint(g);

                    symbolSprites.setFrame(t / 100 % 10);
                    symbolSprites.setPosition(secondsX, rowY);
                    symbolSprites.paint(g);

                    symbolSprites.setFrame(t / 10 % 10);
                    symbolSprites.setPosition(secondsX + 22, rowY);
                    symbolSprites.paint(g);
                }
            }
        }
    }

    /**
     * Gives the y just below the centre row, 5 px tucked in. It returns 0 while sprites are not
     * loaded.
     */
    public int getBottom() {
        if (symbolSprites != null) {
            return rowY + symbolSprites.getHeight() - 5;
        }
        return 0;
    }

    public void setStatePlaying() {
        screenId = 2;
    }

    /**
     * targetCar is dereferenced at once, so it must be non-null. barFill becomes the bar's pixel
     * width at the car's maximum health, and showTimer is reset to visible.
     */
    public void setup(int screenType, int gameMode, int targetCount, Car targetCar) {
        screenId = screenType;
        mode = gameMode;
        targets = targetCount;
        car = targetCar;
        barFill = car.getMaxHealth() * barWidth / 100;
        showTimer = true;
    }

    /**
     * After this, paint must not run until loadSprites has loaded the sprites again.
     */
    public void releaseSprites() {
        labelSprite = null;
        flagSprite = null;
        symbolSprites = null;
        digitSprites = null;
        iconSprite = null;
    }

    public void loadSprites() {
        symbolSprites = GameEngine.loadSprite(89);
        labelSprite = GameEngine.loadSprite(105);
        flagSprite = GameEngine.loadSprite(144);
        digitSprites = GameEngine.loadSprite(110);
        iconSprite = GameEngine.loadSprite(135);

        // The icon is placed 45 px plus a margin left of the screen's right edge. The flag is
        // positioned only here, because paint never moves it.
        iconX = GameEngine.width - 8 - iconSprite.getWidth() - 42 - 3;
        flagSprite.setPosition(GameEngine.width - 8 - flagSprite.getWidth() - 10, 5);
    }

    /**
     * Must be called each frame to advance blinkTimer. blinkOn is refreshed only on screen 6 and
     * alternates every 250 ms.
     */
    public void tick() {
        blinkTimer.update();
        if (screenId == 6) {
            blinkOn = (blinkTimer.getMillis() / 250L) % 2L == 0L;
        }
        // In mode 5, showTimer is forced on, then toggled in 250 ms phases while raceTimer reads
        // below 1500 ms. In other modes it keeps the value set by setup.
        if (mode == 5) {
            showTimer = true;
            long elapsed = raceTimer.getMillis();
            // blink the timer while less than 1.5 seconds remain
            if (elapsed < 1500L) {
                showTimer = (elapsed / 250L) % 2L == 0L;
            }
        }
    }
}
