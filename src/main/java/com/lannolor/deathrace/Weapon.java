/*
 * Models one car weapon whose type fixes its reload delay, range, flash animation and which Bullet
 * variant a shot creates. A caller loads resources, then each tick may fire to get a new
 * Projectile and calls update, which counts down the reload, advances the flash and runs the
 * type-4 burn sequence. Drawing places the weapon sprite and, while state is FIRING, the flash
 * ahead of the muzzle. Sprite and effect are null until a load call and after an unload, so every
 * use of them needs a load first.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Animation;
import unnamed.Point;
import unnamed.Vector2;

public final class Weapon
{
	// Fields

	private final int weaponType;

	// 1 = idle, 2 = fire effect playing
	private int state;

	/**
	 * Set by setRange, so it holds a pixel distance times 64; getRange, getDelay and getTimer all
	 * return this same value.
	 */
	private long range;

	/**
	 * Starts at Integer.MAX_VALUE and drops by one per normal shot; burning shots leave it
	 * unchanged.
	 */
	private int ammo;

	/**
	 * Passed to each normal Bullet; setDirection, setAngle and setPower all write it, while
	 * burning shots pass -1 instead.
	 */
	private int direction;

	/**
	 * Ticks to wait after a normal shot, copied into reloadTimer; it stays 0 for types outside 0
	 * to 4.
	 */
	private int reloadTime;

	/**
	 * Counts down once per update, and isReady is true only at 0; a caller has to check it, since
	 * fire and shoot do not.
	 */
	private int reloadTimer;

	/**
	 * True from a fire or shoot call until the end of the next update, which uses it to drive the
	 * burn sequence.
	 */
	private boolean fired;

	/**
	 * Only type 4 sets this; while it is set, shots skip reload, ammo and the flash and take their
	 * colour from burnTimer.
	 */
	private boolean burning;

	/**
	 * Is 2 when burning starts and drops by one in each update that follows a shot; burning ends
	 * when it reaches 0.
	 */
	private int burnTimer;

	private Sprite sprite;

	private Animation effect;

	// Constants

	private static final int BURN_LEVELS = 3;

	/**
	 * ARGB values indexed by BURN_LEVELS - burnTimer, so index 0 is for the normal shot and 1 and
	 * 2 are for the two burning shots.
	 */
	private static final int[] colors;

	// Class initializer

	static
	{
		colors = new int[BURN_LEVELS];
		colors[0] = 0xFFFFFFFF;
		colors[1] = 0xFFFBC3C0;
		colors[2] = 0xFFE8180E;
	}

	// Methods

	public Weapon(final int weaponType)
	{
		this.weaponType = weaponType;
		state = 1;
		// Types 0 to 3 reach 4/5 of the screen height and type 4 the full height; for example, a
		// height of 320 gives 256 pixels, stored as 16384.
		switch (weaponType)
		{
		case 0:
			reloadTime = 15;
			setRange(GameEngine.height * 4 / 5);
			break;
		case 1:
			reloadTime = 3;
			setRange(GameEngine.height * 4 / 5);
			break;
		case 2:
			reloadTime = 15;
			setRange(GameEngine.height * 4 / 5);
			break;
		case 3:
			reloadTime = 20;
			setRange(GameEngine.height * 4 / 5);
			break;
		case 4:
			reloadTime = 15;
			setRange(GameEngine.height);
			break;
		default:
			break;
		}
		// ammo is still 0 here, so this sets it to Integer.MAX_VALUE, and hasAmmo stays true for
		// that many normal shots.
		ammo += Integer.MAX_VALUE;
		reloadTimer = 0;
		burnTimer = 0;
	}

	public final void loadResources()
	{
		sprite = GameEngine.loadSprite(62);
		// With the reference pixel at the centre, drawSprite and paint centre the sprite on the
		// point they are given.
		sprite.defineReferencePixel(sprite.getWidth() / 2, sprite.getHeight() / 2);
		final int weaponType = this.weaponType;
		switch (weaponType)
		{
		case 0:
		case 1:
			effect = new Animation(GameEngine.loadSprite(114), 1, 1);
			break;
		case 2:
		case 3:
			effect = new Animation(GameEngine.loadSprite(100), 1, 1);
			break;
		case 4:
			effect = new Animation(GameEngine.loadSprite(115), 1, 1);
			break;
		default:
			// An unknown type leaves reloadTime and range at 0 in the constructor and throws here.
			throw new IllegalArgumentException("No fx for weapon type=" + weaponType);
		}
	}

	public final void unloadResources()
	{
		sprite = null;
		effect = null;
	}

	private void setRange(final long pixels)
	{
		// Shifting by 6 multiplies by 64, so 256 pixels become 16384.
		range = pixels << 6;
	}

	public final void reset()
	{
		state = 1;
		fired = false;
		// Needs a load call first, since effect is null before one.
		effect.start();
	}

	public final void applyTransform(final int[] dirData)
	{
		// dirData[0] is the transform and dirData[1] the frame; setFrame and setPosition take the
		// same pair.
		sprite.setTransform(dirData[0]);
		sprite.setFrame(dirData[1]);
	}

	public final long getRange()
	{
		return range;
	}

	public final boolean hasAmmo()
	{
		return ammo > 0;
	}

	public final boolean isReady()
	{
		return reloadTimer == 0;
	}

	public final boolean isBurning()
	{
		return burning;
	}

	public final void setDirection(final int direction)
	{
		this.direction = direction;
	}

	/**
	 * A normal shot arms the reload timer, spends ammo and starts the flash; while burning it only
	 * marks fired and returns a coloured type-5 bullet.
	 */
	public final Projectile fire(final Point position,
			final Vector2 aim,
			final Car owner)
	{
		fired = true;
		if (!burning)
		{
			reloadTimer = reloadTime;
			ammo--;
			// If the flash is still showing from an earlier shot, it is set back to frame 1
			// instead of started again.
			if (state == FIRING)
			{
				effect.setFrame(1);
			}
			else
			{
				effect.start();
			}
			state = FIRING;
			return createProjectile(weaponType, owner, aim, position, 0);
		}

		return createBurningProjectile(weaponType, owner, aim, position, BURN_LEVELS - burnTimer);
	}

	private Projectile createBurningProjectile(int weaponType,
			Car owner,
			Vector2 aim,
			Point position,
			int burnLevel) {
		final Point target = computeAim(position, aim);
		switch (weaponType)
		{
		case 4:
			return new Bullet(5, owner, target, aim, range,
					-1, colors[burnLevel]);
		}
		// Only type 4 can be burning, since update sets burning for no other type.
		throw new IllegalArgumentException("No burning for weapon type=" + weaponType);
	}

	/**
	 * colorIndex is the colour index for type 4; fire passes 0, so normal type 4 shots use colors[0].
	 */
	private Projectile createProjectile(int weaponType,
			Car owner,
			Vector2 aim,
			Point position, int colorIndex) {
		// The bullet starts at computeAim, which is position plus twice aim, not at position
		// itself.
		final Point target = computeAim(position, aim);
		switch (weaponType)
		{
		case 0:
			return new Bullet(1, owner, target, aim, range,
					direction);
		case 1:
			return new Bullet(2, owner, target, aim, range,
					direction);
		case 2:
			return new Bullet(3, owner, target, aim, range,
					direction);
		case 3:
			return new Bullet(4, owner, target, aim, range, direction);
		case 4:
			return new Bullet(5, owner, target, aim, range,
					direction, colors[colorIndex]);
		}
		throw new IllegalArgumentException("No bullet for weapon type=" + weaponType);
	}

	public final int getWeaponType()
	{
		return weaponType;
	}

	public static Point computeAim(final Point position,
			final Vector2 aim)
	{
		// Adds aim scaled by 2 to position; getFirePoint instead adds half of dir, and muzzlePoint
		// uses the same formula as this one.
		return position.add(aim.scale(2L));
	}

	public final void update()
	{
		// The flash plays once per shot, and when it stops, state returns to idle and drawEffect
		// no longer draws it.
		switch (state)
		{
		case FIRING:
			effect.advance();
			if (!effect.isPlaying())
			{
				state = 1;
			}
			break;
		}
		// For type 4, the update after a normal shot sets burning with burnTimer 2, and the next
		// two shots each count it down, so the shots run normal, colors[1], colors[2], then normal
		// again. Ticks without a shot leave burnTimer as it is.
		if (fired)
		{
			if (burning)
			{
				burnTimer--;
				if (burnTimer == 0)
				{
					burning = false;
				}
			}
			else
			{
				if (weaponType == 4)
				{
					burning = true;
					burnTimer = 2;
				}
			}
		}
		if (reloadTimer > 0)
		{
			reloadTimer--;
		}
		// Cleared last, so only a shot made since the previous update counts.
		fired = false;
	}

	public final void drawSprite(final Graphics g,
			final Point position)
	{
		final int x = position.getX();
		final int y = position.getY();
		sprite.setRefPixelPosition(x, y);
		sprite.paint(g);
	}

	public final void drawEffect(final Graphics g,
			final Point position,
			final Vector2 aim)
	{
		// The flash is drawn only while FIRING, at the same point that bullets from fire start
		// from.
		if (state == FIRING)
		{
			final Point location = computeAim(position, aim);
			effect.paintAtXY(g, location.getX(), location.getY());
		}
	}

  /**
   * Matches the 2 in the state comment and is compared by fire, shoot, update and every draw
   * method.
   */
  private static final byte FIRING = 2;

  public final void release() {
    sprite = null;
    effect = null;
  }

  public final void setFrame(int[] framePair) {
    sprite.setTransform(framePair[0]);
    sprite.setFrame(framePair[1]);
  }

  /**
   * Returns range, the same value as getRange.
   */
  public final long getDelay() {
    return range;
  }

  public final void setAngle(int angle) {
    this.direction = angle;
  }

  /**
   * Same flow as fire, but the bullet starts at getFirePoint, half of dir ahead of the muzzle,
   * rather than twice aim ahead.
   */
  public final Projectile shoot(Point muzzle, Vector2 dir, Car owner) {
    fired = true;
    if (burning == false) {
      reloadTimer = reloadTime;
      ammo--;
      switch (state) {
        case FIRING:
          effect.setFrame(1);
          break;
        default:
          effect.start();
          break;
      }
      state = FIRING;
      Point firePoint = getFirePoint(muzzle, dir);
      switch (weaponType) {
        case 0:
          return new Bullet(1, owner, firePoint, dir, range, direction);
        case 1:
          return new Bullet(2, owner, firePoint, dir, range, direction);
        case 2:
          return new Bullet(3, owner, firePoint, dir, range, direction);
        case 3:
          return new Bullet(4, owner, firePoint, dir, range, direction);
        case 4:
          return new Bullet(5, owner, firePoint, dir, range, direction, colors[0]);
        default:
          throw new IllegalArgumentException("No bullet for weapon type=" + weaponType);
      }
    }
    Point firePoint = getFirePoint(muzzle, dir);
    switch (weaponType) {
      case 4:
        // While burning, burnTimer is 2 and then 1, which selects colors[1] and then colors[2].
        // The first shot uses colors[0].
        return new Bullet(5, owner, firePoint, dir, range, -1, colors[BURN_LEVELS - burnTimer]);
      default:
        throw new IllegalArgumentException("No burning for weapon type=" + weaponType);
    }
  }

  public final int getType() {
    return weaponType;
  }

  public static Point getFirePoint(Point muzzle, Vector2 dir) {
    return muzzle.add(dir.divide(2L));
  }

  public final void paint(Graphics g, Point ref) {
    int refX = ref.getX();
    int refY = ref.getY();
    sprite.setRefPixelPosition(refX, refY);
    sprite.paint(g);
  }

  public final void paintEffect(Graphics g, Point ref, Vector2 dir) {
    if (state == FIRING) {
      Point firePoint = getFirePoint(ref, dir);
      effect.paintAtXY(g, firePoint.getX(), firePoint.getY());
    }
  }

    /**
     * Same as loadResources, except that types 0 and 1 build their flash Animation with 1, 2
     * instead of 1, 1.
     */
    public final void load() {
        this.sprite = GameEngine.loadSprite(62);
        this.sprite.defineReferencePixel(this.sprite.getWidth() / 2, this.sprite.getHeight() / 2);

        Animation anim;
        switch (weaponType) {
        case 0:
        case 1: {
            anim = new Animation(GameEngine.loadSprite(114), 1, 2);
            break;
        }
        case 2:
        case 3: {
            anim = new Animation(GameEngine.loadSprite(100), 1, 1);
            break;
        }
        case 4: {
            anim = new Animation(GameEngine.loadSprite(115), 1, 1);
            break;
        }
        default:
            throw new IllegalArgumentException("No fx for weapon type="+weaponType);
        }
        this.effect = anim;
    }

    public final void unload() {
        this.sprite = null;
        this.effect = null;
    }

    public final void setPosition(int[] pos) {
        this.sprite.setTransform(pos[0]);
        this.sprite.setFrame(pos[1]);
    }

    /**
     * Returns range as well.
     */
    public final long getTimer() {
        return this.range;
    }

    public final void setPower(int power) {
        this.direction = power;
    }

    public static Point muzzlePoint(Point origin, Vector2 heading) {
        return origin.add(heading.scale(2L));
    }

    public final void draw(Graphics g, Point pos) {
        int x = pos.getX();
        int y = pos.getY();
        // Unlike drawSprite and paint, this calls setPosition, which puts the sprite's top-left
        // corner at pos rather than its centre.
        this.sprite.setPosition(x, y);
        this.sprite.paint(g);
    }
}
