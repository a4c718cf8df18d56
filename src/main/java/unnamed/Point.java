package unnamed;

/**
 * A point in fixed point with 6 fraction bits: x and y hold pixels * 64.
 */
public class Point
{
    public long x;
    public long y;

    public Point()
    {
    }

    public Point(int x, int y)
    {
        this(x, y, 1);
    }

    /**
     * pixels != 0: x and y are pixels; 0: they are raw fixed-point values.
     */
    public Point(int x, int y, int pixels)
    {
        this.x = pixels != 0 ? (long) x << 6 : x;
        this.y = pixels != 0 ? (long) y << 6 : y;
    }

    public Point(Point p)
    {
        x = p.x;
        y = p.y;
    }

    public int getX()
    {
        return (int) (x >> 6);
    }

    public int getY()
    {
        return (int) (y >> 6);
    }

    public Point add(Vector2 v)
    {
        Point p = new Point(this);
        p.x += v.dx;
        p.y += v.dy;
        return p;
    }

    /**
     * Sets the point to x, y in pixels.
     */
    public void set(int x, int y)
    {
        this.x = (long) x << 6;
        this.y = (long) y << 6;
    }

    /**
     * Sets the raw fixed-point values.
     */
    public void set(long x, long y)
    {
        this.x = x;
        this.y = y;
    }

    public long distanceTo(Point p)
    {
        return new Vector2(this, p).getLength();
    }
}
