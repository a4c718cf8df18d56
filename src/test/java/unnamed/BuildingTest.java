/*
 * Checks Building damage from bullets. A chest built from id 99 dies on the third kind-3 hit and
 * scores 45. A type-5 wall survives those hits and thirty kind-4 hits. The dead chest finishes its
 * destruction within 500 ticks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lannolor.deathrace.Bullet;

public class BuildingTest {

    /**
     * Each test shot starts at the origin with a zero vector, so only its kind changes between
     * calls.
     */
    private static Bullet shot(int kind) {
        return new Bullet(kind, null, new Point(0, 0), new Vector2(), 1000L << 6, 0);
    }

    @Test
    public void shotsDestroyAChestButNotAWall() throws BuildingException {
        Building chest = new Building(100, 100, Building.typeFromId((byte) 99), 0, 0, 20, 20, 0, UiTestSupport.sprite(30, 30));
        Building wall = new Building(200, 100, 5, 0, 0, 20, 20, 0, UiTestSupport.sprite(30, 30));
        for (int i = 0; i < 2; i++) {
            chest.hit(shot(3), new Point(90, 100));
            wall.hit(shot(3), new Point(190, 100));
        }
        assertTrue(chest.isAlive());
        chest.hit(shot(3), new Point(90, 100));
        assertFalse(chest.isAlive());
        assertEquals(45, chest.getScore());
        for (int i = 0; i < 30; i++) {
            wall.hit(shot(4), new Point(190, 100));
        }
        assertTrue(wall.isAlive());
        assertEquals(10, wall.getRank());
        for (int i = 0; i < 500 && !chest.isDestroyed(); i++) {
            chest.tick();
        }
        assertTrue(chest.isDestroyed());
        // triggerDestroy returns false for the wall, which is still alive.
        assertFalse(wall.triggerDestroy(15, true));
    }
}
