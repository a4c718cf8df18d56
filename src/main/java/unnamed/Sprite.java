package unnamed;

/**
 * Base of AnimatedSprite: a frame-sized box at a position. Painting belongs to the subclass.
 */
public abstract class Sprite
{
	int x, y;
	int width, height;
	boolean visible = true;

	protected Sprite(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
