package com.lannolor.deathrace;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;
import unnamed.Animation;
import unnamed.Heading;
import unnamed.Point;

/**
 * One of five weapon types, 0 to 4. Cooldown and burn counters go down once per update() call.
 * Each type fires a Shot whose kind is its type plus one.
 */
public final class Weapon {
    private static final int ENERGY = 0;
    private static final int FRAG = 1;
    private static final int MG = 2;
    private static final int ROCKET = 3;
    private static final int NAPALM = 4;
    private static final int[] BURN_COLORS = new int[] { 0xffffffff, 0xfffbc3c0, 0xffe8180e };

    private final int type;
    private int state;
    private long timer;
    private int ammo;
    private int power;
    private int reloadTime;
    private int cooldown;
    private boolean triggered;
    private boolean burning;
    private int burnTicks;
    private AnimatedSprite sprite;
    private Animation anim;

    public Weapon(int type) {
        this.type = type;
        this.state = 1;
        switch (type) {
        case 0:
            this.reloadTime = 15;
            // The range is four fifths of the screen height before scaling. For example, a height
            // of 320 gives 256, which setTimer stores as 16384. Napalm uses the full height: 320
            // gives 20480.
            setTimer((long)((RaceCanvas.screenHeight << 2) / 5));
            break;
        case 1:
            this.reloadTime = 3;
            setTimer((long)((RaceCanvas.screenHeight << 2) / 5));
            break;
        case 2:
            this.reloadTime = 15;
            setTimer((long)((RaceCanvas.screenHeight << 2) / 5));
            break;
        case 3:
            this.reloadTime = 20;
            setTimer((long)((RaceCanvas.screenHeight << 2) / 5));
            break;
        case 4:
            this.reloadTime = 15;
            setTimer((long)RaceCanvas.screenHeight);
            break;
        }
        // ammo starts at 0, so this sets it to Integer.MAX_VALUE. Each non-burning fire takes one
        // from it.
        this.ammo += Integer.MAX_VALUE;
        this.cooldown = 0;
        this.burnTicks = 0;
    }

    public final void load() {
        this.sprite = RaceCanvas.getSprite(59);
        this.sprite.setReference(this.sprite.getWidth() / 2, this.sprite.getHeight() / 2);

        Animation anim;
        switch (type) {
        case 0:
        case 1: {
            AnimatedSprite sprite = RaceCanvas.getSprite(145);
            anim = new Animation(sprite, 1, 2);
            break;
        }
        case 2:
        case 3: {
            AnimatedSprite sprite = RaceCanvas.getSprite(117);
            anim = new Animation(sprite, 1, 1);
            break;
        }
        case 4: {
            AnimatedSprite sprite = RaceCanvas.getSprite(116);
            anim = new Animation(sprite, 1, 1);
            break;
        }
        default:
            throw new IllegalArgumentException("No fx for weapon type="+type);
        }
        this.anim = anim;
    }

    public final void unload() {
        this.sprite = null;
        this.anim = null;
    }

    private void setTimer(long p1) {
        // Stores the value multiplied by 64 (shifted left by 6).
        this.timer = p1 << 6;
    }

    public final void reset() {
        this.state = 1;
        this.triggered = false;
        // anim only exists between load() and unload(), so reset, fire and update need load() to
        // have run first.
        this.anim.finish();
    }

    public final void setPosition(int[] pos) {
        // pos needs at least two entries: pos[0] is the orientation and pos[1] the frame.
        this.sprite.setOrientation(pos[0]);
        this.sprite.setFrame(pos[1]);
    }

    public final long getTimer() {
        return this.timer;
    }

    public final boolean hasAmmo() {
        if(this.ammo > 0) {
            return true;
        }

        return false;
    }

    public final boolean isReady() {
        if(this.cooldown == 0) {
            return true;
        }

        return false;
    }

    public final boolean isBurning() {
        return this.burning;
    }

    public final void setPower(int power) {
        this.power = power;
    }

    /**
     * Checks neither isReady() nor hasAmmo(), so the caller must do that. While burning, only
     * NAPALM returns a shot, and burning shots leave cooldown and ammo untouched.
     */
    public final Projectile fire(Point origin, Heading heading, Target target) {
        this.triggered = true;
        Point muzzlePos;
        int bulletType;
        if(!this.burning) {
            this.cooldown = this.reloadTime;
            this.ammo--;

            // play animation
            if(this.state == 2) {
                this.anim.setFrame(1);
            }
            else {
                this.anim.finish();
            }

            this.state = 2;

            muzzlePos = muzzlePoint(origin, heading);
            bulletType = this.type;
            switch (bulletType) {
            case ENERGY:
                return new Shot(1, target, muzzlePos, heading, this.timer, this.power);
            case FRAG:
                return new Shot(2, target, muzzlePos, heading, this.timer, this.power);
            case MG:
                return new Shot(3, target, muzzlePos, heading, this.timer, this.power);
            case ROCKET:
                return new Shot(4, target, muzzlePos, heading, this.timer, this.power);
            case NAPALM:
                return new Shot(5, target, muzzlePos, heading, this.timer, this.power, BURN_COLORS[0]);
            }
        }
        else {
            muzzlePos = muzzlePoint(origin, heading);
            bulletType = this.type;
            switch (bulletType) {
            case NAPALM:
                // burnTicks is 2 or 1 while burning, so the colour index is 1 or 2. Power is
                // passed as -1.
                return new Shot(5, target, muzzlePos, heading, this.timer, -1,
                        BURN_COLORS[3 - this.burnTicks]);
            }
        }

        // Reached when the type is outside 0 to 4, and also for any burning type other than
        // NAPALM.
        throw new IllegalArgumentException("No "+((this.burning) ? "burning" : "bullet")+" for weapon type="+bulletType);
    }

    public final int getType() {
        return this.type;
    }

    public static Point muzzlePoint(Point origin, Heading heading) {
        // The muzzle sits two heading lengths ahead of origin.
        return origin.translate(heading.scale(2L));
    }

    /**
     * Call this once per tick, after any fire() in that tick. triggered must be read before it is
     * cleared at the end.
     */
    public final void update() {
        switch (this.state) {
        case 2:
            this.anim.advance();
            if(!this.anim.isFinished()) {
                state = 1;
            }
        }

        if(this.triggered) {
            // is napalm weapon already set burning?
            if(this.burning) {
                this.burnTicks--;

                if(this.burnTicks == 0) {
                    this.burning = false;
                }
            }
            else {
                // The first napalm trigger starts a burn with 2 ticks. The burn ends after two
                // more ticks in which the weapon fired.
                if(this.type == NAPALM) {
                    this.burning = true;
                    this.burnTicks = 2;
                }
            }
        }

        if(this.cooldown > 0) {
            --this.cooldown;
        }

        // Because triggered is cleared here, the burn countdown only advances on ticks in which
        // fire() was called.
        this.triggered = false;
    }

    public final void draw(Graphics g, Point pos) {
        int x = pos.getX();
        int y = pos.getY();
        this.sprite.setPosition(x, y);
        this.sprite.paint(g);
    }

    public final void drawEffect(Graphics g, Point pos, Heading heading) {
        // The flash is drawn only while state is 2, that is, after a shot.
        if(this.state == 2) {
            pos = muzzlePoint(pos, heading);
            this.anim.paintAtXY(g, pos.getX(), pos.getY());
        }
    }
}
