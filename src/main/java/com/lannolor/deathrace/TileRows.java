package com.lannolor.deathrace;

/**
 * Lists of resource ids that are processed together for a given level selection.
 */
public final class TileRows {
    private static final short[] MENU_SHARED_ROW = new short[] {27, 42, 102, 44, 135, 146, 150, 149, 126, 43 };
    private static final short[] MENU_ROW = new short[] {28, 96, 148, 78, 77, 119, 112, 141, 70, 69, 68, 67, 66, 64, 63, 62, 140, 124, 29, 65 };
    private static final short[] RACE_ROW = new short[] {58, 57, 55, 48, 47, 45, 52, 51, 49, 59, 139, 134, 137, 122, 147, 89, 100, 142, 60, 61, 95, 92, 82, 145, 117, 116, 103, 121, 143, 93, 94, 76, 123, 81, 80, 115, 97, 120, 83, 125, 146, 150, 84, 101, 136, 144, 86, 107, 72 };
    private static final short[] RACE_TYPE_6_ROW = new short[] {71, 53, 79, 129, 79 };
    private static final short[] RACE_TYPE_5_ROW = new short[] {71, 54, 129 };
    private static final short[] RACE_TYPE_4_ROW = new short[] {71, 53, 74, 129, 73 };
    private static final short[] SCENERY_1_ROW = new short[] {26, 41, 40, 39, 38, 127, 88, 109 };
    private static final short[] SCENERY_2_ROW = new short[] {25, 37, 36, 35, 34, 128, 133, 118, 130, 75, 106, 99, 110 };
    private static final short[] SCENERY_3_ROW = new short[] {24, 33, 32, 31, 30, 104, 98, 87, 105, 131, 138 };

    /**
     * Starting at -1 makes the first selectSprites load, unless it is given state -1 and
     * scenery -1.
     */
    private int lastState = -1;
    private int lastScenery = -1;

    public TileRows() {
        super();
    }

    public static void reset() {
        GameEngine.clearSprites();
    }

    /**
     * Reloads only when state or scenery changes; a change in raceType alone loads nothing.
     * State 15 loads MENU_SHARED_ROW and 17 loads MENU_ROW. State 18 loads the scenery row (1 to
     * 3), then the raceType row (4 to 6), then RACE_ROW. GameEngine.setSpriteLayer(-1) runs after
     * any change, even when no row matched.
     */
    public final void selectSprites(int state, int scenery, int raceType) {
        if(state != lastState || scenery != lastScenery) {
            lastState = state;
            lastScenery = scenery;

            switch (state) {
            case 15:
                loadRow(MENU_SHARED_ROW);
                break;
            case 17:
                loadRow(MENU_ROW);
                break;
            case 18:
                switch (scenery) {
                case 1:
                    loadRow(SCENERY_1_ROW);
                    break;
                case 2:
                    loadRow(SCENERY_2_ROW);
                    break;
                case 3:
                    loadRow(SCENERY_3_ROW);
                }

                switch (raceType) {
                case 4:
                    loadRow(RACE_TYPE_4_ROW);
                    break;
                case 5:
                    loadRow(RACE_TYPE_5_ROW);
                    break;
                case 6:
                    loadRow(RACE_TYPE_6_ROW);
                }

                loadRow(RACE_ROW);
            }

            GameEngine.setSpriteLayer(-1);
        }
    }

    /**
     * Unloads for the same selections as selectSprites, except that state 15 unloads nothing here.
     */
    public final void deselectSprites(int state, int scenery, int raceType) {
        switch (state) {
        case 17:
            unloadRow(MENU_ROW);
            break;
        case 18:
            switch (scenery) {
            case 1:
                unloadRow(SCENERY_1_ROW);
                break;
            case 2:
                unloadRow(SCENERY_2_ROW);
                break;
            case 3:
                unloadRow(SCENERY_3_ROW);
            }

            switch (raceType) {
            case 4:
                unloadRow(RACE_TYPE_4_ROW);
                break;
            case 5:
                unloadRow(RACE_TYPE_5_ROW);
                break;
            case 6:
                unloadRow(RACE_TYPE_6_ROW);
            }
            unloadRow(RACE_ROW);
        }
    }

    private static void loadRow(short[] row) {
        // A short index is enough, since the longest row has 49 entries.
        for (short i = 0; i < row.length; i++) {
            GameEngine.addSprite(row[i]);
            // addProgress runs after indices 0, 10, 20 and so on. RACE_ROW's 49 entries give five
            // calls; a row of five entries gives one.
            if(i % 10 == 0) {
                GameEngine.addProgress(1);
            }
        }
    }

    private static void unloadRow(short[] row) {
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
