/*
 * Draws a race heads-up display: a health bar, an eight-digit score, the race place, a clock, and
 * a row whose content depends on the mode. load() builds the sprites and the layout that depends
 * on them. start() sets the state, mode, target count and car, and derives the bar length.
 * update() advances the blink timer and flash flags that draw() reads. release() drops the
 * sprites. In state 6, draw() tiles the background first and guards each section, so the section
 * chosen by part appears only while blinkPhase is true.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.game.Sprite;

import com.game.deathrace.GameTimer;

public final class Hud {
    private final Race raceState;
    private final GameTimer countdownTimer;
    private final GameTimer elapsedTimer;
    private Car car;
    private int mode;
    private int state;

    private final GameTimer blinkTimer;
    private final int rowHeight;
    private Sprite labelSprites;
    private Sprite scoreSprites;
    private Sprite iconSprite;
    private Sprite digitSprites;
    private Sprite lapSprite;
    private int rightX;
    private int targets;
    private final int digitX1;
    private final int digitX2;
    private final int digitX3;
    private final int scoreX;
    private boolean showTimer;
    private int barLength;
    private final int barWidth;
    private final int barY;
    private final int barX;
    private boolean blinkPhase;

    /**
     * Layout positions are fixed here from GameEngine.width and height. For example, width 240
     * gives scoreX 191, digitX1 207, digitX2 232, digitX3 243, barWidth 150 and barX 45, which
     * centres the bar. Height 320 gives barY 253 and rowHeight 29.
     */
    public Hud(Race raceState, GameTimer countdownTimer, GameTimer elapsedTimer) {
        this.scoreX = GameEngine.width - 49;
        this.digitX1 = GameEngine.width - 28 - 5;
        this.digitX2 = this.digitX1 + 14 + 11;
        this.digitX3 = this.digitX2 + 11;
        this.barY = (GameEngine.height - 47) - 10 - 10;
        this.raceState = raceState;
        this.countdownTimer = countdownTimer;
        this.elapsedTimer = elapsedTimer;
        this.blinkTimer = new GameTimer(1, 1);
        this.rowHeight = GameEngine.height / 11;
        this.barWidth = (150 * GameEngine.width) / 240;
        this.barX = (GameEngine.width - this.barWidth) / 2;
    }

    /**
     * Part selects the section that blinks in state 6: 1 clock, 2 score, 3 place, 4 mode row, 5
     * health bar. Outside state 6 every section is drawn, whatever part is. Lap is read only by
     * the remaining-count row in modes 4 and 8.
     */
    public final void draw(Graphics g, int part, int score, int lap) {
        if (state == 6) {
            GameEngine.drawTiledBackground(g, 0, 0, GameEngine.width, GameEngine.height);
        }
        // In state 6 the selected part blinks while the others stay visible
        if ((state != 6) || ((this.blinkPhase) && (part == 5))
                || (part != 5)) {
            // The filled width scales health against barLength. For example, health 60 with
            // barLength 150 fills 90 px. The colour pair is picked by bands above 75, above 50 and
            // above 25, and anything lower keeps the first pair.
            int percent = this.car.getHealth();
            int filled = (percent * this.barLength) / 100;
            int leftColor = -9042432;
            int rightColor = -3405056;
            if (percent > 75) {
                leftColor = -13993468;
                rightColor = -9843712;
            } else if (percent > 50) {
                leftColor = -7831040;
                rightColor = -2436864;
            } else if (percent > 25) {
                leftColor = -7320064;
                rightColor = -2065920;
            }
            g.setColor(-16777216);
            // This rectangle is one pixel larger than the bar on each side and spans the full
            // barLength. The part of the bar not covered by the two 4 px gradient strips stays
            // this colour.
            g.fillRect(this.barX - 1, this.barY - 1, this.barLength + 2, 11);
            GameEngine.fillGradient(g, this.barX, this.barY, filled, 4, leftColor, rightColor, 4, 4, true);
            // The second strip starts 4 px lower with its colours swapped, so the two halves shade
            // in opposite directions.
            GameEngine.fillGradient(g, this.barX, this.barY + 4, filled, 4, rightColor, leftColor, 4, 4, true);
        }
        if ((state != 6) || ((this.blinkPhase) && (part == 2))
                || (part != 2)) {
            // Score display with digit sprites
            int currentScore = score;
            int x = this.scoreX;
            this.scoreSprites.setFrame(5);
            this.scoreSprites.setPosition(x, 6);
            this.scoreSprites.paint(g);
            x += this.scoreSprites.getWidth() + 1;
            // Divisors run from 10,000,000 down to 1, giving exactly eight digits 10 px apart with
            // leading zeros, so 1234 shows as 00001234. Taking % 10 keeps any digit above the
            // eighth from being shown.
            for (int n = 10000000; n > 0; n /= 10) {
                this.digitSprites.setFrame((currentScore / n) % 10);
                this.digitSprites.setPosition(x, 5);
                this.digitSprites.paint(g);
                x += 10;
            }
        }
        if ((state != 6) || ((this.blinkPhase) && (part == 3))
                || (part != 3)) {
            int m = this.mode;
            this.lapSprite.setFrame(1);
            this.lapSprite.setPosition(this.rightX, 9);
            this.lapSprite.paint(g);
            int place = this.raceState.getPosition(this.car);
            // The value from getPosition is shifted by one before display. Outside modes 4 and 8 it
            // is capped at 3.
            place++;
            if ((m == 4) || (m == 8)) {
                // In modes 4 and 8 the icon is drawn at the position set in load(), and no place
                // digits are drawn.
                this.iconSprite.paint(g);
            } else {
                if (place > 3) {
                    place = 3;
                }
                // The place digit is followed by frames 10 and 3 at fixed offsets from the right
                // edge.
                this.digitSprites.setFrame(place % 10);
                this.digitSprites.setPosition(GameEngine.width - 40, 5);
                this.digitSprites.paint(g);
                this.digitSprites.setFrame(10);
                this.digitSprites.setPosition(GameEngine.width - 30, 5);
                this.digitSprites.paint(g);
                this.digitSprites.setPosition(GameEngine.width - 20, 5);
                this.digitSprites.setFrame(3);
                this.digitSprites.paint(g);
            }
        }

        if ((state != 6) || ((this.blinkPhase) && (part == 1))
                || (part != 1)) {
            // Timer display with mm:ss format
            int millis = 0;
            if ((this.mode == 4) || (this.mode == 8)) {
                // Adding 999 rounds the countdown up to whole seconds. For example, 1,001 ms
                // becomes 2,000 and shows 2 seconds, while 0 ms stays at 0.
                millis = (int) this.countdownTimer.getMillis() + 999;
                if (this.state == 1) {
                    // In state 1 the countdown modes show a fixed 120,000 ms, which is 2 minutes.
                    millis = 120000;
                }
            }
            if ((this.mode == 6) || (this.mode == 5)) {
                millis = (int) this.elapsedTimer.getMillis();
            }
            // For example, 125 seconds gives minute digits 0 and 2, then (12 % 6) = 0 and 5, so
            // the clock reads 02:05.
            int seconds = millis / 1000;
            this.digitSprites.setFrame(seconds / 60 / 10);
            this.digitSprites.setPosition(21, 5);
            this.digitSprites.paint(g);
            this.digitSprites.setFrame((seconds / 60) % 10);
            this.digitSprites.setPosition(31, 5);
            this.digitSprites.paint(g);
            this.digitSprites.setFrame(12);
            this.digitSprites.setPosition(38, 5);
            this.digitSprites.paint(g);
            this.digitSprites.setFrame((seconds / 10) % 6);
            this.digitSprites.setPosition(45, 5);
            this.digitSprites.paint(g);
            this.digitSprites.setFrame(seconds % 10);
            this.digitSprites.setPosition(55, 5);
            this.digitSprites.paint(g);
            this.scoreSprites.setFrame(0);
            this.scoreSprites.setPosition(8, 6);
            this.scoreSprites.paint(g);
        }
        if ((state != 6) || ((this.blinkPhase) && (part == 4))
                || (part != 4)) {
            if ((this.mode == 1) || (this.mode == 6)) {
                // Modes 1 and 6 draw label frame 11 and then the lap from raceState.getLap().
                int x = GameEngine.width - this.labelSprites.getWidth();
                this.labelSprites.setFrame(11);
                this.labelSprites.setPosition(x, this.rowHeight);
                this.labelSprites.paint(g);
                this.labelSprites.setFrame(this.raceState.getLap());
                this.labelSprites.setPosition(GameEngine.width, this.rowHeight);
                this.labelSprites.paint(g);
            }
            if ((this.mode == 8) || (this.mode == 4)) {
                // Remaining / target indicator with number sprites
                int currentLap = lap;
                int targetCount = this.targets;
                // The remaining count is targets minus lap. When it has two digits, numLength
                // grows from 42 to 70 and every following glyph shifts 14 px right. x is the
                // screen width minus half of numLength.
                int remaining = targetCount - currentLap;
                int extraOffset = 0;
                if (remaining > 9) {
                    extraOffset = 14;
                }
                int numLength = remaining > 9 ? 70 : 42;
                int x = GameEngine.width - (numLength >> 1);
                // Frame 10 is drawn between the remaining count and the target count.
                this.labelSprites.setFrame(10);
                this.labelSprites.setPosition(x + 14 + extraOffset, this.rowHeight);
                this.labelSprites.paint(g);
                if (remaining > 9) {
                    this.labelSprites.setFrame(remaining / 10);
                    this.labelSprites.setPosition(x, this.rowHeight);
                    this.labelSprites.paint(g);
                    this.labelSprites.setFrame(remaining % 10);
                } else {
                    this.labelSprites.setFrame(remaining);
                }
                this.labelSprites.setPosition(x + extraOffset, this.rowHeight);
                this.labelSprites.paint(g);
                // The target count is drawn as one or two digits, each 14 px wide.
                if (targetCount > 9) {
                    this.labelSprites.setFrame(targetCount / 10);
                    this.labelSprites.setPosition(x + 28 + extraOffset, this.rowHeight);
                    this.labelSprites.paint(g);
                    this.labelSprites.setFrame(targetCount % 10);
                    this.labelSprites.setPosition(x + 42 + extraOffset, this.rowHeight);
                    this.labelSprites.paint(g);
                } else {
                    this.labelSprites.setFrame(targetCount);
                    this.labelSprites.setPosition(x + 28 + extraOffset, this.rowHeight);
                    this.labelSprites.paint(g);
                }
            }
            if ((this.mode == 7) || (this.mode == 5)) {
                // Countdown display with ss:hh format
                if (this.showTimer) {
                    // The countdown is clamped to 0 before drawing. The digits are tens and units
                    // of seconds, then frame 12, then tenths and hundredths. For example, 12,345
                    // ms shows 1, 2, frame 12, 3, 4.
                    int elapsed = (int) this.countdownTimer.getMillis();
                    if (elapsed < 0) {
                        elapsed = 0;
                    }
                    this.labelSprites.setFrame(elapsed / 10000);
                    this.labelSprites.setPosition(this.digitX1, this.rowHeight);
                    this.labelSprites.paint(g);
                    this.labelSprites.setFrame((elapsed / 1000) % 10);
                    this.labelSprites.setPosition(this.digitX1 + 14, this.rowHeight);
                    this.labelSprites.paint(g);
                    this.labelSprites.setFrame(12);
                    this.labelSprites.setPosition(this.digitX2, this.rowHeight);
                    this.labelSprites.paint(g);
                    this.labelSprites.setFrame((elapsed / 100) % 10);
                    this.labelSprites.setPosition(this.digitX3, this.rowHeight);
                    this.labelSprites.paint(g);
                    this.labelSprites.setFrame((elapsed / 10) % 10);
                    this.labelSprites.setPosition(this.digitX3 + 14, this.rowHeight);
                    this.labelSprites.paint(g);
                }
            }
        }
    }

    /**
     * Returns 0 while no sprites are loaded, that is before load() or after release().
     */
    public final int getHeight() {
        if (this.labelSprites != null) {
            return this.rowHeight + this.labelSprites.getHeight() - 5;
        }
        return 0;
    }  // End of getHeight()

    public final void showResults() {
        // Only states 1 and 6 are tested in this class, so state 2 turns off blinking and the
        // fixed 2:00 clock.
        this.state = 2;
    }

    /**
     * This must be called before draw(), which reads car, barLength and mode.
     */
    public final void start(int state, int mode, int targets, Car car) {
        // This does not reset blinkTimer, blinkPhase or the sprites. load() is separate and is
        // needed for the sprite fields draw() uses.
        this.state = state;
        this.mode = mode;
        this.targets = targets;
        this.car = car;
        // The bar length is the car's maximum health as a percentage of barWidth. A maximum of 100 uses
        // the full width.
        this.barLength = (this.car.getMaxHealth() * this.barWidth) / 100;
        this.showTimer = true;
    }  // End of start()

    public final void release() {
        // After this, load() must run again before draw(). Meanwhile getHeight() returns 0.
        this.labelSprites = null;
        this.scoreSprites = null;
        this.iconSprite = null;
        this.digitSprites = null;
        this.lapSprite = null;
    }

    public final void load() {
        this.labelSprites = GameEngine.loadSprite(84);
        this.scoreSprites = GameEngine.loadSprite(107);
        this.iconSprite = GameEngine.loadSprite(144);
        this.digitSprites = GameEngine.loadSprite(101);
        this.lapSprite = GameEngine.loadSprite(136);

        // rightX depends on the loaded lap sprite width, so it can only be computed after
        // loadSprite.
        this.rightX = GameEngine.width - 8 - this.lapSprite.getWidth() - 30 - 3;
        // This icon position is set once here, and draw() paints the icon without moving it.
        this.iconSprite.setPosition((GameEngine.width - 33), 9);
    }

    public final void update() {
        // The blink timer advances on every call. blinkPhase is recomputed only in state 6,
        // switching every 250 ms, and otherwise keeps its last value.
        this.blinkTimer.update();
        if (state == 6) {
            this.blinkPhase = (this.blinkTimer.getMillis() / 250L) % 2L == 0L;
        }
        // In mode 5 the countdown digits flash in the last 1.5 seconds. At 1,400 ms, 1400 / 250 is
        // 5, odd, so they are hidden. At 1,200 ms the result is 4, so they are shown. In other
        // modes showTimer keeps the true value set by start().
        if (this.mode == 5) {
            this.showTimer = true;
            long millis = this.countdownTimer.getMillis();
            if (millis < 1500L) {
                this.showTimer = (millis / 250L) % 2L == 0L;
            }
        }
    }

} // End of class Hud
