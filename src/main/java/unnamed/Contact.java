package unnamed;

/**
 * Where a shooter's segment meets an obstacle. Times are fractions of the segment,
 * Bootstrap.TIME = its end.
 */
public final class Contact
{
	public Shape first;
	public Shape second;
	public Vector2 normal;
	public Point contactPoint;
	public long entryTime;
	public long exitTime;
}
