/*
 * Checks Point and Vector2 fixed-point math with six fraction bits. It also checks angles in
 * degrees, counted counter-clockwise from the right with y growing downward.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Vector2Test {

    @Test
    public void movesPointsAtSixFractionBits() {
        Point p = new Point(10, 20);
        // Coordinates are stored shifted left by six, so 10 << 6 = 640.
        assertEquals(640, p.x);
        Vector2 v = new Vector2(3, 4);
        v.toFixed();
        assertEquals(5 << 6, v.getLength());
        Point q = p.add(v.scale(2L));
        // (10, 20) plus twice (3, 4) gives (16, 28), and p keeps its value, so add returns a new
        // point.
        assertEquals(16, q.getX());
        assertEquals(28, q.getY());
        assertEquals(10, p.getX());
        // 90 degrees counter-clockwise on screen: right/down (3, 4) turns to right/up (4, -3).
        Vector2 r = v.rotate(90);
        assertEquals(4, r.getX());
        assertEquals(-3, r.getY());
        assertEquals(5 << 6, r.getLength());
        assertEquals(10 << 6, p.distanceTo(new Point(16, 28)));
    }

    @Test
    public void anglesRunCounterClockwiseFromRight() {
        Point o = new Point(50, 50);
        assertEquals(0, new Vector2(o, new Point(60, 50)).angle());
        // Up on screen is smaller y, so (50, 40) seen from (50, 50) lies at 90 degrees.
        assertEquals(90, new Vector2(o, new Point(50, 40)).angle());
        assertEquals(135, new Vector2(o, new Point(40, 40)).angle());
        assertEquals(270, new Vector2(o, new Point(50, 60)).angle());
        assertEquals(225, new Vector2(o, new Point(60, 50)).withAngle(225).angle());
    }
}
