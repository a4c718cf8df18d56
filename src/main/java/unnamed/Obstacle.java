package unnamed;

/**
 * A rigid rectangular obstacle: a box of getWidth by getHeight turned about its centre.
 */
public interface Obstacle extends Shape
{
	Point getPosition();

	/**
	 * The four corners of the box, in order around it.
	 */
	Point[] getCorners(boolean flipped);

	/**
	 * Movement per tick.
	 */
	Vector2 getOffset();

	int getWidth();

	int getHeight();
}
