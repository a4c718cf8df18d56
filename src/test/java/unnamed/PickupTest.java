package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickupTest {

    private static Pickup pickup(int id) throws BuildingException {
        int[] data = Pickup.getPowerupData((byte) id);
        return new Pickup(50, 50, 20, data[0], data[1], UiTestSupport.sprite(20, 20));
    }

    @Test
    public void eachIdGivesItsLevelOfTheEffectTable() throws BuildingException {
        assertArrayEquals(new int[] {3, 0}, Pickup.getPowerupData((byte) 9).clone());
        assertArrayEquals(new int[] {2, 1}, Pickup.getPowerupData((byte) 14).clone());
        assertArrayEquals(new int[] {4, 2}, Pickup.getPowerupData((byte) 105).clone());
        assertEquals(20, pickup(14).getAmount());
        assertEquals(5000, pickup(27).getDuration());
        assertArrayEquals(new int[] {120, 10, 20, 30}, pickup(26).computeValues(100, 10, 20, 30).clone());
        // slow, level 1: amount 75
        assertArrayEquals(new int[] {25, 10, 14, 30}, pickup(21).computeValues(100, 10, 20, 30).clone());
    }
}
