package com.lannolor.deathrace;

/**
 * Lists of resource ids that are processed together for a given level selection.
 */
public final class TileRows {
    private static final short[] ROW_A = new short[] {27, 42, 102, 44, 135, 146, 150, 149, 126, 43 };
    private static final short[] ROW_B = new short[] {28, 96, 148, 78, 77, 119, 112, 141, 70, 69, 68, 67, 66, 64, 63, 62, 140, 124, 29, 65 };
    private static final short[] ROW_C = new short[] {58, 57, 55, 48, 47, 45, 52, 51, 49, 59, 139, 134, 137, 122, 147, 89, 100, 142, 60, 61, 95, 92, 82, 145, 117, 116, 103, 121, 143, 93, 94, 76, 123, 81, 80, 115, 97, 120, 83, 125, 146, 150, 84, 101, 136, 144, 86, 107, 72 };
    private static final short[] ROW_D = new short[] {71, 53, 79, 129, 79 };
    private static final short[] ROW_E = new short[] {71, 54, 129 };
    private static final short[] ROW_F = new short[] {71, 53, 74, 129, 73 };
    private static final short[] ROW_G = new short[] {26, 41, 40, 39, 38, 127, 88, 109 };
    private static final short[] ROW_H = new short[] {25, 37, 36, 35, 34, 128, 133, 118, 130, 75, 106, 99, 110 };
    private static final short[] ROW_I = new short[] {24, 33, 32, 31, 30, 104, 98, 87, 105, 131, 138 };

    /**
     * Starting at -1 makes the first setLevel load, unless it is given continent -1 and city -1.
     */
    private int currentA = -1;
    private int currentB = -1;

    public TileRows() {
        super();
    }

    public static void reset() {
        GameEngine.clearSprites();
    }

    /**
     * Reloads only when continent or city changes; a change in country alone loads nothing.
     * Continent 15 loads ROW_A and 17 loads ROW_B. Continent 18 loads the city row (1 to 3), then
     * the country row (4 to 6), then ROW_C. initTitle(-1) runs after any change, even when no row
     * matched.
     */
    public final void setLevel(int continent, int city, int country) {
        if(continent != currentA || city != currentB) {
            currentA = continent;
            currentB = city;

            switch (continent) {
            case 15:
                loadRow(ROW_A);
                break;
            case 17:
                loadRow(ROW_B);
                break;
            case 18:
                switch (city) {
                case 1:
                    loadRow(ROW_G);
                    break;
                case 2:
                    loadRow(ROW_H);
                    break;
                case 3:
                    loadRow(ROW_I);
                }

                switch (country) {
                case 4:
                    loadRow(ROW_F);
                    break;
                case 5:
                    loadRow(ROW_E);
                    break;
                case 6:
                    loadRow(ROW_D);
                }

                loadRow(ROW_C);
            }

            GameEngine.endSpriteBatch(-1);
        }
    }

    /**
     * Draws for the same selections as setLevel, except that continent 15 draws nothing here.
     */
    public final void drawRows(int continent, int city, int country) {
        switch (continent) {
        case 17:
            drawRow(ROW_B);
            break;
        case 18:
            switch (city) {
            case 1:
                drawRow(ROW_G);
                break;
            case 2:
                drawRow(ROW_H);
                break;
            case 3:
                drawRow(ROW_I);
            }

            switch (country) {
            case 4:
                drawRow(ROW_F);
                break;
            case 5:
                drawRow(ROW_E);
                break;
            case 6:
                drawRow(ROW_D);
            }
            drawRow(ROW_C);
        }
    }

    private static void loadRow(short[] row) {
        // A short index is enough, since the longest row has 49 entries.
        for (short i = 0; i < row.length; i++) {
            GameEngine.addSprite(row[i]);
            // refreshLayout runs after indices 0, 10, 20 and so on. ROW_C's 49 entries give five
            // calls; a row of five entries gives one.
            if(i % 10 == 0) {
                GameEngine.addProgress(1);
            }
        }
    }

    private static void drawRow(short[] row) {
        for (short i = 0; i < row.length; i++) {
            GameEngine.unloadSprite(row[i]);
            if(i % 10 == 0) {
                GameEngine.addProgress(1);
            }
        }
    }

    public static void select(int i) {
        GameEngine.addSprite(i);
    }

}
