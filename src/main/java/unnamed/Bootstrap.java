package unnamed;

/**
 * Base of the collision algorithms (an obstacle against a shooter's segment) and the static math
 * helpers. Points and vectors are raw fixed point; contact times are fractions of the shooter's
 * segment with TIME = its end.
 */
public abstract class Bootstrap
{
	public static final long TIME = 1 << 16;

	private static Bootstrap obstacles;

	/**
	 * The shared algorithm for shape kind 1 (rectangular obstacles). Kind 3 (round obstacles) has
	 * none: the race tests those by distance.
	 */
	public static Bootstrap init(int kind)
	{
		if (kind != 1)
		{
			return null;
		}
		if (obstacles == null)
		{
			obstacles = new CollisionAlgorithm();
		}
		return obstacles;
	}

	/** Bounding boxes touch. */
	public abstract boolean boundsTouch(Shape a, Shape b);

	/** The segment passes within the obstacle's bounding circle. */
	public abstract boolean isWithinBound(Shape a, Shape b);

	/** The segment crosses the obstacle. */
	public abstract boolean overlaps(Shape a, Shape b);

	/** The contact, or null when the shapes do not meet. */
	public abstract Contact resolve(Shape a, Shape b);

	public static int abs(int v)
	{
		return v < 0 ? -v : v;
	}

	/** Degrees into 0..359. */
	public static int normalizeAngle(int degrees)
	{
		return (degrees % 360 + 360) % 360;
	}

	/** Distance of an angle from 0 degrees, 0..180. */
	public static int angleDelta(int degrees)
	{
		int a = normalizeAngle(degrees);
		return a > 180 ? 360 - a : a;
	}

	static boolean boundsOverlap(Point[] a, Point[] b)
	{
		return a[0].x <= b[1].x && b[0].x <= a[1].x && a[0].y <= b[1].y && b[0].y <= a[1].y;
	}

	/**
	 * The point of the shooter's segment nearest to p; unclamped it may lie on the segment's line
	 * beyond its ends.
	 */
	static Point shooterRange(Shooter s, Point p, boolean clamp)
	{
		Point start = s.getRanges()[0];
		Vector2 axis = s.getAxis();
		long den = axis.dot(axis);
		long num = den == 0 ? 0 : axis.dot(new Vector2(start, p));
		if (clamp)
		{
			num = Math.max(0, Math.min(num, den));
		}
		Point q = new Point(start);
		if (den != 0)
		{
			q.x += axis.dx * num / den;
			q.y += axis.dy * num / den;
		}
		return q;
	}

	/** Radius of the circle round a bounding box. */
	static long extent(Point[] bounds)
	{
		return bounds[0].distanceTo(bounds[1]) / 2;
	}

	/** The obstacle's two edge directions, which are the normals of the other two edges. */
	static void structureBasis(Obstacle o, Vector2[] basis)
	{
		Point[] c = o.getCorners(true);
		basis[0].set(c[0], c[1]);
		basis[1].set(c[0], c[3]);
	}

	/** The normal of a segment's axis. */
	static void vectorBasis(Vector2 axis, Vector2[] basis)
	{
		basis[0].dx = axis.dy;
		basis[0].dy = -axis.dx;
		basis[0].computeLength();
	}

	private static long project(Point p, Point origin, Vector2 axis)
	{
		return ((p.x - origin.x) * axis.dx + (p.y - origin.y) * axis.dy) >> 6;
	}

	/** {min, max} of the points projected on axis, measured from origin. */
	private static long[] span(Point[] points, Point origin, Vector2 axis)
	{
		long[] s = { Long.MAX_VALUE, Long.MIN_VALUE };
		for (int i = 0; i < points.length; i++)
		{
			long d = project(points[i], origin, axis);
			s[0] = Math.min(s[0], d);
			s[1] = Math.max(s[1], d);
		}
		return s;
	}

	/** Separating axis test: the point sets overlap on every axis. */
	static boolean overlapsOnAxes(Vector2[] axes, Point[] a, Point[] b, Point origin)
	{
		for (int i = 0; i < axes.length; i++)
		{
			if (axes[i].getLength() == 0)
			{
				continue;
			}
			long[] sa = span(a, origin, axes[i]);
			long[] sb = span(b, origin, axes[i]);
			if (sa[1] < sb[0] || sb[1] < sa[0])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Clips the segment b (moving relative to the box a by -offset) against the slabs of the box's
	 * two axes. The normal is the unit axis of the side entered, pointing back along the motion.
	 */
	static Contact findContact(Vector2[] axes, Point[] a, Point[] b, Vector2 offset, Point origin)
	{
		Point end = new Point(b[1]);
		end.x -= offset.dx;
		end.y -= offset.dy;
		long enter = Long.MIN_VALUE;
		long exit = Long.MAX_VALUE;
		Vector2 normal = null;
		for (int i = 0; i < 2; i++)
		{
			Vector2 axis = axes[i];
			long[] sa = span(a, origin, axis);
			long p0 = project(b[0], origin, axis);
			long d = project(end, origin, axis) - p0;
			if (d == 0)
			{
				if (p0 < sa[0] || p0 > sa[1])
				{
					return null;
				}
				continue;
			}
			long t0 = round((double) (sa[0] - p0) * TIME / d);
			long t1 = round((double) (sa[1] - p0) * TIME / d);
			if (t0 > t1)
			{
				long t = t0;
				t0 = t1;
				t1 = t;
			}
			if (t0 > enter)
			{
				enter = t0;
				normal = axis.copy();
				normal.setSpeed(1);
				if (d > 0)
				{
					normal.multiply(-1);
				}
			}
			exit = Math.min(exit, t1);
		}
		if (normal == null || enter > exit || enter > TIME || exit < 0)
		{
			return null;
		}
		Contact c = new Contact();
		c.normal = normal;
		c.entryTime = enter;
		c.exitTime = exit;
		c.contactPoint = rangeAt(b[0], a, b, enter, exit);
		return c;
	}

	/** The point of segment b at the entry time, kept within the segment. */
	static Point rangeAt(Point position, Point[] corners, Point[] b, long entry, long exit)
	{
		long t = Math.max(0, Math.min(entry, TIME));
		Point p = new Point(b[0]);
		p.x += round((double) (b[1].x - b[0].x) * t / TIME);
		p.y += round((double) (b[1].y - b[0].y) * t / TIME);
		return p;
	}

	private static long round(double d)
	{
		return (long) Math.floor(d + 0.5);
	}

	/**
	 * The side of a width x height box centred on position that p lies beyond, in corner order:
	 * 0 left, 1 bottom, 2 right, 3 top.
	 */
	static int contactSide(Point position, int width, int height, Point p)
	{
		long dx = p.x - position.x;
		long dy = p.y - position.y;
		if (Math.abs(dx) * height >= Math.abs(dy) * width)
		{
			return dx < 0 ? 0 : 2;
		}
		return dy < 0 ? 3 : 1;
	}

	/** {push for the shooter along the normal, pixels long; none for the obstacle}. */
	static Vector2[] edgeOffsets(Obstacle o, Vector2 normal, int pixels)
	{
		Vector2 push = normal.copy();
		push.setSpeed(pixels);
		return new Vector2[] { push, new Vector2() };
	}

	/**
	 * The push turned to the outward normal of the obstacle's side, so that it leads away from the
	 * obstacle (against into, which points from the shooter to the obstacle).
	 */
	static Vector2 adjustOffset(Obstacle o, Vector2 into, Vector2 push, int side)
	{
		Point[] c = o.getCorners(true);
		Vector2 edge = new Vector2(c[side], c[(side + 1) % 4]);
		Vector2 out = new Vector2();
		if (edge.getLength() != 0)
		{
			out.dx = -edge.dy * push.getLength() / edge.getLength();
			out.dy = edge.dx * push.getLength() / edge.getLength();
			out.computeLength();
		}
		if (out.dot(into) > 0)
		{
			out.multiply(-1);
		}
		return out;
	}

	/** p moved by push, but never back behind start along axis. */
	static Point clipRange(Point p, Vector2 push, Point start, Vector2 axis)
	{
		Point q = p.add(push);
		if (new Vector2(start, q).dot(axis) < 0)
		{
			return new Point(start);
		}
		return q;
	}
}
