/*
 * Models a collectable item at a fixed center, with a square bounding box of side size. Its
 * amount, duration and price are read from per-type tables indexed by [type][level]. The item
 * moves through states: -1 while a launch delay runs, 0 ready with its body drawn, 1 while the
 * charge animation plays, and 2 when that animation ends. Secondary and tertiary animations are
 * started separately by advanceAnims, and pendingAnims counts those still playing. paintSprites
 * draws a rotated cluster of blob sprites chosen by the cycling frame counter.
 */
package unnamed;

import com.lannolor.deathrace.Collidable;
import com.lannolor.deathrace.Countdown;
import com.lannolor.deathrace.GameEngine;
import com.lannolor.deathrace.Renderable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Pickup implements Updatable, Collidable, Renderable
{
	public static final int CHARGE_EFFECT = 80;
	/**
	 * Sprite ids passed to GameEngine.loadSprite.
	 */
	private static final int AWARD_EXPLOSION = 22;
	private static final int AWARD_RING = 37;
	private static final int DECOY_ANIM = 64;
	private static final int ARMOR_SHIELD = 43;
	private static final int RIVER_BURST = 45;
	private static final int SPEED_BOLT = 46;
	private static final int BLOB_SHADOW = 134;
	/**
	 * Each table has one row per type 0 to 7 and one column per level. Row 2 has four columns and
	 * row 6 has one, matching getPowerupData, which gives type 2 levels 0 to 3 and type 6 only
	 * level 0.
	 */
	private static final int[][] costTable;
	private static final int[][] delayTable;
	private static final int[][] countTable;
	private static final int[][] levelTable;
	private final int type;
	private final int level;
	private final int size;
	/**
	 * These are sprite-index bounds for each pair of frames. For frame in 0..9, frame/2 selects
	 * entries i and i+1, so frames 4 and 5 draw sprites 23 through 36.
	 */
	private final int[] sectionStarts = {0, 11, 23, 37, 48, 59};
	// triples of (frame offset, x, y) per sprite
	private int[] spriteData = {2, 0, 6, 1, -4, 4, 1, 4, 4, 2, -6, 1, 2, 7, 1, 3, 0, 2, 1, -10, 6, 1, -7, 8, 1, 0, 12, 1, 6, 8,
			1, 10, 6, 1, -5, 1, 1, 5, 2, 1, -11, 4, 1, 0, 9, 1, 10, 4, 2, -1, 6, 2, -6, 4, 2, 5, 5, 0, -11, 12, 0, -8,
			13, 0, 5, 14, 0, 10, 12, 2, -6, 1, 2, 5, 2, 3, 0, 2, 1, -6, 9, 1, 4, 9, 1, -12, 11, 1, -8, 13, 1, 0, 16, 1,
			7, 15, 1, 11, 12, 0, -12, 17, 0, -7, 18, 0, 6, 19, 0, 11, 17, 1, 2, 5, 2, 5, 4, 2, -7, 4, 3, 0, 0, 1, -6,
			11, 1, 0, 12, 1, 4, 10, 0, -11, 15, 0, -4, 17, 0, 4, 16, 0, 9, 12, 2, -7, 2, 2, 5, 3, 3, 0, 3, 1, -10, 10,
			1, -4, 10, 1, 2, 13, 1, 9, 11, 0, -11, 18, 0, -4, 14, 0, 5, 20, 0, 12, 16};
	/**
	 * Indexed by the row argument of paintSprites, so row must be 0, 1 or 2.
	 */
	private final int[] yOffsets = {16, 15, 20};
	private int frame;
	private Sprite sprite;
	private Animation primaryAnim;
	private Animation secondaryAnim;
	private Animation tertiaryAnim;
	private int state;
	private int pendingAnims;
	private Countdown timer;
	private Sprite body;
	private Point[] bounds;
	private final Point center;
	/**
	 * Static, so every Pickup returns the same Vector2 from getSharedVector.
	 */
	private static final Vector2 sharedVector = new Vector2();
	/**
	 * One static array is reused by every getPowerupData call, so a caller must copy both values
	 * before the next call.
	 */
	private static final int[] powerupResult = new int[2];
	/**
	 * Reused by computeValues, so its returned array is overwritten by the next call on the same
	 * pickup.
	 */
	private int[] scratch = new int[4];
	/**
	 * Set by markDirty. paintBody reads the flag without clearing it, while paint clears it, so
	 * paintBody must run before paint in a frame for the body to appear.
	 */
	private boolean dirty;

	static
	{
		costTable = new int[][] {{125, 250, 100}, {75, 125, 100}, {200, 250, 300, 100}, {100, 500, 150}, {200, 250, 100}, {100, 150, 100}, {100}, {250, 500, 100}};
		delayTable = new int[][] {{2000, 5000, 8000}, {5000, 5000, 5000}, {0, 0, 0, 0}, {0, 0, 0}, {5000, 5000, 5000}, {0, 0, 0}, {0}, {3000, 3000, 3000}};
		countTable = new int[][] {{2, 2, 2}, {50, 75, 100}, {10, 20, 30, 100}, {0, 0, 0}, {10, 20, 30}, {5000, 10000, 4500}, {0}, {50, 75, 100}};
		levelTable = new int[][] {{10, 15, 20}, {10, 15, 20}, {10, 20, 30, 50}, {0, 0, 0}, {10, 20, 30}, {10, 15, 20}, {50}, {10, 15, 20}};
	}

	public Pickup( int xPos, int yPos, int size, int type, int level, Sprite bodySprite )
	{
		this.center = new Point( xPos, yPos );
		this.size = size;
		this.type = type;
		this.level = level;
		this.bounds = new Point[2];
		// Integer division truncates the half-size. For example, size 15 gives corners at center
		// ±7, a 14-pixel box.
		this.bounds[0] = new Point( xPos - size / 2, yPos - size / 2 );
		this.bounds[1] = new Point( xPos + size / 2, yPos + size / 2 );
		this.state = 0;

		this.body = bodySprite;
		// Centers the body sprite on the pickup's position.
		bodySprite.setPosition( xPos - bodySprite.getWidth() / 2, yPos - bodySprite.getHeight() / 2 );

		Pickup pickup = this;
		int centerX = this.center.getX();
		int centerY = this.center.getY();
		Sprite chargeSprite = GameEngine.loadSprite( CHARGE_EFFECT );
		Animation chargeAnim = new Animation( chargeSprite, centerX, centerY, 1, 3, true );
		pickup.primaryAnim = chargeAnim;

		// Types not listed, such as 6, keep both extra animations null. The blob sprite used by
		// paintSprites is loaded only for type 0.
		switch ( this.type )
		{
			case 0:
				pickup.secondaryAnim = null;
				pickup.tertiaryAnim = null;
				pickup.sprite = GameEngine.loadSprite( BLOB_SHADOW );
				break;
			case 1:
				pickup.secondaryAnim = new Animation( GameEngine.loadSprite( SPEED_BOLT ), -1, 3, 1 );
				pickup.tertiaryAnim = null;
				break;
			case 2:
				pickup.secondaryAnim = new Animation( GameEngine.loadSprite( AWARD_EXPLOSION ), 1, 3 );
				pickup.tertiaryAnim = null;
				break;
			case 3:
				pickup.secondaryAnim = new Animation( GameEngine.loadSprite( ARMOR_SHIELD ), 1, 3 );
				pickup.tertiaryAnim = null;
				break;
			case 4:
				pickup.secondaryAnim = null;
				pickup.tertiaryAnim = new Animation( GameEngine.loadSprite( RIVER_BURST ), -1, 3 );
				break;
			case 5:
				pickup.secondaryAnim = new Animation( GameEngine.loadSprite( AWARD_RING ), 1, 3 );
				pickup.tertiaryAnim = null;
				break;
			case 7:
				pickup.secondaryAnim = new Animation( GameEngine.loadSprite( DECOY_ANIM ), -1, 4 );
				pickup.tertiaryAnim = null;
				break;
			default:
				break;
		}
	}

	/**
	 * Each id gives its group's type and its place in the group as the level: 9-11 give {3,0..2},
	 * 13-16 give {2,0..3}, 103-105 give {4,0..2}. Unknown ids throw.
	 */
	public static int[] getPowerupData( byte id ) throws BuildingException
	{
		switch ( id )
		{
			case 9:
				powerupResult[1] = 0;
				powerupResult[0] = 3;
				break;
			case 10:
				powerupResult[1] = 1;
				powerupResult[0] = 3;
				break;
			case 11:
				powerupResult[1] = 2;
				powerupResult[0] = 3;
				break;
			case 12:
				powerupResult[1] = 0;
				powerupResult[0] = 6;
				break;
			case 13:
				powerupResult[1] = 0;
				powerupResult[0] = 2;
				break;
			case 14:
				powerupResult[1] = 1;
				powerupResult[0] = 2;
				break;
			case 15:
				powerupResult[1] = 2;
				powerupResult[0] = 2;
				break;
			case 16:
				powerupResult[1] = 3;
				powerupResult[0] = 2;
				break;
			case 17:
				powerupResult[1] = 0;
				powerupResult[0] = 1;
				break;
			case 18:
				powerupResult[1] = 1;
				powerupResult[0] = 1;
				break;
			case 19:
				powerupResult[1] = 2;
				powerupResult[0] = 1;
				break;
			case 20:
				powerupResult[1] = 0;
				powerupResult[0] = 7;
				break;
			case 21:
				powerupResult[1] = 1;
				powerupResult[0] = 7;
				break;
			case 22:
				powerupResult[1] = 2;
				powerupResult[0] = 7;
				break;
			case 23:
				powerupResult[1] = 0;
				powerupResult[0] = 5;
				break;
			case 24:
				powerupResult[1] = 1;
				powerupResult[0] = 5;
				break;
			case 25:
				powerupResult[1] = 2;
				powerupResult[0] = 5;
				break;
			case 26:
				powerupResult[1] = 0;
				powerupResult[0] = 0;
				break;
			case 27:
				powerupResult[1] = 1;
				powerupResult[0] = 0;
				break;
			case 28:
				powerupResult[1] = 2;
				powerupResult[0] = 0;
				break;
			case 103:
				powerupResult[1] = 0;
				powerupResult[0] = 4;
				break;
			case 104:
				powerupResult[1] = 1;
				powerupResult[0] = 4;
				break;
			case 105:
				powerupResult[1] = 2;
				powerupResult[0] = 4;
				break;
			default:
				throw new BuildingException( "No powerup type for id=" + id );
		}

		return powerupResult;
	}

	public final void launch( int delay )
	{
		// State -1 holds the pickup unusable until update sees the countdown elapse and moves it
		// to 0.
		this.state = -1;
		this.timer = new Countdown( 1 );
		this.timer.start( delay );
	}

	public final int getSpawnCount()
	{
		return 3;
	}

	public final int getType()
	{
		return this.type;
	}

	public final int getSize()
	{
		return this.size;
	}

	public final int getRank()
	{
		return 4;
	}

	public final int getAmount()
	{
		// type and level must lie inside the table row. For example, type 2 level 3 gives 100,
		// while type 6 level 1 would be out of range.
		return countTable[this.type][this.level];
	}

	public final int getDuration()
	{
		return delayTable[this.type][this.level];
	}

	public final int getPrice()
	{
		return costTable[this.type][this.level];
	}

	public final boolean isReady()
	{
		return this.state == 0;
	}

	public final boolean isDone()
	{
		return this.state == 2;
	}

	public final void begin()
	{
		// From state 1, update advances primaryAnim each tick until it stops playing, then sets
		// state 2, which isDone reports.
		this.state = 1;
		// start() puts the animation into the state advance() requires, so the collect animation
		// starts playing here.
		if ( this.primaryAnim != null )
		{
			this.primaryAnim.start();
		}

	}

	public final int getMaxValue()
	{
		return 99999;
	}

	public final int getSpeed()
	{
		return 0;
	}

	public final int getSpin()
	{
		return 0;
	}

	public final int getBlast()
	{
		return 0;
	}

	public final Vector2 getSharedVector()
	{
		return sharedVector;
	}

	public final Point[] getBounds()
	{
		return this.bounds;
	}

	public final Point getCenter()
	{
		return this.center;
	}

	public final void setCenter( Point nuCenter )
	{
	}

	public final void setHealth( int health )
	{
	}

	public final void setArmor( int armor )
	{
	}

	public final void setRange( int nuRange )
	{
	}

	public final ObjectList queryRegion( Scene scene )
	{
		int centerX = this.center.getX();
		int centerY = this.center.getY();
		return scene.query( centerX - this.size, centerY - this.size, centerX + this.size, centerY + this.size, true );
	}

	public final int[] computeValues( int first, int second, int third, int fourth )
	{
		// The inputs are copied first so that types without a special case return them unchanged.
		this.scratch[0] = first;
		this.scratch[1] = second;
		this.scratch[2] = third;
		this.scratch[3] = fourth;
		switch ( this.type )
		{
			case 0:
				// Type 0 raises the first value by 20%, so 50 becomes 60.
				this.scratch[0] = first * 120 / 100;
				break;
			case 7:
				// At type 7 level 1 the amount is 75, so a first value of 200 becomes 25*200/100 =
				// 50. The third slot is replaced by the second value times 1.4, so 10 becomes 14.
				this.scratch[0] = ( 100 - this.getAmount() ) * first / 100;
				this.scratch[2] = second * 14 / 10;
				break;
			default:
				break;
		}

		return this.scratch;
	}

	public final void advanceFrame()
	{
		// Cycles through 0..9, keeping frame/2+1 within sectionStarts.
		++this.frame;
		if ( this.frame == 10 )
		{
			this.frame = 0;
		}

	}

	public final void advanceAnims()
	{
		// Each extra animation that exists adds one to pendingAnims. updateAnims subtracts one
		// when that animation stops, so isIdle turns true once both have finished.
		if ( this.secondaryAnim != null )
		{
			++this.pendingAnims;
			this.secondaryAnim.start();
		}

		if ( this.tertiaryAnim != null )
		{
			++this.pendingAnims;
			this.tertiaryAnim.start();
		}

	}

	public final boolean isIdle()
	{
		return this.pendingAnims == 0;
	}

	public final void update()
	{
		switch ( this.state )
		{
			case -1:
				// The pickup becomes ready only when the countdown has elapsed and is not paused,
				// so a paused timer keeps it waiting.
				if ( this.timer.hasElapsed() && !this.timer.isPaused() )
				{
					this.state = 0;
					return;
				}
				break;
			case 0:
				return;
			case 1:
				this.primaryAnim.advance();
				if ( !this.primaryAnim.isPlaying() )
				{
					this.state = 2;
				}
				break;
			default:
				break;
		}

	}

	public final void updateAnims()
	{
		if ( this.secondaryAnim != null && this.secondaryAnim.isPlaying() )
		{
			this.secondaryAnim.advance();
			// The count is decremented on the tick the animation stops. Later ticks skip it
			// because the isPlaying guard fails.
			if ( !this.secondaryAnim.isPlaying() )
			{
				--this.pendingAnims;
			}
		}

		if ( this.tertiaryAnim != null && this.tertiaryAnim.isPlaying() )
		{
			this.tertiaryAnim.advance();
			if ( !this.tertiaryAnim.isPlaying() )
			{
				--this.pendingAnims;
			}
		}

	}

	public final void markDirty()
	{
		this.dirty = true;
	}

	public final void paintBody( Graphics g )
	{
		if ( this.dirty )
		{
			switch ( this.state )
			{
				case 0:
					this.body.paint( g );
					break;
				case 1:
					// While collecting, the body stays visible only during the first two frames of
					// the charge animation, so it disappears as the effect grows.
					if ( this.primaryAnim.getCurrentFrame() <= 1 )
					{
						this.body.paint( g );
					}
			}
		}

	}

	public final void paint( Graphics g )
	{
		if ( this.dirty )
		{
			// Clearing the flag here means nothing is redrawn until markDirty is called again.
			// Only state 1 draws anything in this method.
			this.dirty = false;
			switch ( this.state )
			{
				case 0:
					return;
				case 1:
					this.primaryAnim.paint( g );
			}
		}

	}

	public final void paintAnims( Graphics g, int x, int y )
	{
		if ( this.secondaryAnim != null && this.secondaryAnim.isPlaying() )
		{
			this.secondaryAnim.paintAtXY( g, x, y );
		}
		if ( this.tertiaryAnim != null && this.tertiaryAnim.isPlaying() )
		{
			this.tertiaryAnim.paintAtXY( g, x, y );
		}
	}

	public final void paintSprites( Graphics g, Point origin, int angle, int row )
	{
		int originX = origin.getX();
		int originY = origin.getY();
		// frame selects the sprite range. For example, frame 5 gives sectionStarts[2] = 23 through
		// sectionStarts[3] = 37, which is 14 sprites.
		int first = this.sectionStarts[this.frame / 2];
		int last = this.sectionStarts[this.frame / 2 + 1];
		for ( int index = first; index < last; ++index )
		{
			int base = index * 3;
			int frameOffset = this.spriteData[base];
			int x = originX + this.spriteData[base + 1];
			int y = originY + this.spriteData[base + 2];
			Vector2 heading;
			// The sprite's point, pushed down by the row's y offset, becomes a vector from origin.
			// Keeping its length, the vector is turned to its own angle minus 90 plus the given
			// angle, which rotates the whole cluster about origin.
			Vector2 rotated = ( heading = new Vector2( origin, new Point( x, y +  this.yOffsets[row]) ) )
					.withAngle( heading.angle() - 90 + angle );
			// Offsets 0..3 map to sprite frames 3..0.
			this.sprite.setFrame( 3 - frameOffset );
			// Subtracting half the sprite size centers the sprite on the rotated point.
			x = originX + rotated.getX() - (this.sprite.getWidth() >> 1);
			y = originY + rotated.getY() - (this.sprite.getHeight() >> 1);
			this.sprite.setPosition( x, y );
			this.sprite.paint( g );
		}

	}

	public final String toString()
	{
		return String.valueOf( this.type );
	}
}
