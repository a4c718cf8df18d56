package unnamed;

/**
 * A body the collision algorithm tests.
 */
public interface Shape
{
	/**
	 * Axis-aligned box {min, max}, raw fixed point.
	 */
	Point[] getBounds();
}
