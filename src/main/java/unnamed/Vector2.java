package unnamed;

/**
 * A vector in fixed point with 6 fraction bits. Angles are whole degrees 0..359, counter-clockwise
 * on screen: 0 points right, 90 up.
 */
public class Vector2
{
    public long dx;
    public long dy;
    private long length;

    public Vector2()
    {
    }

    /**
     * Raw values: call toFixed() to read them as pixels.
     */
    public Vector2(int dx, int dy)
    {
        this.dx = dx;
        this.dy = dy;
        computeLength();
    }

    public Vector2(Point from, Point to)
    {
        set(from, to);
    }

    public void set(Point from, Point to)
    {
        dx = to.x - from.x;
        dy = to.y - from.y;
        computeLength();
    }

    public void toFixed()
    {
        dx <<= 6;
        dy <<= 6;
        computeLength();
    }

    public void computeLength()
    {
        length = (long) Math.floor(Math.sqrt((double) dx * dx + (double) dy * dy) + 0.5);
    }

    public long getLength()
    {
        return length;
    }

    public int getX()
    {
        return (int) (dx >> 6);
    }

    public int getY()
    {
        return (int) (dy >> 6);
    }

    public int angle()
    {
        // CLDC has no atan: step up the first quadrant while tan stays below |dy| / |dx|.
        long ax = Math.abs(dx);
        long ay = Math.abs(dy);
        int a = 0;
        while (a < 90 && Math.tan(Math.toRadians(a + 0.5)) * ax < ay)
        {
            a++;
        }
        if (dx < 0)
        {
            a = 180 - a;
        }
        // Screen y grows downwards, so a positive dy points below the x axis.
        return dy > 0 ? (360 - a) % 360 : a;
    }

    public Vector2 rotate(int degrees)
    {
        double r = Math.toRadians(degrees);
        double c = Math.cos(r);
        double s = Math.sin(r);
        return make(dx * c + dy * s, dy * c - dx * s);
    }

    public Vector2 scale(long k)
    {
        return make(dx * k, dy * k);
    }

    public Vector2 divide(long k)
    {
        return make(dx / k, dy / k);
    }

    public void multiply(long k)
    {
        dx *= k;
        dy *= k;
        computeLength();
    }

    public Vector2 copy()
    {
        return make(dx, dy);
    }

    public long dot(Vector2 v)
    {
        return dx * v.dx + dy * v.dy;
    }

    public Vector2 getNormal()
    {
        return make(dy, -dx);
    }

    /**
     * v projected on the line of this vector.
     */
    public Vector2 project(Vector2 v)
    {
        double k = length == 0 ? 0 : (double) dot(v) / ((double) length * length);
        return make(dx * k, dy * k);
    }

    public void setAngle(int degrees)
    {
        double r = Math.toRadians(degrees);
        dx = round(length * Math.cos(r));
        dy = round(-length * Math.sin(r));
        computeLength();
    }

    public Vector2 withAngle(int degrees)
    {
        Vector2 v = copy();
        v.setAngle(degrees);
        return v;
    }

    /**
     * Keeps the direction and sets the length to the given pixels.
     */
    public void setSpeed(int pixels)
    {
        if (length != 0)
        {
            dx = ((long) pixels << 6) * dx / length;
            dy = ((long) pixels << 6) * dy / length;
            computeLength();
        }
    }

    private static long round(double d)
    {
        return (long) Math.floor(d + 0.5);
    }

    private static Vector2 make(double dx, double dy)
    {
        Vector2 v = new Vector2();
        v.dx = round(dx);
        v.dy = round(dy);
        v.computeLength();
        return v;
    }
}
