/*
 * Keeps three ten-entry high-score tables of driver names and scores, plus a combined table, and
 * draws them as a tabbed list. resetScores or load fill the tables, and setPlayerName puts the
 * player into slot 9 of each table. recordStat raises the player's category score by the amount a
 * per-level best improves, then insertScore re-sorts that table. showTab builds the list rows for
 * a tab, rebuilding the combined totals for tab 0, and paint draws the tab bar, banner title and
 * list with the player's row highlighted. save and load write and parse each table as
 * comma-terminated text in store slots 2 to 5, sharing parsePos as the read cursor.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;
import com.lannolor.agave.SaveStore;

import unnamed.Cell;
import unnamed.ListView;
import unnamed.ObjectList;
import unnamed.Row;
import unnamed.TextCell;

/**
 * Used through the instance from getInstance; loadSprites must run before paint or pointer
 * handling, since both read the sprites and the tabsX value it sets.
 */
public final class HighScoreScreen {
  private ObjectList namesB;
  private ObjectList namesC;
  /**
   * Combined table, null until buildCombined runs; only tab 0 reads it.
   */
  private ObjectList namesAll;
  private ObjectList scoreListB;
  private ObjectList scoreListC;
  private ObjectList scoreListAll;
  /**
   * Each name list runs parallel to its score list, so the same index gives a driver and that
   * driver's score.
   */
  private ObjectList namesA = new ObjectList();
  private ObjectList scoreListA = new ObjectList();

  private static HighScoreScreen instance;

  private final String[] driverNames = { "Big Boss", "Kovalsky", "Diane",
      "Humphrey", "Janet", "Frank", "Bob", "Cooper", "Dale", "John" };

  /**
   * Seed scores for the three categories in descending order, paired by index with driverNames.
   */
  private final int[] scoresA = { 3000000, 2600000, 2300000, 2000000, 1600000,
      1300000, 1000000, 600000, 400000, 0 };
  private final int[] scoresB = { 3000000, 2750000, 2450000, 2000000, 1750000,
      1450000, 1000000, 750000, 350000, 0 };
  private final int[] scoresC = { 3000000, 2650000, 2250000, 2000000, 1650000,
      1250000, 1000000, 650000, 250000, 0 };

  /**
   * Read cursor into the string nextToken is parsing; it is reset to 0 before each stored slot is
   * read.
   */
  private int parsePos;

  /**
   * Best value per level and stat type, three per level at index level*3 + type - 4, 45 entries
   * for 15 levels.
   */
  private int[] levelStats;

  private int selectedTab;
  /**
   * Row of the player in the tab last shown; paint fills this row's background.
   */
  private int playerRow;

  private Sprite tileSprite;
  private Sprite tabIcon;
  private ListView menu;

  private Font font;

  /**
   * Defaults only; loadSprites replaces them from the header height and the tile sprite height.
   */
  private static int barTop = 44;
  private static int barHeight = 27;

  /**
   * Left x of the first tab icon, set in loadSprites so four icons plus three 4-pixel gaps are
   * centred.
   */
  private int tabsX;

  public HighScoreScreen() {
    this.namesB = new ObjectList();
    this.scoreListB = new ObjectList();
    this.namesC = new ObjectList();
    this.scoreListC = new ObjectList();

    // The list is 10 pixels narrower than the screen.
    this.menu = new ListView(Engine.width - 2 * 5, 150, 149);
  }

  /**
   * Fills the list with the ten rows of a tab (0 combined, 1 to 3 the categories), scrolls to the
   * player's row and marks it in black. The row is found by the player's name, so the player is
   * expected in that table.
   */
  public final void showTab(int tab) {
    // Tab 0 reads namesAll, so the combined table is rebuilt from the current category scores.
    if (tab == 0)
      buildCombined();

    this.selectedTab = tab;

    Row[] listOfRows = new Row[10];

    if (tab == 0)
      buildCombined();
    ObjectList names = getNames(tab);
    ObjectList scores = getScores(tab);

    int row = names.indexOf(this.playerName, 0);
    playerRow = row;

    int rowWidth = this.menu.getWidth();
    this.menu.setColors(-1, -1);
    // Each row has an empty cell on each side around the name and score cells; cells 1 and 2 are
    // read back below to colour the player's row.
    for (int i = 0; i < 10; i++) {
      TextCell txtPadLeft = new TextCell("", 1, this.font, null, 10);
      txtPadLeft.setAlignment(1);

      TextCell txtName = new TextCell(names.get(i).toString(), 1, this.font, null, 40);
      txtName.setAlignment(4);

      TextCell txtScore = new TextCell(((Integer) scores.get(i)).toString(), 1, this.font, null,
          40);
      txtScore.setAlignment(8);

      TextCell txtPadRight = new TextCell("", 1, this.font, null, 10);
      txtPadRight.setAlignment(1);

      listOfRows[i] = new Row(rowWidth, new Cell[] {
          txtPadLeft, txtName, txtScore, txtPadRight });
    }
    this.menu.setRows(listOfRows, 3);
    this.menu.setLooping(false);

    // separatorColor is static, so this gray applies to every ListView drawn afterwards.
    ListView.separatorColor = 0xFF808080;
    this.menu.setLayout(16);
    this.menu.setFooter(null);

    // The list starts below the tab bar and banner; its height runs to 10 pixels above panelY +
    // 414.
    int y = barTop + barHeight + GameEngine.bannerSprite.getHeight();
    int h = GameEngine.panelY + 414 - y - 10;

    this.menu.setPosition(0, y);
    this.menu.setSize(rowWidth, h);

    int rowHeight = this.menu.getRow(0).getHeight();
    // Example: a 30-pixel row becomes 35; for player row 9 and a 250-pixel list the loop below
    // scrolls until |scrollY| exceeds 315 - 250 = 65, while for row 0 the bound is negative and
    // nothing scrolls.
    rowHeight += 5;

    // scroll until the player's row is visible
    while (Math.abs(this.menu.getScrollY()) <= rowHeight * row
        - this.menu.getHeight()) {
      this.menu.scrollDown();
    }

    // Cell 1 is the name and cell 2 the score; they are set to black so they show on the light
    // fill paint puts behind this row.
    TextCell nameText = (TextCell) this.menu.getRow(row).getCell(1);
    TextCell scoreText = (TextCell) this.menu.getRow(row).getCell(2);
    nameText.setColors(0xFF000000, 1);
    nameText.setColors(0xFF000000, 2);
    scoreText.setColors(0xFF000000, 1);
  }

  /**
   * Draws back to front: backdrop, tiled bar with black edge lines, arrows, tab icons, banner and
   * title, the selected-tab frame, then the list clipped to its own area.
   */
  public final void paint(Graphics g) {
    GameEngine.drawBackdrop(g);

    g.getFont().getHeight();

    g.setColor(0xFFFFFFFF);

    for (int tx = 0; tx < Engine.width; tx += tileSprite.getWidth()) {
      tileSprite.setPosition(tx, barTop);
      tileSprite.paint(g);
    }

    g.setColor(0xFF000000);

    g.drawLine(0, barTop - 1, Engine.width, barTop - 1);
    g.drawLine(0, barTop + barHeight + 1,
        Engine.width,
        barTop + barHeight + 1);

    // Both arrows are centred vertically in the bar; one sprite is drawn unmirrored near the right
    // edge and mirrored 5 pixels from the left.
    int yPos = barTop + (barHeight - GameEngine.arrowSprite.getHeight()) / 2;
    GameEngine.arrowSprite.setTransform(Sprite.TRANS_NONE);
    GameEngine.arrowSprite.setPosition(Engine.width
        - GameEngine.arrowSpriteAlt.getWidth() - 5, yPos);
    GameEngine.arrowSprite.paint(g);
    GameEngine.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
    GameEngine.arrowSprite.setPosition(5, yPos);
    GameEngine.arrowSprite.paint(g);

    int iconTop = barTop + (barHeight - tabIcon.getHeight())
        / 2;

    // The four tab icons use frames 11, 10, 9 and 8 from left to right, each icon width + 4 apart.
    for (int i = 0; i < 4; i++) {
      tabIcon.setFrame(11 - i);
      tabIcon.setPosition(tabsX + i
          * (tabIcon.getWidth() + 4), iconTop);
      tabIcon.paint(g);
    }

    // width / bannerWidth + 1 copies let a partial last tile cover the right edge; width 240 and
    // banner 64 give 4 copies reaching 256.
    for (int i = 0; i < Engine.width
        / GameEngine.bannerSprite.getWidth() + 1; i++) {
      GameEngine.bannerSprite.setPosition(i
          * GameEngine.bannerSprite.getWidth(),
          barTop + barHeight);
      GameEngine.bannerSprite.paint(g);
    }

    g.setColor(0xFFB8F4FF);
    String title;
    // Tab 0 and any other value fall to the default title.
    switch (this.selectedTab) {
    case 1:
      title = Engine.texts[131];
      break;
    case 2:
      title = Engine.texts[132];
      break;
    case 3:
      title = Engine.texts[130];
      break;
    default:
      title = Engine.texts[92];
      break;
    }

    int textY = GameEngine.bannerSprite.getY() + (GameEngine.bannerSprite.getHeight() - this.font.getHeight()) / 2;

    // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the title is centred on centerX.
    g.drawString(title, Engine.centerX, textY, 17);

    // Same centred left edge as tabsX; the outline is offset by selectedTab * (icon width + 4) and
    // drawn one pixel smaller than the icon so it fits on it.
    int tabsLeft = Engine.centerX
        - (4 * tabIcon.getWidth() + 12) / 2;
    int tabTop = barTop
        + (barHeight - tabIcon.getHeight()) / 2;

    g.setColor(0xFFB8F4FF);
    g.drawRect(tabsLeft + this.selectedTab
        * (tabIcon.getWidth() + 4), tabTop,
        tabIcon.getWidth() - 1,
        tabIcon.getHeight() - 1);

    // The clip is saved so the highlight and list stay inside the list area, and the previous clip
    // is restored afterwards.
    int oldx = g.getClipX();
    int oldy = g.getClipY();
    int oldw = g.getClipWidth();
    int oldh = g.getClipHeight();
    g.setClip(0, this.menu.getY(),
        Engine.width,
        this.menu.getHeight());
    g.setColor(0xFFB8F4FF);

    // Filled before the list paints, at the row's y shifted by the current scroll, so it sits
    // behind the player's row.
    Row highlightRow = this.menu.getRow(this.playerRow);
    g.fillRect(highlightRow.getX(),
        highlightRow.getY() + this.menu.getScrollY(),
        highlightRow.getWidth(),
        highlightRow.getHeight());

    this.menu.paint(g);
    g.setClip(oldx, oldy, oldw, oldh);
  }

  /**
   * Example: level 2, type 5 gives 2*3 + 5 - 4 = 7. type is expected to be 4, 5 or 6; other values
   * reach a neighbouring level's slot or fall outside the array.
   */
  public final int getStat(int level, int type) {
    return this.levelStats[level * 3 + type - 4];
  }

  public static HighScoreScreen getInstance() {
    if (instance == null)
      instance = new HighScoreScreen();
    return instance;
  }

  /**
   * Re-sorts the player's entry in each of the three category tables.
   */
  private void rebuildScores() {
    insertScore(1);
    insertScore(2);
    insertScore(3);
  }

  /**
   * Removes the player's entry, then the scan from the bottom keeps the lowest index whose score
   * is at most the player's, so the player goes ahead of equal scores. Example: scores 3000000,
   * 2600000, 2300000 and a player score of 2400000 put the player at index 2. If every remaining
   * score is higher, the entry is appended.
   */
  private void insertScore(int category) {
    ObjectList names = null;
    ObjectList scores = null;

    switch (category) {
    case 1:
      names = this.namesA;
      scores = this.scoreListA;
      break;
    case 2:
      names = this.namesB;
      scores = this.scoreListB;
      break;
    case 3:
      names = this.namesC;
      scores = this.scoreListC;
      break;
    default:
      names = this.namesA;
      scores = this.scoreListA;
      break;
    }

    int curPos;
    int oldScoreIndex = names.indexOf(this.playerName, 0);
    int newScoreVal = ((Integer) scores
        .get(oldScoreIndex)).intValue();
    scores.removeAt(oldScoreIndex);
    names.removeAt(oldScoreIndex);

    int highScore;
    curPos = scores.size;
    for (int scan = scores.size - 1; scan >= 0; scan--) {
      highScore = ((Integer) scores.get(scan)).intValue();

      if (highScore <= newScoreVal)
        curPos = scan;
    }

    if (curPos < scores.size) {
      scores.insertAt(new Integer(newScoreVal), curPos);
      names.insertAt(this.playerName, curPos);
    } else {
      scores.add(new Integer(newScoreVal));
      names.add(this.playerName);
    }
  }

  /**
   * Stores value only if it beats the level's current best, then adds the improvement to the
   * player's category score and re-sorts that table. Example: a best of 1000 raised to 1500 adds
   * 500. Types 4, 5 and 6 select categories 1, 2 and 3.
   */
  public final void recordStat(int level, int type, int value) {
    int category;
    switch (type) {
    case 4:
      category = 1;
      break;
    case 5:
      category = 2;
      break;
    case 6:
      category = 3;
      break;
    // Any other type gives category 0, which getNames and getScores map to the combined table.
    default:
      category = 0;
      break;
    }

    int oldScore = getStat(level, type);
    if (value > oldScore) {
      this.levelStats[level * 3 + type - 4] = value;
      ObjectList names = getNames(category);
      ObjectList scores = getScores(category);
      int nameIdx = names.indexOf(this.playerName, 0);

      int scoreToModify = ((Integer) scores
          .get(nameIdx)).intValue();
      int newVal = scoreToModify + (value - oldScore);

      scores.setAt(new Integer(newVal), nameIdx);
      insertScore(category);
    }
  }

  /**
   * Zeros the player's score in all three tables, clears every level best and re-sorts, so the
   * player moves to the first row scoring 0 or less.
   */
  public final void initPlayer() {
    // Clear old scores
    int idx = this.namesA.indexOf(this.playerName, 0);
    this.scoreListA.setAt(new Integer(0), idx);

    idx = this.namesB.find(this.playerName);
    this.scoreListB.setAt(new Integer(0), idx);

    idx = this.namesC.find(this.playerName);
    this.scoreListC.setAt(new Integer(0), idx);

    this.levelStats = new int[45];
    rebuildScores();
  }

  private String playerName;

  /**
   * A name already in table C is taken as present in all three; otherwise index 9 of each name
   * list becomes the player, who keeps that slot's score.
   */
  public final void setPlayerName(String name) {
    this.playerName = name;
    int idx = this.namesC.indexOf(name, 0);
    if (idx == -1) {
      this.namesA.removeAt(9);
      this.namesA.add(this.playerName);
      this.namesB.removeAt(9);
      this.namesB.add(this.playerName);
      this.namesC.removeAt(9);
      this.namesC.add(this.playerName);
    }
  }

  public final void setFont(Font fontObj) {
    this.font = fontObj;
  }

  /**
   * Leaves all six lists empty; resetScores and load refill them to ten entries before anything
   * reads by index.
   */
  private void clearAll() {
    this.namesA.clear();
    this.namesB.clear();
    this.namesC.clear();
    this.scoreListA.clear();
    this.scoreListB.clear();
    this.scoreListC.clear();
    this.levelStats = new int[45];
  }

  /**
   * Restores the seed tables and zero bests; the player becomes the last seeded name, so
   * setPlayerName with that name changes no table.
   */
  public final void resetScores() {
    clearAll();

    for (int scan = 0; scan < 10; scan++) {
      this.namesA.add(this.driverNames[scan]);
      this.scoreListA.add(new Integer(this.scoresA[scan]));
      this.namesB.add(this.driverNames[scan]);
      this.scoreListB.add(new Integer(this.scoresB[scan]));
      this.namesC.add(this.driverNames[scan]);
      this.scoreListC.add(new Integer(this.scoresC[scan]));
    }

    for (int scan = 0; scan < 15; scan++) {
      this.levelStats[scan * 3 + 0] = 0;
      this.levelStats[scan * 3 + 1] = 0;
      this.levelStats[scan * 3 + 2] = 0;
    }

    this.playerName = this.namesA.get(
        this.namesA.size - 1).toString();
  }

  /**
   * Writes C, B and A to slots 2, 3 and 4 and the bests to slot 5, reporting progress after each;
   * load reads the same slots.
   */
  public final void save(SaveStore store) {
    saveCategory3(store);
    Engine.addProgress(2);
    saveCategory2(store);
    Engine.addProgress(2);
    saveCategory1(store);
    Engine.addProgress(2);
    saveStats(store);
    Engine.addProgress(2);
  }

  public final void saveCategory3(SaveStore store) {
    writeCategory(this.namesC, this.scoreListC, store, 2);
  }

  public final void saveCategory2(SaveStore store) {
    writeCategory(this.namesB, this.scoreListB, store, 3);
  }

  public final void saveCategory1(SaveStore store) {
    writeCategory(this.namesA, this.scoreListA, store, 4);
  }

  /**
   * Each of the 45 values is followed by a comma, so the last one also ends in the separator
   * nextToken looks for.
   */
  public final void saveStats(SaveStore store) {
    StringBuffer msg = new StringBuffer();
    String SEP = ",";
    for (int scan = 0; scan < 15; scan++) {
      msg.append(this.levelStats[scan * 3 + 0]).append(SEP);
      msg.append(this.levelStats[scan * 3 + 1]).append(SEP);
      msg.append(this.levelStats[scan * 3 + 2]).append(SEP);
    }
    store.put(msg.toString(), 5);
  }

  /**
   * Writes ten pairs as "name,score," with a trailing comma; each score is appended as its decimal
   * text.
   */
  private static void writeCategory(ObjectList names,
      ObjectList scores, SaveStore store, int slot) {
    StringBuffer msg = new StringBuffer();
    String SEP = ",";
    for (int scan = 0; scan < 10; scan++) {
      msg.append(names.get(scan)).append(
          SEP);
      msg.append(scores.get(scan)).append(
          SEP);
    }
    store.put(msg.toString(), slot);
  }

  /**
   * Each distinct name across the three tables gets the sum of its scores in the tables holding
   * it, inserted after every strictly higher total, so a later name with an equal total goes
   * before earlier ones. Example: 2000000 in A plus 1000000 in C totals 3000000.
   */
  private void buildCombined() {
    ObjectList uniqueNames = new ObjectList();

    ObjectList[] nameLists = new ObjectList[] {
        this.namesA, this.namesB,
        this.namesC };

    ObjectList[] scoreLists = new ObjectList[] {
        this.scoreListA,
        this.scoreListB,
        this.scoreListC };

    this.namesAll = new ObjectList();
    this.scoreListAll = new ObjectList();

    ObjectList list;
    String name;
    int index;

    // First pass collects each name once, in the order met across A, B and C.
    for (int pos = 0; pos < nameLists.length; pos++) {
      list = nameLists[pos];
      for (int i = 0; i < list.size; i++) {
        name = list.get(i).toString();
        if (uniqueNames.indexOf(name, 0) == -1)
          uniqueNames.add(name);
      }
    }

    int loc;

    ObjectList categoryNames;

    for (int pos = 0; pos < uniqueNames.size; pos++) {
      String driverName = uniqueNames.get(pos).toString();

      int total = 0;

      for (int i = 0; i < nameLists.length; i++) {
        categoryNames = nameLists[i];

        if ((index = categoryNames.indexOf(driverName, 0)) != -1)
          total += ((Integer) scoreLists[i]
              .get(index))
              .intValue();
      }

      loc = 0;
      for (int i = 0; i < this.scoreListAll.size; i++)
        if (((Integer) this.scoreListAll.get(i))
            .intValue() > total)
          loc++;

      this.scoreListAll.insertAt(new Integer(total), loc);
      this.namesAll.insertAt(driverName, loc);

    }

    // keep the player visible in the top ten
    if ((index = this.namesAll.find(this.playerName)) >= 10) {
      // The player's entry overwrites index 9, dropping the driver there before the list is cut to
      // ten.
      this.namesAll.setAt(this.namesAll.get(index), 9);
      this.scoreListAll.setAt(this.scoreListAll.get(index), 9);
    }

    this.scoreListAll.truncate(10);
    this.namesAll.truncate(10);
  }

  /**
   * Parses the next comma-ended token as a decimal int; a non-numeric token throws
   * NumberFormatException.
   */
  private int nextInt(String str) {
    return Integer.parseInt(nextToken(str));
  }

  /**
   * Tabs 1 to 3 map to tables A to C, anything else to the combined table.
   */
  private ObjectList getNames(int tab) {
    ObjectList names = null;
    switch (tab) {
    case 1:
      names = this.namesA;
      break;
    case 2:
      names = this.namesB;
      break;
    case 3:
      names = this.namesC;
      break;
    default:
      names = this.namesAll;
      break;
    }

    return names;
  }

  private ObjectList getScores(int tab) {
    ObjectList scores = null;
    switch (tab) {
    case 1:
      scores = this.scoreListA;
      break;
    case 2:
      scores = this.scoreListB;
      break;
    case 3:
      scores = this.scoreListC;
      break;
    default:
      scores = this.scoreListAll;
      break;
    }

    return scores;
  }

  /**
   * Returns the text from parsePos up to the next comma and moves parsePos past it. Example: with
   * "Bob,600000," and parsePos 0 it returns "Bob" and leaves parsePos at 4.
   */
  private String nextToken(String str) {
    final String SEP = ",";
    int end = str.indexOf(SEP, this.parsePos);
    String token = str.substring(this.parsePos, end);
    this.parsePos = end + 1;
    return token;
  }

  /**
   * Sums the player's score in the three category tables; the player is expected in each.
   */
  public final int getTotalScore() {
    int total = 0;

    int nameIdx = this.namesA.indexOf(this.playerName, 0);
    total += ((Integer) this.scoreListA.get(nameIdx)).intValue();

    nameIdx = this.namesB.indexOf(this.playerName, 0);
    total += ((Integer) this.scoreListB.get(nameIdx)).intValue();

    nameIdx = this.namesC.indexOf(this.playerName, 0);
    total += ((Integer) this.scoreListC.get(nameIdx)).intValue();

    return total;
  }

  /**
   * Reads the tables from the slots save writes; parsePos is reset before the bests because
   * readCategory leaves it at the end of its slot.
   */
  public final void load(SaveStore store) {
    clearAll();
    readCategory(this.namesC, this.scoreListC, store, 2);
    readCategory(this.namesB, this.scoreListB, store, 3);
    readCategory(this.namesA, this.scoreListA, store, 4);

    this.parsePos = 0;

    String data = store.getString(5);
    for (int scan = 0; scan < 15; scan++) {
      this.levelStats[scan * 3 + 0] = nextInt(data);
      this.levelStats[scan * 3 + 1] = nextInt(data);
      this.levelStats[scan * 3 + 2] = nextInt(data);
    }
  }

  /**
   * Each slot is parsed from its start, alternating name and score ten times.
   */
  private void readCategory(ObjectList names,
      ObjectList scores, SaveStore store, int slot) {
    this.parsePos = 0;
    String data = store.getString(slot);
    for (int scan = 0; scan < 10; scan++) {
      names.add(nextToken(data));
      scores.add(new Integer(nextInt(data)));
    }

  }

  /**
   * paint and the tab hit test read these sprites, so loadSprites must run again before either is
   * used.
   */
  public final void unloadSprites() {
    this.tileSprite = null;
    this.tabIcon = null;
  }

  /**
   * barTop, barHeight and tabsX come from these sprites and the header height, so they are
   * refreshed on each load.
   */
  public final void loadSprites() {
    this.tileSprite = GameEngine.loadSprite(124);
    this.tabIcon = GameEngine.loadSprite(83);

    this.tabsX = Engine.centerX
        - (4 * this.tabIcon.getWidth() + 12) / 2;

    barTop = GameEngine.headerHeight + 1;
    barHeight = this.tileSprite.getHeight();
  }

  /**
   * Maps a point in the bar to a tab by dividing its offset from tabsX by the pitch icon width +
   * 4; width 20 and x = tabsX + 50 give tab 2. Only a change of tab rebuilds the list.
   */
  private void handleTabPress(int x, int y) {
    if (y >= barTop && y <= barTop + barHeight) {
      if (x >= this.tabsX
          && x < this
              .tabsX + 4 * (this.tabIcon.getWidth() + 4)) {
        int selected = (x - this.tabsX)
            / (this.tabIcon.getWidth() + 4);
        if (selected != this.selectedTab)
          showTab(selected);
      }
    }
  }

  /**
   * The tab hit test runs first; a press in the arrow zone four arrow widths wide at either end of
   * the bar becomes the key code handleKey uses for previous or next tab, and other presses go to
   * the list.
   */
  public final void pointerPressed(int x, int y) {
    handleTabPress(x, y);

    boolean pressedLeft = x > 0
        && x <= (GameEngine.arrowSprite.getWidth() << 2)
        && y >= barTop
        && y <= barTop + barHeight;
    if (pressedLeft) {
      handleKey(88, 0);
      return;
    }

    boolean pressedRight = x > Engine.width
        - (GameEngine.arrowSprite.getWidth() << 2)
        && x < Engine.width
        && y >= barTop && y <= barTop + barHeight;
    if (pressedRight) {
      handleKey(86, 0);
      return;
    }

    this.menu.pointerPressed(x, y);
  }

  public final void pointerDragged(int x, int y) {
    handleTabPress(x, y);
    this.menu.pointerDragged(x, y);
  }

  /**
   * Only type 0 is handled. The key first goes to the list; 56 and 50, the MIDP codes for keys 8
   * and 2, also send 87 and 85 to it, 52 or 88 moves to the previous tab and 54 or 86 to the next.
   */
  public final void handleKey(int key, int type) {
    switch (type) {
    case 0:
      this.menu.handleKey(key);
      switch (key) {
      case 56:
        this.menu.handleKey(87);
        break;
      case 50:
        this.menu.handleKey(85);
        break;
      case 52:
      case 88:
        // Adding 4 before the modulo keeps the index non-negative: tab 0 becomes 3.
        this.selectedTab--;
        this.selectedTab += 4;
        this.selectedTab %= 4;
        showTab(this.selectedTab);
        break;
      
      case 54:
      case 86:
        this.selectedTab++;
        this.selectedTab %= 4;
        showTab(this.selectedTab);
        break;
      }
      break;
    }
  }

  /**
   * Re-applies the list's current position, then recomputes its layout.
   */
  public final void refresh() {
    this.menu.setPosition(this.menu.getX(), this
        .menu.getY());
    this.menu.updateLayout();
  }
}
