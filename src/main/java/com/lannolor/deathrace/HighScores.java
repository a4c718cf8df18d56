/*
 * Keeps three ten-row score tables of names and scores sorted high to low, plus a 45-slot grid of
 * the player's best result per track and race type, and draws them as a tabbed screen. setScore
 * raises a grid slot, adds the gain to the matching table's total and re-sorts that row with
 * insertScore, while tab 0 shows a ranking that rebuildRanking sums from all three tables.
 * loadResources must run before paint or touch input, since both read the sprites and bar geometry
 * it sets, and showTab must run before paint so the menu holds rows. save and load write and read
 * comma-separated strings under store keys 2 to 5, sharing the readOffset cursor while parsing.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Cell;
import unnamed.Bootstrap;
import unnamed.ObjectList;
import unnamed.ListView;
import unnamed.Row;
import unnamed.TextCell;

/**
 * High score screen. Each of the three tables keeps ten names with a parallel list of scores in
 * descending order, and tab 0 shows a combined ranking built from them. The grid keeps the best
 * result per track and race type.
 */
public final class HighScores {
    /**
     * Eleven stock names for ten rows, so a full table always leaves at least one of them unused
     * for findFreeName; the first ten seed every table in resetDefaults.
     */
    private static final String[] playerNames = {"Big Boss", "Kovalsky", "Diane", "Humphrey", "Janet",
        "Frank", "Bob", "Cooper", "Dale", "John", "Norris"};
    /**
     * Starting scores for table 1, high to low; the tenth entry is zero, the same score
     * renamePlayer gives the row the player takes over.
     */
    private static final int[] defaultScoresOne = {3000000, 2600000, 2300000, 2000000,
        1600000, 1300000, 1000000, 600000, 400000, 0};
    private static final int[] defaultScoresTwo = {3000000, 2750000, 2450000, 2000000,
        1750000, 1450000, 1000000, 750000, 350000, 0};
    private static final int[] defaultScoresThree = {3000000, 2650000, 2250000, 2000000,
        1650000, 1250000, 1000000, 650000, 250000, 0};

    /**
     * Cursor into the save string being parsed; readToken moves it past each comma, and readTable
     * and loadGrid reset it to 0 before each string.
     */
    private int readOffset;

    private Font font;
    private Sprite tileImage;

    private ObjectList nameListOne;
    private ObjectList scoreListOne;
    private ObjectList nameListTwo;
    private ObjectList scoreListTwo;
    private ObjectList nameListThree;
    private ObjectList scoreListThree;
    /**
     * Combined ranking for tab 0, replaced by rebuildRanking each time tab 0 is shown and returned
     * by the default branches of getNameList and getScoreList.
     */
    private ObjectList rankedNames;
    private ObjectList rankedScores;

    /**
     * Best result per track and race type, three slots for each of 15 tracks; getScore shows the
     * index.
     */
    private int[] grid;

    private String playerName;
    private ListView menu;
    private int selectedTab;
    /**
     * Row of the player in the tab last shown, which paint uses to place the highlight fill.
     */
    private int playerIndex;
    /**
     * Static defaults that loadResources overwrites with the header height and the tile height.
     */
    private static int barTop = 44;
    private static int barHeight = 27;
    /**
     * Left edge of the first of the four tab markers, shared by the marker drawing and
     * selectTabAt.
     */
    private int indicatorX;
    private Sprite indicatorSprite;

    private static HighScores instance;

    /**
     * Rebuilds the menu as ten rows for the given tab (0 combined, 1 to 3 the tables), scrolls
     * until the player's row is in view and colours its cells. Tab 0 is ranked first because its
     * lists are rebuilt on every call.
     */
    public final void showTab(int tabIndex) {
        if (tabIndex == 0) {
            rebuildRanking();
        }
        selectedTab = tabIndex;

        // The player's row must exist in the chosen list, since the recolouring below and the
        // highlight in paint index rows with it. For tab 0, rebuildRanking moves a lower-ranked
        // player into row 9, so the name stays within the ten rows.
        ObjectList nameList = getNameList(tabIndex);
        ObjectList scoreList = getScoreList(tabIndex);

        // Find current player row
        playerIndex = nameList.indexOf(playerName, 0);

        int tableWidth = menu.getWidth();
        menu.setColors(-1, -1);
        Row[] rows = new Row[10];
        // Each row holds an empty rank cell, the name, the score and an empty pad cell; cells 1
        // and 2 are the ones recoloured for the player below.
        for (int i = 0; i < 10; i++) {
            TextCell cellRank = new TextCell("", 1, font, null, 10);
            cellRank.setAlignment(1);
            TextCell cellName = new TextCell(nameList.get(i).toString(), 1, font, null, 40);
            cellName.setAlignment(6);
            TextCell cellScore = new TextCell(
                ((Integer)scoreList.get(i)).toString(), 1, font, null, 40);
            cellScore.setAlignment(10);
            TextCell cellPad = new TextCell("", 1, font, null, 10);
            cellPad.setAlignment(1);

            rows[i] = new Row(
                tableWidth, new Cell[]{cellRank, cellName, cellScore, cellPad});
        }
        menu.setRows(rows, 3);
        menu.setLooping(false);
        ListView.separatorColor = 0xff808080;
        menu.setFooter(null);

        // The table starts under the tab bar and the banner strip that paint draws. Its height
        // runs to a bottom edge taken from panelY and a sprite bounds entry, less a 10-pixel
        // margin.
        int tableY = barTop + barHeight +
            GameEngine.bannerSprite.getHeight();
        int tableHeight = GameEngine.panelY + GameEngine.spriteBounds[41][1] - tableY - 10;
        // The x of 7 pairs with the menu width of screen width minus 14 set in the constructor,
        // leaving 7 pixels on each side.
        menu.setPosition(7, tableY);
        menu.setSize(tableWidth, tableHeight);
        menu.setLayout(2);

        // Auto-scroll to player row
        int rowGap = 5;
        // The target is the bottom of the player's row minus the visible height, with 5 pixels
        // between rows. Example: rows 20 high, the player at index 6 and a menu 100 high give
        // 25*7-5-100 = 70, so scrolling goes on until the scroll distance reaches 70. A target of
        // zero or less means no scrolling.
        int firstRowHeight = menu.getRow(0).getHeight();
        int targetOffset = (firstRowHeight + rowGap) * (playerIndex + 1) -
            rowGap - menu.getHeight();
        while (Bootstrap.abs(menu.getScrollY()) < targetOffset) {
            menu.scrollDown();
            menu.setPosition(menu.getX(), menu.getY());
        }

        // Only the player's row gets black text, which paint draws over a light fill behind that
        // row.
        TextCell nameCell = ((TextCell) menu.getRow(playerIndex).getCell(1));
        TextCell scoreCell = ((TextCell) menu.getRow(playerIndex).getCell(2));
        // Highlight player row text
        nameCell.setColors(0xff000000, 1);
        nameCell.setColors(0xff000000, 2);
        scoreCell.setColors(0xff000000, 1);
    }

    /**
     * Draws a horizontal line of square tiles at a given Y position.
     */
    private static void drawTileLine(Graphics g, Sprite tile, int tileY) {
        // Steps by the tile width from x 0 until the screen width is covered, so the last tile may
        // run past the right edge.
        int tileSize = tile.getWidth();
        for (int x = 0; x < GameEngine.width; x += tileSize) {
            tile.setPosition(x, tileY);
            tile.paint(g);
        }
    }

    public final void paint(Graphics g) {
        // Draw header
        GameEngine.drawBackdrop(g);
        g.getFont().getHeight();

        g.setColor(0xffffffff);

        // Draw decorative tile stripe for the tab area
        drawTileLine(g, tileImage, barTop);

        g.setColor(0xff000000);

        // Black lines one pixel above and one pixel below the bar frame the tile stripe.
        g.drawLine(0, barTop - 1, GameEngine.width, barTop - 1);
        g.drawLine(0, barTop + barHeight + 1, GameEngine.width,
            barTop + barHeight + 1);

        // Draw tab arrows (left and right)
        int arrowY = barTop + (barHeight - GameEngine.arrowSprite.getHeight()) / 2;
        // Both arrows are centred vertically in the bar. The right one is drawn untransformed, 5
        // pixels from the right edge as measured by arrowSpriteAlt's width. The left one uses
        // transform 2, Sprite.TRANS_MIRROR, to flip the same image, 5 pixels from the left edge.
        GameEngine.arrowSprite.setTransform(0);
        GameEngine.arrowSprite.setPosition(
            GameEngine.width - GameEngine.arrowSpriteAlt.getWidth() - 5, arrowY);
        GameEngine.arrowSprite.paint(g);
        GameEngine.arrowSprite.setTransform(2);
        GameEngine.arrowSprite.setPosition(5, arrowY);
        GameEngine.arrowSprite.paint(g);

        // Draw 4 tab indicator markers
        int markerY = barTop + (barHeight - indicatorSprite.getHeight()) / 2;
        // The markers use frames 11 down to 8 and are spaced by the marker width plus 4 pixels,
        // starting at indicatorX.
        for (int i = 0; i < 4; i++) {
            indicatorSprite.setFrame(11 - i);
            indicatorSprite.setPosition(
                (indicatorX + i * (indicatorSprite.getWidth() + 4)), markerY);
            indicatorSprite.paint(g);
        }

        // Draw tile background for tab zone
        int tilesNeeded = GameEngine.width / GameEngine.bannerSprite.getWidth() + 1;
        // One tile more than the width divides into covers any remainder. Each tile sits right
        // below the bar, which also leaves bannerSprite at the Y the label uses.
        for (int i = 0; i < tilesNeeded; i++) {
            GameEngine.bannerSprite.setPosition(i * GameEngine.bannerSprite.getWidth(), barTop + barHeight);
            GameEngine.bannerSprite.paint(g);
        }

        // Draw selected tab label
        g.setColor(0xffb8f4ff);
        String tabLabel;
        // Any value other than 1 to 3, tab 0 included, falls to the default label.
        switch (selectedTab) {
            case 1:
                tabLabel = GameEngine.texts[131];
                break;
            case 2:
                tabLabel = GameEngine.texts[132];
                break;
            case 3:
                tabLabel = GameEngine.texts[130];
                break;
            default:
                tabLabel = GameEngine.texts[92];
                break;
        }
        // Uses bannerSprite's Y as set by the tile loop above, which places it at barTop +
        // barHeight. Moving this before that loop would read a stale position.
        int labelY = GameEngine.bannerSprite.getY() +
            (GameEngine.bannerSprite.getHeight() - font.getHeight()) / 2;
        g.drawString(tabLabel, GameEngine.centerX, labelY,
            Graphics.HCENTER | Graphics.TOP);

        // Draw highlight box around selected tab marker
        int markerStartX = GameEngine.centerX - (4 * indicatorSprite.getWidth() + 12) / 2;
        // The start recomputed above matches indicatorX from loadResources, so the box lands on
        // marker selectedTab. With markers 16 wide, tab 2 puts it 2*20 = 40 pixels right of the
        // first marker.
        int markerCY = barTop + (barHeight - indicatorSprite.getHeight()) / 2;
        g.setColor(0xffb8f4ff);
        g.drawRect(markerStartX + selectedTab *
            (indicatorSprite.getWidth() + 4), markerCY,
            indicatorSprite.getWidth() - 1, indicatorSprite.getHeight() - 1);

        // Draw score table
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        // The clip is narrowed to the menu's rectangle so the fill and the scrolled rows stay out
        // of the bar, then it is restored at the end.
        g.setClip(0, menu.getY(), GameEngine.width, menu.getHeight());
        g.setColor(0xffb8f4ff);
        Row highlightRow = menu.getRow(playerIndex);
        // The menu's scroll offset is added to the row's Y so the fill follows the row. It is
        // drawn before menu.paint so the row's text lands on top.
        g.fillRect(highlightRow.getX(), highlightRow.getY() + menu.getScrollY(),
            highlightRow.getWidth(), highlightRow.getHeight());
        menu.paint(g);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public final int getScore(int trackIndex, int raceType) {
        // The grid keeps three slots per track, one for each race type 4 to 6, so raceType must be
        // 4..6 and trackIndex 0..14 to stay inside the 45 entries. Example: trackIndex 2 with
        // raceType 5 reads slot 2*3+5-4 = 7.
        return grid[trackIndex * 3 + raceType - 4];
    }

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static HighScores getInstance() {
        if (instance == null) {
            instance = new HighScores();
        }
        return instance;
    }

    /**
     * Re-sorts the player's row in each of the three tables.
     */
    private void rankAll() {
        insertScore(1);
        insertScore(2);
        insertScore(3);
    }

    /**
     * Takes the player's row out and puts it back at the first index whose score is at or below
     * the player's, so the list stays high to low with the player above equal scores. Example:
     * remaining scores 900, 500, 500, 100 and a player score of 500 put the player at index 1. The
     * player's name must be present in the table.
     */
    private void insertScore(int table) {
        // Select tables based on track
        ObjectList nameList;
        ObjectList scoreList;
        switch (table) {
            case 1:
                nameList = nameListOne;
                scoreList = scoreListOne;
                break;
            case 2:
                nameList = nameListTwo;
                scoreList = scoreListTwo;
                break;
            case 3:
                nameList = nameListThree;
                scoreList = scoreListThree;
                break;
            default:
                nameList = nameListOne;
                scoreList = scoreListOne;
        }
        int playerIndex = nameList.indexOf(playerName, 0);
        int score = ((Integer)scoreList.get(playerIndex)).intValue();
        scoreList.removeAt(playerIndex);
        nameList.removeAt(playerIndex);
        // newPos starts past the end and stays there only if every remaining score is higher, in
        // which case the row is appended.
        int newPos = scoreList.size;
        for (int i = scoreList.size - 1; i >= 0; i--) {
            if (((Integer)scoreList.get(i)).intValue() <= score) {
                newPos = i;
            }
        }
        if (newPos < scoreList.size) {
            scoreList.insertAt(new Integer(score), newPos);
            nameList.insertAt(playerName, newPos);
        } else {
            // Player is last place
            scoreList.add(new Integer(score));
            nameList.add(playerName);
        }
    }

    /**
     * Only a result that beats the stored one for this track and race type counts. Just the gain is
     * added to the player's table total: stored 1000, new 1500 adds 500.
     */
    public final void setScore(int trackIndex, int raceType, int score) {
        // Map race type 4/5/6 to table 1/2/3
        int table = 0;
        // Race types 4, 5 and 6 map to tables 1, 2 and 3, and table stays 0 for any other type.
        switch (raceType) {
            case 4:
                table = 1;
                break;
            case 5:
                table = 2;
                break;
            case 6:
                table = 3;
                break;
        }
        // The table is chosen by race type; trackIndex only selects the grid slot.
        int oldScore = getScore(trackIndex, raceType);
        // A result equal to or below the stored best changes nothing.
        if (score > oldScore) {
            grid[trackIndex * 3 + raceType - 4] = score;
            ObjectList nameList = getNameList(table);
            ObjectList scoreList = getScoreList(table);
            int playerRow = nameList.indexOf(playerName, 0);
            int oldTotal = ((Integer)scoreList.get(playerRow)).intValue();
            int newTotal = oldTotal + (score - oldScore);
            scoreList.setAt(new Integer(newTotal), playerRow);
            // The total only rises here, so insertScore either moves the row up or leaves it in
            // place.
            insertScore(table);
        }
    }

    /**
     * Sets the player's score to zero in all three tables, clears the grid and re-sorts, which
     * puts the player below every row with a higher score and above other zeros.
     */
    public final void initPlayer() {
        // Find this player in track table 1
        int playerRow = nameListOne.indexOf(playerName, 0);
        scoreListOne.setAt(new Integer(0), playerRow);
        int tableTwoRow = nameListTwo.find(playerName);
        scoreListTwo.setAt(new Integer(0), tableTwoRow);

        playerRow = nameListThree.find(playerName);
        scoreListThree.setAt(new Integer(0), playerRow);

        grid = new int[45];
        rankAll();
    }

    /**
     * Returns the first stock name not already in the list, so a clashing row gets a distinct
     * name. The first stock name is returned only when every stock name is taken.
     */
    private static String findFreeName(ObjectList nameList) {
        String defaultName = playerNames[0];
        for (int i = 0; i < playerNames.length; i++) {
            String stockName = playerNames[i];
            if (nameList.indexOf(stockName, 0) == -1) {
                defaultName = playerNames[i];
                break;
            }
        }
        return defaultName;
    }

    /**
     * Puts the new name into each table. If the player's name is missing from a table, or
     * copyScores is false, the last of the ten rows is replaced by the new name with score 0. With
     * copyScores true, the player's existing row is renamed and keeps its score. A null playerName
     * skips the tables and only stores the name.
     */
    public final void renamePlayer(String newName, boolean copyScores) {
        ObjectList[] nameLists = {nameListOne, nameListTwo, nameListThree};
        ObjectList[] scoreLists = {scoreListOne, scoreListTwo, scoreListThree};
        if (playerName != null) {
            for (int i = 0; i < nameLists.length; i++) {
                ObjectList nameList = nameLists[i];
                int playerRow = nameList.indexOf(playerName, 0);
                if (playerRow == -1) {
                    // Removing index 9 and appending puts the new name back at index 9 in a
                    // ten-row list, so the score set at 9 belongs to it.
                    nameList.removeAt(9);
                    nameList.add(newName);
                    scoreLists[i].setAt(new Integer(0), 9);
                } else {
                    // Another row already holding the new name is first renamed to a free stock
                    // name, so name lookups reach only the player's row.
                    int takenRow = nameList.find(newName);
                    if (takenRow != -1) {
                        nameList.setAt(findFreeName(nameList), takenRow);
                    }
                    if (copyScores) {
                        nameList.setAt(newName, playerRow);
                    } else {
                        nameList.removeAt(9);
                        nameList.add(newName);
                        scoreLists[i].setAt(new Integer(0), 9);
                    }
                }
            }
        }
        playerName = newName;
    }

    public final void setFont(Font font) {
        this.font = font;
    }

    /**
     * Creates empty lists that stay empty until resetDefaults or load fills them. The menu is 14
     * pixels narrower than the screen.
     */
    public HighScores() {
        nameListOne = new ObjectList();
        scoreListOne = new ObjectList();
        nameListTwo = new ObjectList();
        scoreListTwo = new ObjectList();
        nameListThree = new ObjectList();
        scoreListThree = new ObjectList();

        menu = new ListView(GameEngine.width - 14, 150, 151);
    }

    private void resetTables() {
        nameListOne.clear();
        nameListTwo.clear();
        nameListThree.clear();
        scoreListOne.clear();
        scoreListTwo.clear();
        scoreListThree.clear();
        // The grid is allocated afresh here, which loadGrid relies on when it writes into it right
        // after.
        grid = new int[45];
    }

    /**
     * Setting playerName before renamePlayer makes the rename take its non-null path, where a name
     * missing from a table takes that table's tenth row with score 0.
     */
    public final void resetDefaults() {
        resetTables();
        for (int i = 0; i < 10; i++) {
            nameListOne.add(playerNames[i]);
            scoreListOne.add(new Integer(defaultScoresOne[i]));
            nameListTwo.add(playerNames[i]);
            scoreListTwo.add(new Integer(defaultScoresTwo[i]));
            nameListThree.add(playerNames[i]);
            scoreListThree.add(new Integer(defaultScoresThree[i]));
        }
        for (int i = 0; i < 15; i++) {
            grid[i * 3] = 0;
            grid[i * 3 + 1] = 0;
            grid[i * 3 + 2] = 0;
        }
        playerName = emptyName();
        renamePlayer(emptyName(), false);
    }

    /**
     * Writes tables three, two and one under keys 2, 3 and 4 and the grid under key 5, reporting
     * progress after each; load reads the keys in the same order.
     */
    public final void save(com.lannolor.agave.SaveStore store) {
        saveTableThree(store);
        GameEngine.addProgress(2);
        saveTableTwo(store);
        GameEngine.addProgress(2);
        saveTableOne(store);
        GameEngine.addProgress(2);
        saveGrid(store);
        GameEngine.addProgress(2);
    }

    public final void saveTableThree(com.lannolor.agave.SaveStore store) {
        writeTable(nameListThree, scoreListThree, store, 2);
    }

    public final void saveTableTwo(com.lannolor.agave.SaveStore store) {
        writeTable(nameListTwo, scoreListTwo, store, 3);
    }

    public final void saveTableOne(com.lannolor.agave.SaveStore store) {
        writeTable(nameListOne, scoreListOne, store, 4);
    }

    /**
     * Writes the 45 slots as integers, each followed by a comma, trailing one included, which
     * readToken needs to find the end of the last value.
     */
    public final void saveGrid(com.lannolor.agave.SaveStore store) {
        StringBuffer sb = new StringBuffer();
        String comma = ",";
        for (int i = 0; i < 15; i++) {
            sb.append(grid[i * 3]).append(comma);
            sb.append(grid[i * 3 + 1]).append(comma);
            sb.append(grid[i * 3 + 2]).append(comma);
        }
        store.put(sb.toString(), 5);
    }

    /**
     * Writes ten name and score pairs, each value followed by a comma, for example "A,500,B,0,"
     * for two rows. Both lists must hold at least ten entries.
     */
    private static void writeTable(ObjectList nameList, ObjectList scoreList,
        com.lannolor.agave.SaveStore store, int key) {
        StringBuffer sb = new StringBuffer();
        String comma = ",";
        for (int i = 0; i < 10; i++) {
            sb.append(nameList.get(i)).append(comma);
            sb.append(scoreList.get(i)).append(comma);
        }
        store.put(sb.toString(), key);
    }

    /**
     * Collects each distinct name from the three tables, sums its scores over the tables it
     * appears in, and inserts it after all strictly higher totals, so an equal total goes above
     * names added earlier. Example: totals of 700, 400 and 700 in that order end as 700 (third),
     * 700 (first), 400.
     */
    private void rebuildRanking() {
        ObjectList uniqueNames = new ObjectList();
        ObjectList[] nameLists = {nameListOne, nameListTwo, nameListThree};
        ObjectList[] scoreLists = {scoreListOne, scoreListTwo, scoreListThree};
        rankedNames = new ObjectList();
        rankedScores = new ObjectList();
        for (int i = 0; i < nameLists.length; i++) {
            ObjectList nameList = nameLists[i];
            for (int j = 0; j < nameList.size; j++) {
                String name = nameList.get(j).toString();
                if (uniqueNames.indexOf(name, 0) == -1) {
                    uniqueNames.add(name);
                }
            }
        }
        for (int i = 0; i < uniqueNames.size; i++) {
            int totalScore = 0;
            String name = uniqueNames.get(i).toString();
            for (int j = 0; j < nameLists.length; j++) {
                ObjectList nameList = nameLists[j];
                int index = nameList.indexOf(name, 0);
                if (index != -1) {
                    totalScore += ((Integer)scoreLists[j]
                        .get(index)).intValue();
                }
            }
            int insertPos = 0;
            for (int j = 0; j < rankedScores.size; j++) {
                if (((Integer)rankedScores
                    .get(j)).intValue() > totalScore) {
                    insertPos++;
                }
            }
            rankedScores.insertAt(new Integer(totalScore), insertPos);
            rankedNames.insertAt(name, insertPos);
        }
        // If the player ranks eleventh or lower, their entry overwrites row 9 before the cut to
        // ten, so the player stays on tab 0.
        int currentPos = rankedNames.find(playerName);
        if (currentPos >= 10) {
            rankedNames.setAt(rankedNames.get(currentPos), 9);
            rankedScores.setAt(rankedScores.get(currentPos), 9);
        }
        rankedScores.truncate(10);
        rankedNames.truncate(10);
    }

    public static String emptyName() {
    	return "";
    }

    /**
     * Parses the next token, and a non-numeric token makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int readInt(String raw) {
        return Integer.parseInt(readToken(raw));
    }

    private ObjectList getNameList(int table) {
        ObjectList nameList;
        switch (table) {
            case 1:
                nameList = nameListOne;
                break;
            case 2:
                nameList = nameListTwo;
                break;
            case 3:
                nameList = nameListThree;
                break;
            default:
                nameList = rankedNames;
                break;
        }
        return nameList;
    }

    private ObjectList getScoreList(int table) {
        ObjectList scoreList;
        switch (table) {
            case 1:
                scoreList = scoreListOne;
                break;
            case 2:
                scoreList = scoreListTwo;
                break;
            case 3:
                scoreList = scoreListThree;
                break;
            default:
                scoreList = rankedScores;
                break;
        }
        return scoreList;
    }

    /**
     * Returns the text from readOffset up to the next comma and moves readOffset past that comma.
     * Example: on "A,500," the first call returns "A" and sets readOffset to 2, and the next
     * returns "500" and sets it to 6.
     */
    private String readToken(String raw) {
        int commaIndex = raw.indexOf(",", readOffset);
        String token = raw.substring(readOffset, commaIndex);
        readOffset = commaIndex + 1;
        return token;
    }

    /**
     * Sums the player's row from each of the three tables.
     */
    public final int getTotalScore() {
        int idx = nameListOne.indexOf(playerName, 0);
        int total = ((Integer)scoreListOne.get(idx)).intValue();
        idx = nameListTwo.indexOf(playerName, 0);
        total += ((Integer)scoreListTwo.get(idx)).intValue();
        idx = nameListThree.indexOf(playerName, 0);
        total += ((Integer)scoreListThree.get(idx)).intValue();
        return total;
    }

    /**
     * Clears every list first, because readTable appends, and allocates a fresh grid for loadGrid.
     */
    public final void load(com.lannolor.agave.SaveStore store) {
        resetTables();
        readTable(nameListThree, scoreListThree, store, 2);
        readTable(nameListTwo, scoreListTwo, store, 3);
        readTable(nameListOne, scoreListOne, store, 4);
        loadGrid(store);
    }

    /**
     * Reads ten name-then-score pairs from the string under key, in the order writeTable wrote
     * them.
     */
    private void readTable(ObjectList nameList, ObjectList scoreList,
        com.lannolor.agave.SaveStore store, int key) {
        readOffset = 0;
        String raw = store.getString(key);
        for (int i = 0; i < 10; i++) {
            nameList.add(readToken(raw));
            scoreList.add(new Integer(readInt(raw)));
        }
    }

    /**
     * Reads 45 integers in the order saveGrid wrote them, into the grid that resetTables
     * allocated.
     */
    private void loadGrid(com.lannolor.agave.SaveStore store) {
        readOffset = 0;
        String raw = store.getString(5);
        for (int i = 0; i < 15; i++) {
            grid[i * 3] = readInt(raw);
            grid[i * 3 + 1] = readInt(raw);
            grid[i * 3 + 2] = readInt(raw);
        }
    }

    /**
     * Drops the two sprites; loadResources must run again before paint or touch input reads them.
     */
    public final void unload() {
        tileImage = null;
        indicatorSprite = null;
    }

    public final void loadResources() {
        tileImage = GameEngine.loadSprite(126);
        indicatorSprite = GameEngine.loadSprite(77);
        // Centres four markers and three 4-pixel gaps on centerX; paint computes the same start
        // for its highlight box.
        indicatorX = GameEngine.centerX -
            (indicatorSprite.getWidth() * 4 + 12) / 2;
        // The static defaults for barTop and barHeight apply only until resources load. From here
        // they follow the header row and the tile height.
        barTop = GameEngine.headerHeight + 1;
        barHeight = tileImage.getHeight();
    }

    /**
     * A point inside the bar and across the four marker slots picks tab (x - indicatorX) / (marker
     * width + 4), with the gap after each marker counting toward that marker. Example: markers 16
     * wide and x at 45 past indicatorX give tab 2.
     */
    private void selectTabAt(int x, int y) {
        if (y >= barTop && y <= barTop + barHeight) {
            if (x >= indicatorX &&
                x < indicatorX + 4 * (indicatorSprite.getWidth() + 4)) {
                int newTab = (x - indicatorX) /
                    (indicatorSprite.getWidth() + 4);
                if (newTab != selectedTab) {
                    showTab(newTab);
                }
            }
        }
    }

    /**
     * After the marker check, a press in the bar within four arrow widths of the left edge acts as
     * key 88, the previous tab, and one within four arrow widths of the right edge as key 86, the
     * next tab; other presses go to the menu.
     */
    public final void pointerPressed(int x, int y) {
        selectTabAt(x, y);
        if (x > 0 && x <= GameEngine.arrowSprite.getWidth() << 2 &&
            y >= barTop && y <= barTop + barHeight) {
            keyPressed(88, 0);
            return;
        }
        if (x > GameEngine.width - (GameEngine.arrowSprite.getWidth() << 2) &&
            x < GameEngine.width && y >= barTop && y <= barTop + barHeight) {
            keyPressed(86, 0);
            return;
        }
        menu.pointerPressed(x, y);
    }

    public final void pointerDragged(int x, int y) {
        selectTabAt(x, y);
        menu.pointerDragged(x, y);
    }

    /**
     * Only action 0 is handled. The key goes to the menu first, then '2' and '8' send codes 85 and
     * 87 to it, while '4' or 88 and '6' or 86 step the tab back or forward with wrap: adding 3 mod
     * 4 takes tab 0 to 3, and adding 1 takes tab 3 to 0.
     */
    public final void keyPressed(int keyCode, int action) {
        switch (action) {
            case 0:
                menu.handleKey(keyCode);
                switch (keyCode) {
                    case '2':
                        menu.handleKey(85);
                        break;
                    case '4':
                    case 88:
                        selectedTab = (selectedTab + 3) % 4;
                        showTab(selectedTab);
                        break;
                    case '6':
                    case 86:
                        selectedTab = (selectedTab + 1) % 4;
                        showTab(selectedTab);
                        break;
                    case '8':
                        menu.handleKey(87);
                        break;
                }
                break;
        }
    }

    /**
     * Applies the menu's current position again and updates its layout.
     */
    public final void refresh() {
        menu.setPosition(menu.getX(), menu.getY());
        menu.updateLayout();
    }
}
