/*
 * Places a car sprite centred on (x, y) and keeps a width×height box around that point for
 * collision queries. The constructor fixes the corners and the target once. queryRegion asks the
 * scene for objects inside the box, and paint draws only after markDirty, once for each call to
 * it.
 */
package unnamed;

import com.lannolor.deathrace.Collidable;
import com.lannolor.deathrace.Interactive;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class CarEntity implements Entity, Collidable, Interactive
{
	private final Vector2  bounds = new Vector2();

	private Sprite sprite;
	private int type;
	
	private Point[] corners;
	private Point[] diagonal;

	private Point target;
	
	private final int[] values = new int[4];

	private boolean needsDraw;
	
	public CarEntity(int x, int y, int type, int lx, int ly, int width, int height, Sprite sprite)
	{
		new Point(x, y);
		
		// The target sits at offset (lx, ly) from the centre.
		target  = new Point(x + lx, y + ly);
		new Vector2(width, height);
		this.type = type;
		
		this.sprite = sprite;
		this.sprite.defineReferencePixel(sprite.getWidth() / 2, sprite.getHeight() / 2);
		this.sprite.setRefPixelPosition(x, y);
		
		corners = new Point[4];
		// Halving uses integer division. With x=100, y=50, width=30 and height=20, the corners are
		// (85,40), (85,60), (115,60) and (115,40), in that order.
		corners[0] = new Point(x - width / 2, y - height / 2);
		corners[1] = new Point(x - width / 2, y + height / 2);
		corners[2] = new Point(x + width / 2, y + height / 2);
		corners[3] = new Point(x + width / 2, y - height / 2);
		
		diagonal = new Point[2];
		// Shares the Point objects of corners 0 and 2, which hold the smallest and largest
		// coordinates.
		diagonal[0] = corners[0];
		diagonal[1] = corners[2];		
	}
	
	public final Point[] getCorners()
	{
		return corners;
	}
	
	public final int getOffsetX()
	{
		return 0;
	}
	
	public final int getOffsetY()
	{
		return 0;
	}

	public final int getSpeed()
	{
		return 0;
	}
	
	public final Vector2 getBounds()
	{
		return bounds;
	}
	
	public final Point getTarget()
	{
		return target;
	}
	
	public final void setTarget(Point target)
	{
	}
	
	
	public final void setHealth(int health)
	{
	}

	public final Point[] getDiagonal()
	{
		return diagonal;
	}

	public final int getLayer()
	{
		return 0;
	}

	public final int[] computeValues(int health, int mass, int width, int height)
	{
		// Fills and returns one shared array, so each call overwrites the previous result. For
		// types 2–4, health 100 and mass 20 give 80 and 30 (mass × 1.5); types 11–12 give 80 and
		// 22; any other type returns the inputs unchanged.
		values[0] = health;
		values[1] = mass;
		values[2] = width;
		values[3] = height;
		switch( type ) {
		case 2:
		case 3:
		case 4:
			values[0] = (values[0] << 2) / 5;
			values[2] = values[1] * 15 / 10;
			break;		
		case 11:
		case 12:
			values[0] = (values[0] << 2) / 5;
			values[2] = (values[1] * 11) / 10;
			break;
		}
		return values;
	}
	
	public final void onKey(int key)
	{
	}

	public final void onTouch(int touch)
	{
	}

	public final int getKind()
	{
		return 2;
	}

	public final ObjectList queryRegion(Scene scene)
	{		
		Point min = corners[0];
		Point max = corners[2];
		return scene.query(min.getX(), min.getY(), max.getX(), max.getY(), true);
	}

	public final int getRank()
	{
		return 6;
	}

	public final int getType()
	{
		return type;
	}

	public final void markDirty()
	{
		needsDraw = true;
	}

	public final void update()
	{
		
	}

	public final void paint(Graphics g)
	{
		// Draws once per markDirty call; later calls do nothing until the car is marked again.
		if ( !needsDraw ) return;
		needsDraw = false;
		
		sprite.paint(g);
	}
}
