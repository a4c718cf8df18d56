/*
 * Checks Pickup.computeValues for two powerup ids, each pickup built from the two numbers
 * getPowerupData gives.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PickupTest {

    private static Pickup pickup(int id) throws BuildingException {
        int[] data = Pickup.getPowerupData((byte) id);
        return new Pickup(50, 50, 20, data[0], data[1], UiTestSupport.sprite(20, 20));
    }

    @Test
    public void eachIdGivesItsLevelOfTheEffectTable() throws BuildingException {
        // Id 26 raises only the first value, from 100 to 120.
        assertArrayEquals(new int[] {120, 10, 20, 30}, pickup(26).computeValues(100, 10, 20, 30));
        // slow, level 1: amount 75
        assertArrayEquals(new int[] {25, 10, 14, 30}, pickup(21).computeValues(100, 10, 20, 30));
    }
}
