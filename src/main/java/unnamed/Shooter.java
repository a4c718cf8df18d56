package unnamed;

/**
 * A moving body seen as the segment it covers this tick.
 */
public interface Shooter extends Shape
{
	/**
	 * The segment: end minus start.
	 */
	Vector2 getAxis();

	/**
	 * {start, end} of the segment.
	 */
	Point[] getRanges();

	/**
	 * Pixels a collision pushes the body back out of the side it hit.
	 */
	int getPushBack();

	/**
	 * Start of the segment.
	 */
	Point getPosition();
}
