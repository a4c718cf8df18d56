package com.lannolor.deathrace;

/**
 * Lists of resource ids that are processed together for a given level selection.
 */
public final class TileRows {
    private static final short[] sharedIds = new short[] {27, 42, 102, 44, 135, 146, 150, 149, 126, 43 };
    private static final short[] menuIds = new short[] {28, 96, 148, 78, 77, 119, 112, 141, 70, 69, 68, 67, 66, 64, 63, 62, 140, 124, 29, 65 };
    private static final short[] raceIds = new short[] {58, 57, 55, 48, 47, 45, 52, 51, 49, 59, 139, 134, 137, 122, 147, 89, 100, 142, 60, 61, 95, 92, 82, 145, 117, 116, 103, 121, 143, 93, 94, 76, 123, 81, 80, 115, 97, 120, 83, 125, 146, 150, 84, 101, 136, 144, 86, 107, 72 };
    private static final short[] lapRacePickupIds = new short[] {71, 53, 79, 129, 79 };
    private static final short[] countdownPickupIds = new short[] {71, 54, 129 };
    private static final short[] targetRacePickupIds = new short[] {71, 53, 74, 129, 73 };
    private static final short[] region1Ids = new short[] {26, 41, 40, 39, 38, 127, 88, 109 };
    private static final short[] region2Ids = new short[] {25, 37, 36, 35, 34, 128, 133, 118, 130, 75, 106, 99, 110 };
    private static final short[] region3Ids = new short[] {24, 33, 32, 31, 30, 104, 98, 87, 105, 131, 138 };

    /**
     * Starting at -1 makes the first selectSprites load, unless it is given group -1 and
     * region -1.
     */
    private int lastGroup = -1;
    private int lastRegion = -1;

    public TileRows() {
        super();
    }

    public static void reset() {
        GameEngine.clearSprites();
    }

    /**
     * Reloads only when group or region changes; a change in raceType alone loads nothing.
     * Group 15 loads sharedIds and 17 loads menuIds. Group 18 loads the region row (1 to
     * 3), then the raceType row (4 to 6), then raceIds. GameEngine.endSpriteBatch(-1) runs after
     * any change, even when no row matched.
     */
    public final void selectSprites(int group, int region, int raceType) {
        if(group != lastGroup || region != lastRegion) {
            lastGroup = group;
            lastRegion = region;

            switch (group) {
            case 15:
                loadIds(sharedIds);
                break;
            case 17:
                loadIds(menuIds);
                break;
            case 18:
                switch (region) {
                case 1:
                    loadIds(region1Ids);
                    break;
                case 2:
                    loadIds(region2Ids);
                    break;
                case 3:
                    loadIds(region3Ids);
                }

                switch (raceType) {
                case 4:
                    loadIds(targetRacePickupIds);
                    break;
                case 5:
                    loadIds(countdownPickupIds);
                    break;
                case 6:
                    loadIds(lapRacePickupIds);
                }

                loadIds(raceIds);
            }

            GameEngine.endSpriteBatch(-1);
        }
    }

    /**
     * Unloads for the same selections as selectSprites, except that group 15 unloads nothing here.
     */
    public final void deselectSprites(int group, int region, int raceType) {
        switch (group) {
        case 17:
            unloadIds(menuIds);
            break;
        case 18:
            switch (region) {
            case 1:
                unloadIds(region1Ids);
                break;
            case 2:
                unloadIds(region2Ids);
                break;
            case 3:
                unloadIds(region3Ids);
            }

            switch (raceType) {
            case 4:
                unloadIds(targetRacePickupIds);
                break;
            case 5:
                unloadIds(countdownPickupIds);
                break;
            case 6:
                unloadIds(lapRacePickupIds);
            }
            unloadIds(raceIds);
        }
    }

    private static void loadIds(short[] row) {
        // A short index is enough, since the longest row has 49 entries.
        for (short i = 0; i < row.length; i++) {
            GameEngine.addSprite(row[i]);
            // addProgress runs after indices 0, 10, 20 and so on. raceIds's 49 entries give five
            // calls; a row of five entries gives one.
            if(i % 10 == 0) {
                GameEngine.addProgress(1);
            }
        }
    }

    private static void unloadIds(short[] row) {
        for (short i = 0; i < row.length; i++) {
            GameEngine.unloadSprite(row[i]);
            if(i % 10 == 0) {
                GameEngine.addProgress(1);
            }
        }
    }

    public static void loadId(int id) {
        GameEngine.addSprite(id);
    }

}
