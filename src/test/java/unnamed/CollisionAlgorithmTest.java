/*
 * Checks the CollisionAlgorithm from Bootstrap.init(1) against a 40 by 20 wall at (100, 100). A
 * move through the wall is caught and stopped at its near side with a normal pointing back. A move
 * beside the wall is not caught.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollisionAlgorithmTest {

    /** A body moving from (x0,y0) to (x1,y1) this tick, pushed back 3 px by a collision. */
    private static Shooter move(int x0, int y0, int x1, int y1) {
        // The Shooter stands for one tick's move: its axis runs from start to end, its ranges are
        // both ends, its position is the start, and its bounds are a box around both ends.
        final Point a = new Point(x0, y0);
        final Point b = new Point(x1, y1);
        return new Shooter() {
            public Vector2 getAxis() { return new Vector2(a, b); }
            public Point[] getRanges() { return new Point[] {a, b}; }
            public int getPushBack() { return 3; }
            public Point getPosition() { return a; }
            public Point[] getBounds() {
                return new Point[] {new Point(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY())),
                    new Point(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()))};
            }
        };
    }

    @Test
    public void aMoveIntoABuildingStopsAtItsSideAndIsPushedOut() {
        Building wall = new Building(100, 100, 5, 0, 0, 40, 20, 0, UiTestSupport.sprite(40, 20));
        CollisionAlgorithm algorithm = (CollisionAlgorithm) Bootstrap.init(1);
        Shooter into = move(50, 100, 150, 100);
        assertTrue(algorithm.boundsTouch(wall, into) && algorithm.overlaps(wall, into));
        Contact contact = algorithm.resolve(wall, into);
        Point stop = algorithm.getContactRange(contact);
        // The move stops at x 80, which is 100 minus half of the 40 px width.
        assertEquals(80, stop.getX());
        assertEquals(100, stop.getY());
        // -64 is -1 with six fraction bits, so the normal points back toward the start, against
        // the move.
        assertEquals(-64, contact.normal.dx);

        Shooter past = move(50, 80, 150, 80);
        assertFalse(algorithm.overlaps(wall, past));
        assertNull(algorithm.resolve(wall, past));
    }
}
