/*
 * Moves a shot through three states. While flying, each update shifts it by step and adds the
 * step's length to travelled, and paint draws a line over the last segment. On reaching range, or
 * when Car.hit calls impact, it plays a sprite animation in place, and isDone turns true once that
 * animation stops. A Car keeps the shots that hit it in a list, updates them each tick and calls
 * release once they are done. The Shooter methods describe the segment between previous and
 * position.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Animation;
import unnamed.Point;
import unnamed.Shooter;
import unnamed.Vector2;

/**
 * A shot of kind 1..5 (weapon type + 1). It flies step per update until it has covered range, then
 * plays the miss puff; a hit plays the kind's hit sprite. As a Shooter it is the segment it flew in
 * the last update.
 */
public final class Bullet implements Projectile, Shooter
{
	/**
	 * Indexed by kind - 1, so kind 4 deals 8 before any weapon pickup bonus of the shooter.
	 */
	private static final int[] DAMAGE = { 3, 1, 5, 8, 4 };

	// gunhitsmall, gunhitmedium, gunhitbig, gunincinatorhit, gunlaserhit
	private static final int[] HIT_SPRITES = { 140, 127, 102, 85, 91 };

	private static final int MISS_SPRITE = 119;

	private final int kind;

	private final Car owner;

	private final Point previous;

	private final Point position;

	private final Vector2 step;

	private final long range;

	private long travelled;

	// sprite transform for the hit sprites, -1 none (burning shots)
	private final int direction;

	private final int color;

	// 0 flying, 1 hit or miss animation, 2 done
	private int state;

	private Animation animation;

	public Bullet(int kind, Car owner, Point start, Vector2 step, long range, int direction)
	{
		this(kind, owner, start, step, range, direction, 0xFFFFF0A0);
	}

	public Bullet(int kind, Car owner, Point start, Vector2 step, long range, int direction, int color)
	{
		this.kind = kind;
		this.owner = owner;
		previous = new Point(start);
		position = new Point(start);
		this.step = step;
		this.range = range;
		this.direction = direction;
		this.color = color;
	}

	public int getDamage()
	{
		return DAMAGE[kind - 1];
	}

	public Car getSource()
	{
		return owner;
	}

	public boolean isFlying()
	{
		return state == 0;
	}

	public void impact(Point where)
	{
		play(HIT_SPRITES[kind - 1], where);
	}

	/**
	 * Only position moves to where, and the state switch makes update advance the animation
	 * instead of moving the shot.
	 */
	private void play(int spriteId, Point where)
	{
		position.set(where.x, where.y);
		Sprite sprite = GameEngine.loadSprite(spriteId);
		if (direction >= 0)
		{
			sprite.setTransform(direction);
		}
		animation = new Animation(sprite, where, 1, 2);
		animation.start();
		state = 1;
	}

	public void update()
	{
		if (state == 0)
		{
			// previous keeps the start of this update, so paint and getRanges cover only the
			// latest segment.
			previous.set(position.x, position.y);
			position.x += step.dx;
			position.y += step.dy;
			// If getLength gives 20 and range is 100, the fifth update brings travelled to 100 and
			// starts the miss puff.
			travelled += step.getLength();
			if (travelled >= range)
			{
				play(MISS_SPRITE, position);
			}
		}
		else if (state == 1)
		{
			animation.advance();
			if (!animation.isPlaying())
			{
				state = 2;
			}
		}
	}

	public boolean isDone()
	{
		return state == 2;
	}

	public void release()
	{
		animation = null;
	}

	public void paint(Graphics g)
	{
		if (state == 0)
		{
			g.setColor(color);
			g.drawLine(previous.getX(), previous.getY(), position.getX(), position.getY());
		}
		else if (state == 1)
		{
			animation.paint(g);
		}
	}

	public Point getPosition()
	{
		return previous;
	}

	public Point[] getRanges()
	{
		return new Point[] { previous, position };
	}

	public Vector2 getAxis()
	{
		return new Vector2(previous, position);
	}

	public int getPushBack()
	{
		return 0;
	}

	/**
	 * Orders each axis on its own: previous (10,5) and position (4,9) give min (4,5) and max
	 * (10,9).
	 */
	public Point[] getBounds()
	{
		Point min = new Point(previous);
		Point max = new Point(position);
		if (min.x > max.x)
		{
			min.x = position.x;
			max.x = previous.x;
		}
		if (min.y > max.y)
		{
			min.y = position.y;
			max.y = previous.y;
		}
		return new Point[] { min, max };
	}
}
