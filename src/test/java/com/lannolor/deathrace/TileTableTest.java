/*
 * Checks TileTable's lookups keyed by a map byte id: an object's type, its two offsets and three
 * extents, and the image ids for each region. It also checks the BuildingException messages for
 * ids with no entry. The expected numbers are table values taken as given.
 */
package com.lannolor.deathrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import unnamed.BuildingException;

public class TileTableTest {

    @Test
    public void givesTypeOffsetsAndExtentsOfMapObjects() throws BuildingException {
        assertEquals(1, TileTable.getObjectType((byte) 9));
        assertEquals(3, TileTable.getObjectType((byte) 100));
        assertEquals(4, TileTable.getObjectType((byte) 34));
        assertEquals(5, TileTable.getObjectType((byte) 60));
        assertEquals(6, TileTable.getObjectType((byte) 29));
        assertArrayEquals(new int[] {2, 6}, TileTable.getOffsets((byte) 100));
        assertArrayEquals(new int[] {0, 0}, TileTable.getOffsets((byte) 9));
        assertArrayEquals(new int[] {48, 26, 30}, TileTable.getExtents((byte) 100));
        assertArrayEquals(new int[] {20, 0, 0}, TileTable.getExtents((byte) 9));
        // Id 1 has no object type, so the lookup must throw, and the message names the id.
        try {
            TileTable.getObjectType((byte) 1);
            fail();
        } catch (BuildingException e) {
            assertEquals("No object type for id=1", e.getMessage());
        }
    }

    @Test
    public void givesImageOfEachRegion() throws BuildingException {
        assertArrayEquals(new int[] {21, 0, 0}, TileTable.getImageIds(1, (byte) 1));
        assertArrayEquals(new int[] {20, 0, 0}, TileTable.getImageIds(2, (byte) 51));
        assertArrayEquals(new int[] {87, 7, 0}, TileTable.getImageIds(3, (byte) 12));
        // Id 51 has an image in region 2 but none in region 1, so the region is part of the key
        // and the message gives both.
        try {
            TileTable.getImageIds(1, (byte) 51);
            fail();
        } catch (BuildingException e) {
            assertEquals("No image for id=51 , region=1", e.getMessage());
        }
    }
}
