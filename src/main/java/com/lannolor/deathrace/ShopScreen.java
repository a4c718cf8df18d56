/*
 * Runs the shop screen: a row of seven tab icons, a row of item slots for the current tab, a title
 * row, a central panel and a footer showing the state label and price. Tabs 0–3 sell per-car
 * levels, tab 4 sells cars, tab 5 sells fifteen scrollable items named from a track catalog, and
 * tab 6 lists coin packs. onKey, onPress and onDrag move focus between the tab row (mode 0) and
 * the item row (mode 1), preview levels on the current car and run purchase prompts, and nearly
 * every change ends in refreshUi, which rebuilds the text panels that paint draws. update must run
 * every frame for the message banner timing and the tab 5 scroll snapping. Coins are static and
 * saved through GameEngine, and saveState and restoreState turn ownership data into a
 * semicolon-separated string.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.game.Sprite;

import unnamed.AlignedSprite;
import unnamed.BitmapFont;
import unnamed.ObjectList;
import unnamed.Cell;
import unnamed.Bootstrap;
import unnamed.Row;
import unnamed.TextCell;
import unnamed.ListView;

public final class ShopScreen {
    /**
     * Left x of the seven-icon tab row. loadResources centres the row by placing it three and a
     * half icon widths left of GameEngine.centerX.
     */
    private int gridX;
    /**
     * Coin amount per pack, indexed by pack. It is never assigned here, but getCost, describeLevel
     * and setPricesEnabled(true) read it, so it must be filled before prices are enabled.
     */
    public static int[] costs;
    /**
     * Labels for level indexes 0 to 14; fifteen entries cover tab 5, the longest page.
     */
    private final String[] romanNumerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII", "XIII", "XIV", "XV"};
    /**
     * Prices indexed [tab][level]. For tabs 0 to 5 each row has as many entries as pageSizes gives
     * that tab; getUpgradeCost reads the tab 5 row.
     */
    private static final int[][] costTable = {{100, 150, 200, 300, 400}, {100, 150, 200, 300, 400}, {100, 150, 200, 300, 400}, {200, 200, 400, 600, 800}, {500, 500, 500}, {50, 50, 50, 100, 100, 100, 200, 200, 200, 400, 400, 400, 800, 800, 800}, {0, 0, 0, 0}};
    private final int gridHeight;
    private final int gridWidth;
    /**
     * Sprite id that refreshUi shows in the central panel on tab 3, one per level 0 to 4.
     */
    private final int[] nitroSpriteIds = {70, 69, 68, 67, 66};
    /**
     * Static and shared by all instances. When false, getCost returns 700 for any pack and tab 6
     * has one slot; the constructor sets it false.
     */
    private static boolean pricesEnabled = true;
    private Sprite selectSprite;
    private Sprite daySprite;
    private ListView mainPanel;
    private Sprite statIcon;
    private Sprite checkIcon;
    private Sprite barSprite;
    private Sprite numeralSprite;
    private Sprite separatorSprite;
    /**
     * 0 when focus is on the tab row, 1 when it is on the item row. paintDays draws the focus
     * frame in mode 0 and paint draws it in mode 1.
     */
    private int mode;
    /**
     * Current tab, 0 to 6. It is shown as tab icon (tab + 3) % 7, so tab 4 is the leftmost icon
     * and tab 0 the fourth.
     */
    private int tab;
    /**
     * Item index within the current tab. On tab 5 it is the absolute item 0 to 14, not a position
     * inside the visible window of five.
     */
    private int selection;
    /**
     * True while a prompt replaces the central panel. With confirmStep 0 the prompt is the
     * coin-pack offer; with 1 it asks to buy an earlier level first.
     */
    private boolean confirming;
    private int confirmStep;
    /**
     * Indexed [car][tab] for tabs 0 to 3: the number of levels bought. Level i is for sale while i
     * is at least this count, so rows start {0, 0, 0, 1}.
     */
    private int[][] levels;
    /**
     * Per car; true means the car is still for sale (see isAvailable), and buying it sets the flag
     * false. Car 0 starts false.
     */
    private boolean[] unlocked;
    /**
     * Fifteen flags for the tab 5 items; a true flag takes the item off sale. Item 0 starts true.
     */
    private boolean[] owned;
    private int panelX;
    private int panelY = 128;
    /**
     * Set when a tab 6 pack is chosen or when the coin-pack offer is shown or accepted; read
     * through isDone. open() does nothing while it is set, and close() clears it.
     */
    private boolean done;
    /**
     * Per-car counters, three entries indexed by car. commitSelection raises trackBests for tab 2
     * level 4 and trackWins for tab 0 level 4.
     */
    private int[] trackBests;
    private int[] trackWins;
    /**
     * Copy of the current car's four levels, taken on entering the item row so that previewed
     * levels can be put back later. Null when no preview is pending.
     */
    private int[] savedSlots;
    private ListView topPanel;
    private ListView bottomPanel;
    private int detailY;
    /**
     * Set by refreshUi: showCostIcon makes paint draw the coin icon next to a price, and
     * showLockIcon makes it draw the check icon next to the equipped level.
     */
    private boolean showCostIcon;
    private boolean showLockIcon;
    private int selectorY = 100;
    /**
     * Queue of banner texts. update shows the head for about 1.5 s and then removes it; callers
     * add a text only when it is not already queued, so repeats do not pile up.
     */
    private ObjectList messageLog;
    /**
     * One value per tab. Tabs 0 to 3 hold the equipped level minus one, so a car at level 0 gives
     * -1; index 4 holds the current car index, which every per-car lookup uses.
     */
    private int[] slotValues;
    private static int coins = 0;
    private final BitmapFont textRenderer;
    private final Font font;
    private final Race race;
    /**
     * Read once at construction; it selects the x offsets 170 or 10 used by loadResources and
     * paintDetail.
     */
    private boolean wideScreen = GameEngine.width > GameEngine.height;
    private TrackSelectScreen catalog;
    private int dragStartSelection;
    /**
     * Static, set by the constructor; the static setCoins and addCoins use it for saving, so an
     * instance must exist before they save.
     */
    private static GameEngine game;
    /**
     * Horizontal shift of the tab 5 strip in pixels, kept between 0 and -(10 * pitch), where pitch
     * is the icon width plus 8. At the limit the window shows items 10 to 14.
     */
    private int scrollOffset = 0;
    private boolean dragging;
    /**
     * Step that update adds to scrollOffset each call until targetScroll is reached.
     */
    private int scrollStep;
    private int lastDragX;
    private long bannerStart;
    /**
     * Banner state driven by update: 0 idle, 1 a thin line, 2 a grey band, 3 the message on a
     * gradient.
     */
    private int animPhase;
    /**
     * Scroll position that update eases toward. -1 is a sentinel asking update to choose the
     * nearest slot; real targets are multiples of the pitch, so it does not clash with them.
     */
    private int targetScroll;
    private int rowHeight;
    private int footerHeight;
    private int sectionHeight;
    private int footerY;
    /**
     * Index of the last ';' consumed by readInt and readBool; restoreState resets it to -1 so the
     * first read starts at 0.
     */
    private int parsePos;
    /**
     * Maps tab 0 to 3 to the car's level index: tab 0 to 2, 1 to 3, 2 to 0 and 3 to 1. The mapping
     * is its own inverse, which is why reverseSlotMap holds the same values.
     */
    private final int[] slotMap = {2, 3, 0, 1};
    private final int[] reverseSlotMap = {2, 3, 0, 1};
    /**
     * Pack index used for coin-pack pricing and for addCoins in showBuyPrompt; also set when a tab
     * 6 slot is chosen.
     */
    private int pendingLevel;
    private int dayRowHeight = 27;
    private int dayRowY;
    private Sprite[] sceneryIcons;
    /**
     * Slots per tab. It is static and shared, and setPricesEnabled rewrites entry 6 to
     * costs.length or 1.
     */
    private static int[] pageSizes = {5, 5, 5, 5, 3, 15, 1};
    private String[] categoryNames;

    public ShopScreen(GameEngine canvas, Race race, Font font, BitmapFont bitmapFont) {
        this.font = font;
        this.textRenderer = bitmapFont;
        this.mainPanel = new ListView(GameEngine.width - 6, (GameEngine.height * 2) / 3, 151);
        game = canvas;
        this.race = race;
        this.sceneryIcons = new Sprite[3];
        this.messageLog = new ObjectList();
        // Scales with screen height but is never smaller than the font: a 320 px screen gives 28,
        // a 240 px screen 21 unless the font is taller.
        this.rowHeight = Math.max((GameEngine.height * 28) / 320, this.font.getHeight());
        this.topPanel = new ListView(GameEngine.width - 26, this.rowHeight, 151);
        this.topPanel.setLooping(false);
        this.topPanel.setColors(-1, -1);
        this.footerHeight = Math.max((GameEngine.height * 22) / 320, this.font.getHeight());
        this.bottomPanel = new ListView((GameEngine.width - 26) - 9, this.footerHeight, 151);
        this.bottomPanel.setLooping(false);
        this.bottomPanel.setColors(-1, -1);
        this.bottomPanel.setLayout(2);
        // race must already be set, since this reads car 0's upgrades.
        initLevelsTable();
        this.trackWins = new int[3];
        this.trackBests = new int[3];
        initCategoryNames();
        // Also resets the shared pageSizes[6] to 1, which affects every instance.
        setPricesEnabled(false);
        // GameEngine.buttonSprite must be loaded before construction; the detail grid is two tiles
        // by two.
        this.gridHeight = GameEngine.buttonSprite.getHeight() * 2;
        this.gridWidth = GameEngine.buttonSprite.getWidth() * 2;
    }

    /**
     * With save set, the amount is persisted through game.saveCoins; the constructor must already
     * have run so that game is not null.
     */
    public static void setCoins(int amount, boolean save) {
        coins = amount;
        if (save) {
            game.saveCoins();
        }
    }

    public static boolean isCostsEnabled() {
        return pricesEnabled;
    }

    public final int getCarIndex() {
        return this.slotValues[4];
    }

    public final int[] getTrackWins() {
        return this.trackWins;
    }

    public final int[] getTrackBests() {
        return this.trackBests;
    }

    /**
     * Must run before paint or any input handler, because layout and hit tests read these sprite
     * sizes; after releaseResources the same calls hit null sprites until this runs again.
     */
    public final void loadResources() {
        this.selectSprite = GameEngine.loadSprite(77);
        this.daySprite = GameEngine.loadSprite(78);
        this.statIcon = GameEngine.loadSprite(112);
        this.barSprite = GameEngine.loadSprite(148);
        this.numeralSprite = GameEngine.loadSprite(119);
        this.checkIcon = GameEngine.loadSprite(141);
        this.sceneryIcons[0] = GameEngine.loadSprite(64);
        this.sceneryIcons[1] = GameEngine.loadSprite(63);
        this.sceneryIcons[2] = GameEngine.loadSprite(62);
        this.separatorSprite = GameEngine.loadSprite(126);
        // Example: centerX 120 and icon width 24 give 120 - 72 - 12 = 36, so the seven icons span
        // x 36 to 204.
        this.gridX = (GameEngine.centerX - (3 * this.selectSprite.getWidth())) - (this.selectSprite.getWidth() / 2);
        // The tab icons are square, so the row height equals the icon width.
        this.dayRowHeight = this.selectSprite.getWidth();
        this.dayRowY = GameEngine.headerHeight;
        // The item row sits just below the banner that follows the tab row.
        this.selectorY = ((GameEngine.bannerSprite.getHeight() + (this.dayRowY + this.dayRowHeight)) + 4) - 1;
        this.panelY = (this.selectorY + this.selectSprite.getWidth()) + 2;
        this.sectionHeight = (GameEngine.height * 92) / 320;
        // Vertical origin of the 2×2 button grid; open() centres each car on it.
        this.detailY = (this.panelY + this.rowHeight) + ((this.sectionHeight - this.gridHeight) / 2);
        if (this.wideScreen) {
            this.panelX = ((GameEngine.width - 3) - this.gridWidth) - 170;
        } else {
            this.panelX = ((GameEngine.width - 3) - this.gridWidth) - 10;
        }
        // Footer top plus the offset that centres the banner in the footer; paint draws the banner
        // phases here.
        this.footerY = (this.panelY + this.rowHeight) + this.sectionHeight + ((this.footerHeight - GameEngine.bannerSprite.getHeight()) / 2);
    }

    public final void releaseResources() {
        this.selectSprite = null;
        this.daySprite = null;
        this.statIcon = null;
        this.barSprite = null;
        this.numeralSprite = null;
        this.checkIcon = null;
        this.sceneryIcons[0] = null;
        this.sceneryIcons[1] = null;
        this.sceneryIcons[2] = null;
        this.separatorSprite = null;
        this.mainPanel.unload();
    }

    /**
     * pack indexes costs: this adds that pack's coin amount (700 when prices are off) and saves.
     */
    public static void addCoins(int pack) {
        setCoins(coins + getCost(pack), true);
    }

    public final int getPendingLevel() {
        return this.pendingLevel;
    }

    /**
     * False while either prompt fills the central panel.
     */
    public final boolean isInteractive() {
        return !isConfirmPrompt() && !isCostPrompt();
    }

    /**
     * Draws back to front: backdrop, header with coin count, tab row, item row, title and footer
     * panels, the central area and finally the banner. The central area is the prompt while
     * confirming, otherwise it depends on the tab.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(this.font);
        // Vertical offset that centres the font in the header.
        int labelY = (GameEngine.headerHeight - this.font.getHeight()) / 2;
        int iconY = ((GameEngine.headerHeight - GameEngine.signSprite.getHeight()) / 2) - 1;
        GameEngine.drawBackdrop(graphics);
        GameEngine.drawPanel(graphics);
        graphics.setColor(-1);
        graphics.drawString(GameEngine.texts[225], 5, labelY, 20);
        GameEngine.signSprite.setPosition((GameEngine.width - GameEngine.signSprite.getWidth()) - 2, iconY);
        GameEngine.signSprite.paint(graphics);
        // Anchor 24 is TOP|RIGHT, so the coin count ends 2 px left of the sign sprite.
        graphics.drawString(new StringBuffer().append("").append(coins).toString(), GameEngine.signSprite.getX() - 2, labelY, 24);
        paintDays(graphics);
        paintLevels(graphics);
        // Scroll arrows for the tab 5 strip; transform 2 (TRANS_MIRROR) flips the same sprite for
        // the left arrow.
        if (this.tab == 5) {
            int arrowY = this.selectorY + ((this.selectSprite.getWidth() - GameEngine.arrowSprite.getHeight()) / 2);
            GameEngine.arrowSprite.setTransform(0);
            GameEngine.arrowSprite.setPosition((GameEngine.width - GameEngine.arrowSpriteAlt.getWidth()) - 5, arrowY);
            GameEngine.arrowSprite.paint(graphics);
            GameEngine.arrowSprite.setTransform(2);
            GameEngine.arrowSprite.setPosition(5, arrowY);
            GameEngine.arrowSprite.paint(graphics);
        }
        graphics.setColor(-13870478);
        graphics.fillRect(3, this.panelY, GameEngine.width - 6, this.rowHeight);
        graphics.setColor(-1);
        if (this.mode == 1) {
            // Tab 5 always shows a window of five slots, although its page holds fifteen.
            int count = this.tab == 5 ? 5 : pageSizes[this.tab];
            int slot = this.selection;
            // the marker is hidden while the tab 5 strip is being dragged
            if (this.tab != 5 || !this.dragging) {
                // Centres count slots of pitch icon width + 8, dropping the trailing gap. On tab 5
                // the selection is absolute, so adding scrollOffset moves the marker with the
                // strip. Example: width 240, icon 24 and count 5 give (240 - 160 + 8) / 2 = 44.
                int startX = (((GameEngine.width - (count * (8 + this.selectSprite.getWidth()))) + 8) / 2) + (this.tab == 5 ? this.scrollOffset : 0);
                int markerX = startX + (slot * (this.selectSprite.getWidth() + 8));
                graphics.setColor(-4655873);
                graphics.drawRect(markerX - 1, this.selectorY - 1, 1 + this.selectSprite.getWidth(), 1 + this.selectSprite.getHeight());
                graphics.drawRect(markerX - 2, this.selectorY - 2, 3 + this.selectSprite.getWidth(), 3 + this.selectSprite.getHeight());
            }
        }
        this.topPanel.paint(graphics);
        graphics.setColor(-13870478);
        graphics.fillRect(3, this.panelY + this.rowHeight + this.sectionHeight, GameEngine.width - 6, this.footerHeight);
        this.bottomPanel.paint(graphics);
        if (this.showCostIcon) {
            GameEngine.priceCoinSprite.paint(graphics);
        }
        if (this.showLockIcon) {
            this.checkIcon.paint(graphics);
        }
        if (this.confirming) {
            this.mainPanel.paint(graphics);
        } else {
            // Tabs 3, 5 and 6 use the central panel differently; tabs 0, 1, 2 and 4 fall through
            // to the stat detail view.
            if (this.tab != 4 && this.tab >= 3) {
                if (this.tab == 5) {
                    // getScenery must return 1 to 3, one value per sceneryIcons entry.
                    int sceneryIndex = this.catalog.getScenery(this.selection) - 1;
                    this.sceneryIcons[sceneryIndex].setPosition((GameEngine.width - this.sceneryIcons[sceneryIndex].getWidth()) / 2, (this.panelY + this.rowHeight) + ((this.sectionHeight - this.sceneryIcons[sceneryIndex].getHeight()) / 2));
                    this.sceneryIcons[sceneryIndex].paint(graphics);
                } else {
                    this.mainPanel.paint(graphics);
                    if (this.tab == 3) {
                        // Shows the car's stat 1, which paintDetail leaves out, four fifths of the
                        // way down the first cell of the panel.
                        paintBars(graphics, (GameEngine.width - ((this.barSprite.getWidth() - 2) * 10)) >> 1, this.mainPanel.getRow(0).getCell(0).getY() + ((this.mainPanel.getRow(0).getCell(0).getHeight() * 4) / 5), this.race.getCars()[this.slotValues[4]].getDetailValues()[1]);
                    }
                }
            } else {
                paintDetail(graphics);
            }
        }
        // Each case returns, so nothing may be drawn after the banner.
        switch (this.animPhase) {
            case 1:
                graphics.setColor(-1);
                graphics.fillRect(0, (this.footerY + (GameEngine.bannerSprite.getWidth() / 2)) - 2, GameEngine.width, 4);
                return;
            case 2:
                graphics.setColor(-8355712);
                graphics.fillRect(0, this.footerY, GameEngine.width, GameEngine.bannerSprite.getWidth());
                return;
            case 3:
                GameEngine.fillGradient(graphics, 0, this.footerY, GameEngine.width, GameEngine.bannerSprite.getHeight(), 1186333, 2041900, GameEngine.bannerSprite.getHeight(), GameEngine.bannerSprite.getHeight(), true);
                graphics.setColor(-1);
                graphics.drawString(this.messageLog.get(0).toString(), GameEngine.centerX, this.footerY + ((GameEngine.bannerSprite.getWidth() - this.font.getHeight()) / 2), 17);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the seven tab icons with separator tiles filling the row on both sides, the banner
     * with the category name below them, and, in mode 0, the focus frame around the current tab's
     * icon.
     */
    private void paintDays(Graphics graphics) {
        int y = this.dayRowY + ((this.dayRowHeight - this.selectSprite.getHeight()) / 2);
        for (int x = 0; x < this.gridX; x += this.separatorSprite.getWidth()) {
            this.separatorSprite.setPosition(x, y);
            this.separatorSprite.paint(graphics);
        }
        for (int x = this.gridX + (7 * this.separatorSprite.getWidth()); x < GameEngine.width; x += this.separatorSprite.getWidth()) {
            this.separatorSprite.setPosition(x, y);
            this.separatorSprite.paint(graphics);
        }
        Sprite sprite = this.daySprite;
        // Icon i uses frame i of the sprite; the icon for the current tab is drawn with
        // selectSprite instead of daySprite.
        for (int i = 0; i < 7; i++) {
            sprite = this.daySprite;
            if (i == (((this.tab + 3) + 7) % 7)) {
                sprite = this.selectSprite;
            }
            sprite.setPosition(this.gridX + (i * sprite.getWidth()), y);
            sprite.setFrame(i);
            sprite.paint(graphics);
        }
        this.separatorSprite.setPosition(0, y);
        this.separatorSprite.paint(graphics);
        this.separatorSprite.setPosition(GameEngine.width - this.daySprite.getWidth(), y);
        this.separatorSprite.paint(graphics);
        graphics.setColor(-16777216);
        graphics.drawLine(0, y - 1, GameEngine.width, y - 1);
        // sprite keeps the last sprite used in the loop; both sprites are assumed to have the same
        // height.
        graphics.drawLine(0, (y + sprite.getHeight()) + 1, GameEngine.width, (y + sprite.getHeight()) + 1);
        // One extra tile covers the remainder when the width is not a multiple of the banner
        // width.
        for (int i = 0; i < (GameEngine.width / GameEngine.bannerSprite.getWidth()) + 1; i++) {
            GameEngine.bannerSprite.setPosition(GameEngine.bannerSprite.getWidth() * i, this.dayRowY + this.dayRowHeight);
            GameEngine.bannerSprite.paint(graphics);
        }
        graphics.setColor(-4655873);
        graphics.drawString(this.categoryNames[this.tab], GameEngine.centerX, (this.dayRowY + this.dayRowHeight) + ((GameEngine.bannerSprite.getWidth() - graphics.getFont().getHeight()) / 2), 17);
        if (this.mode == 0) {
            int selectedIcon = (this.tab + 3 + 7) % 7;
            graphics.drawRect((this.gridX + (this.selectSprite.getWidth() * selectedIcon)) - 1, y - 1, 1 + this.selectSprite.getWidth(), 1 + this.selectSprite.getHeight());
            graphics.drawRect((this.gridX + (this.selectSprite.getWidth() * selectedIcon)) - 2, y - 2, 3 + this.selectSprite.getWidth(), 3 + this.selectSprite.getHeight());
        }
    }

    /**
     * First item visible in the tab 5 strip. Example: icon width 32 gives pitch 40, so
     * scrollOffset -120 gives 3; the clamps on scrollOffset keep the result within 0 to 10.
     */
    private int getScrollIndex() {
        return (-1 * this.scrollOffset) / (this.selectSprite.getWidth() + 8);
    }

    /**
     * Draws the item row for the current tab: a highlight square behind the equipped slot, one
     * icon per slot, and a Roman numeral whose colour shows whether the slot is for sale and
     * affordable. On tab 5 the row is clipped to five slots and shifted by scrollOffset.
     */
    private void paintLevels(Graphics graphics) {
        int count = this.tab == 5 ? 5 : pageSizes[this.tab];
        int x = ((GameEngine.width - (count * (this.selectSprite.getWidth() + 8))) + 8) / 2;
        int markX = ((this.selectSprite.getWidth() + 8) * (this.slotValues[this.tab] % count)) + x;
        // Java's remainder keeps the sign, so -1 % 5 is -1 and would put the square one pitch left
        // of the row; a level of -1 is therefore pinned to the first slot.
        if (this.slotValues[this.tab] == -1) {
            markX = x;
        }
        // The square marks the equipped slot, which tabs 5 and 6 do not have, except the single
        // tab 6 slot when prices are off.
        if (this.tab != 5 && this.tab != 6 || (!pricesEnabled && this.tab == 6)) {
            graphics.setColor(-13870478);
            graphics.fillRect(markX - 4, this.selectorY - 4, this.selectSprite.getWidth() + 8, this.selectSprite.getWidth() + 8);
        }
        int scrollIndex = getScrollIndex();
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        if (this.tab == 5) {
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            clipWidth = graphics.getClipWidth();
            clipHeight = graphics.getClipHeight();
            // Clip width covers five icons and their gaps plus the 2 px margin, so partly scrolled
            // slots are cut at the window edges.
            graphics.setClip(x - 2, this.selectorY, (5 * this.selectSprite.getWidth()) + 32 + 2, this.selectSprite.getHeight());
            x += this.scrollOffset + (scrollIndex * (this.selectSprite.getWidth() + 8));
            // Six slots are drawn so that the partly visible next slot shows while scrolling; at
            // index 10 only items 10 to 14 exist.
            count = 6;
            if (scrollIndex == 10) {
                count = 5;
            }
        }
        int total = 0;
        for (int i = 0; i < count; i++) {
            Sprite sprite = this.daySprite;
            if ((i == this.slotValues[this.tab] && this.tab != 5 && this.tab != 6) || (this.tab == 6 && !pricesEnabled)) {
                sprite = this.selectSprite;
            }
            sprite.setPosition(x, this.selectorY);
            // Frame 7 marks a slot that is for sale; otherwise the slot shows the tab's own icon
            // frame.
            if ((this.tab != 5 && isAvailable(this.tab, i)) || (this.tab == 5 && isAvailable(this.tab, scrollIndex + i))) {
                sprite.setFrame(7);
            } else {
                sprite.setFrame((this.tab + 3) % 7);
            }
            sprite.paint(graphics);
            graphics.setColor(-16777216);
            graphics.drawRect(x, this.selectorY, this.selectSprite.getWidth() - 1, this.selectSprite.getHeight() - 1);
            int numeralX = (x + this.selectSprite.getWidth()) - 2;
            int numeralY = ((this.selectorY + this.selectSprite.getHeight()) - this.numeralSprite.getHeight()) - 2;
            int level = (this.tab == 5) ? scrollIndex + i : i;
            int color;
            // For tabs 0 to 3 the price sums every unbought level up to this one, showing whether
            // buying them all in order is affordable. Example: with two levels bought, slot 3 of
            // tab 0 totals 200 + 300 = 500.
            if (isAvailable(this.tab, level)) {
                if (this.tab != 4 && this.tab != 5) {
                    total += costTable[this.tab][level];
                } else {
                    total = costTable[this.tab][level];
                }
                if (total <= coins) {
                    color = -16711936;
                } else {
                    color = -65536;
                }
            } else {
                color = -1;
            }
            // The colour only selects the numeral frame set: 0 for not for sale, 3 for affordable,
            // 6 for too dear.
            int frameBase = 0;
            if (color == -16711936) {
                frameBase = 3;
            }
            if (color == -65536) {
                frameBase = 6;
            }
            // numerals are drawn right to left
            for (int j = 0; j < this.romanNumerals[level].length(); j++) {
                if (this.romanNumerals[level].charAt((this.romanNumerals[level].length() - j) - 1) == 'I') {
                    this.numeralSprite.setFrame(frameBase);
                    numeralX -= 8;
                } else if (this.romanNumerals[level].charAt((this.romanNumerals[level].length() - j) - 1) == 'V') {
                    this.numeralSprite.setFrame(frameBase + 1);
                    numeralX -= 10;
                } else {
                    this.numeralSprite.setFrame(frameBase + 2);
                    numeralX -= 10;
                }
                // Adjacent glyphs overlap by 3 px when the glyph just drawn to the right is an
                // 'I'. Example: "III" puts its glyphs at offsets -8, -13 and -18 from the slot's
                // right edge.
                if (j > 0 && this.romanNumerals[level].charAt(this.romanNumerals[level].length() - j) == 'I') {
                    numeralX += 3;
                }
                this.numeralSprite.setPosition(numeralX, numeralY);
                this.numeralSprite.paint(graphics);
            }
            x += 8 + this.selectSprite.getWidth();
        }
        if (this.tab == 5) {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Draws a ten-segment bar for value at (x, y), with segments overlapping by 2 px. Frame 0
     * is a full segment and frame 1 an empty one. Example: 47 fills five segments; 43 fills four
     * and half of the fifth; 40 fills four and leaves the fifth empty; 100 or more fills all ten.
     */
    private void paintBars(Graphics graphics, int x, int y, int value) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        this.barSprite.setFrame(0);
        for (int i = 0; i < 10; i++) {
            this.barSprite.setPosition(x + (i * (this.barSprite.getWidth() - 2)), y);
            // a half-filled bar: empty frame below, full frame clipped to the left half
            if (i == value / 10 && value % 10 <= 5) {
                this.barSprite.setFrame(1);
                this.barSprite.paint(graphics);
                this.barSprite.setFrame(0);
                graphics.setClip(x + (i * (this.barSprite.getWidth() - 2)), y, this.barSprite.getWidth() >> 1, this.barSprite.getHeight());
            }
            // Segments past the partial one, and a partial segment with no remainder, are empty;
            // the frame stays 1 for the rest of the loop.
            if (i > value / 10 || (i == value / 10 && value % 10 == 0)) {
                this.barSprite.setFrame(1);
            }
            this.barSprite.paint(graphics);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Draws four stat rows (stats 0, 2, 3 and 4) as icons with ten-segment bars, then the 2×2
     * button grid holding the car picture. Tab 4 shows the car being browsed; every other tab
     * shows the current car.
     */
    private void paintDetail(Graphics graphics) {
        // Spreads four rows with five equal gaps: sectionHeight 92 and icon height 16 give (92 -
        // 64) / 5 = 5 px.
        int gap = (this.sectionHeight - (4 * this.statIcon.getHeight())) / 5;
        int iconY = ((this.panelY + this.rowHeight) + gap) + 1;
        for (int stat = 0; stat < 5; stat++) {
            if (stat != 1) {
                if (this.wideScreen) {
                    this.statIcon.setPosition(170, iconY);
                } else {
                    this.statIcon.setPosition(10, iconY);
                }
                this.statIcon.setFrame(stat);
                this.statIcon.paint(graphics);
                iconY += gap + this.statIcon.getHeight();
            }
        }
        int carIndex = this.slotValues[4];
        if (this.tab == 4) {
            carIndex = this.selection;
        }
        int barLeft = this.statIcon.getX() + this.statIcon.getWidth();
        // Centres the bar run between the right edge of the icons and the grid, then moves it 4 px
        // left.
        int barX = barLeft + (((this.panelX - barLeft - (10 * (this.barSprite.getWidth() - 2))) / 2) - 4);
        int barGap = (this.sectionHeight - (4 * this.barSprite.getHeight())) / 5;
        int barY = (this.panelY + this.rowHeight) + barGap;
        // Indexed by stat number, so the array needs at least five entries.
        byte[] stats = this.race.getCars()[carIndex].getDetailValues();
        for (int stat = 0; stat < 5; stat++) {
            if (stat != 1) {
                paintBars(graphics, barX, barY, stats[stat]);
                barY += barGap + this.barSprite.getHeight();
            }
        }
        int gridY = this.panelY + this.rowHeight + ((this.sectionHeight - this.gridHeight) / 2);
        GameEngine.buttonSprite.setFrame(2);
        for (int col = 0; col < this.gridWidth / GameEngine.buttonSprite.getWidth(); col++) {
            for (int row = 0; row < this.gridHeight / GameEngine.buttonSprite.getHeight(); row++) {
                GameEngine.buttonSprite.setPosition(this.panelX + (col * GameEngine.buttonSprite.getWidth()), gridY + (row * GameEngine.buttonSprite.getHeight()));
                GameEngine.buttonSprite.paint(graphics);
            }
        }
        graphics.setColor(-16777216);
        graphics.drawRect(this.panelX, gridY, this.gridWidth - 1, this.gridHeight - 1);
        Car car = this.race.getCars()[carIndex];
        // The car is drawn where open() placed it, centred on the grid.
        car.paint(graphics);
    }

    /**
     * Pack index into costs; with prices off, every pack reports 700.
     */
    public static int getCost(int pack) {
        return pricesEnabled ? costs[pack] : 700;
    }

    /**
     * Builds the title for item index on the current tab: a catalog name for tab 5, a text-table
     * entry for tabs 3 and 4, the pack amount plus category for tab 6, and otherwise the category
     * plus a Roman numeral.
     */
    private String describeLevel(int index) {
        String text;
        if (this.tab == 5) {
            // Names from the catalog are read at index + 1.
            text = this.catalog.getTrackNameList().get(index + 1).toString();
        } else if (this.tab == 4) {
            text = GameEngine.texts[index + 280];
        } else if (this.tab == 3) {
            text = GameEngine.texts[index + 263];
        } else {
            if (this.tab == 6) {
                return new StringBuffer().append(costs[index]).append(" ").append(this.categoryNames[this.tab]).toString();
            }
            // A level of -1 (a car at level 0) is shown as level I.
            int level = index;
            if (level < 0) {
                level = 0;
            }
            text = this.categoryNames[this.tab];
            if (this.tab != 6) {
                text = new StringBuffer().append(text).append(" ").append(this.romanNumerals[level]).toString();
            }
        }
        return text;
    }

    /**
     * Starts on tab 4 with the first car focused in the item row, and centres every car on the
     * detail grid. Does nothing while done is set.
     */
    public final void open() {
        if (!this.done) {
            this.tab = 4;
            this.selection = 0;
            this.mode = 1;
            this.animPhase = 0;
            this.mainPanel.reset();
            refreshUi();
            for (int i = 0; i < this.race.getCars().length; i++) {
                this.race.getCars()[i].placeAt(this.panelX + (this.gridWidth >> 1), this.detailY + (this.gridHeight >> 1), 90);
            }
        }
    }

    /**
     * Drops queued banners and puts any previewed levels back on the car.
     */
    public final void close() {
        this.messageLog.clear();
        if (this.savedSlots != null) {
            restoreSavedSlots();
        }
        this.done = false;
    }

    public static int getCoins() {
        return coins;
    }

    /**
     * Equips the selection on the current tab, saves through game.saveShopData and refreshes.
     * Choosing a car on tab 4 reloads tabs 0 to 3 from that car's levels and drops any preview
     * copy; on tabs 0 to 3, when a preview copy exists the choice goes into it, so the later
     * restore keeps the equipped level rather than the old one.
     */
    private void commitSelection() {
        this.slotValues[this.tab] = this.selection;
        Car car = this.race.getCars()[this.slotValues[4]];
        if (this.tab == 4) {
            int[] upgrades = car.getLevels();
            for (int i = 0; i < upgrades.length; i++) {
                this.slotValues[this.reverseSlotMap[i]] = upgrades[i] - 1;
            }
            this.savedSlots = null;
        } else if (this.tab != 5) {
            if (this.savedSlots != null) {
                this.savedSlots[this.slotMap[this.tab]] = this.selection + 1;
            } else {
                car.setLevel(this.slotMap[this.tab], this.selection + 1);
            }
            boolean found = false;
            for (int i = 0; i < this.messageLog.size; i++) {
                if (this.messageLog.get(i).toString().equals(GameEngine.texts[251])) {
                    found = true;
                }
            }
            if (!found) {
                this.messageLog.add(GameEngine.texts[251]);
            }
            if (this.tab == 0 && this.selection == 4) {
                this.trackWins[this.slotValues[4]] = this.trackWins[this.slotValues[4]] + 1;
            }
            if (this.tab == 2 && this.selection == 4) {
                this.trackBests[this.slotValues[4]] = this.trackBests[this.slotValues[4]] + 1;
            }
        }
        game.saveShopData();
        refreshUi();
    }

    /**
     * True while the coin-pack offer is shown (confirmStep 0).
     */
    public final boolean isConfirmPrompt() {
        return this.confirming && this.confirmStep == 0;
    }

    public final boolean isDone() {
        return this.done;
    }

    /**
     * True while the prompt to buy an earlier level first is shown.
     */
    private boolean isCostPrompt() {
        return this.confirming && this.confirmStep != 0;
    }

    /**
     * True when the item is for sale. For tabs 0 to 3, level i is for sale when the current car
     * has bought fewer than i + 1 levels: with two bought, levels 2 to 4 are for sale.
     */
    private boolean isAvailable(int tabIndex, int item) {
        switch (tabIndex) {
            case 4:
                return this.unlocked[item];
            case 5:
                return !this.owned[item];
            case 6:
                return false;
            default:
                return this.levels[this.slotValues[4]][tabIndex] <= item;
        }
    }

    /**
     * Previews the item at index: tabs 0 to 3 set that level on the car so the bars reflect it,
     * tab 6 records the pack, and tab 5 scrolls so the selection stays inside the visible window
     * of five.
     */
    private void applyLevel(int index) {
        if (this.tab <= 3) {
            this.race.getCars()[this.slotValues[4]].setLevel(this.slotMap[this.tab], index + 1);
        }
        if (this.tab == 6) {
            this.pendingLevel = index;
        } else if (this.tab == 5) {
            // keep the selected slot inside the visible window of five
            int scrollIndex = getScrollIndex();
            // Selection right of the window: it becomes the leftmost slot, with the window capped
            // at start 10. Example: window 0 and selection 5 move the window to 5–9.
            if (this.selection - scrollIndex >= 5) {
                if (this.selection <= 10) {
                    this.scrollOffset = -(this.selection * (8 + this.selectSprite.getWidth()));
                } else {
                    this.scrollOffset = -(10 * (8 + this.selectSprite.getWidth()));
                }
            } else if (scrollIndex > this.selection) {
                if (this.selection >= 4) {
                    this.scrollOffset = -((scrollIndex - 5) * (8 + this.selectSprite.getWidth()));
                } else {
                    this.scrollOffset = 0;
                }
            } else if (scrollIndex == 10 && this.selection == 0) {
                this.scrollOffset = 0;
            } else if (scrollIndex == 0 && this.selection == 14) {
                this.scrollOffset = -(10 * (8 + this.selectSprite.getWidth()));
            }
            this.targetScroll = this.scrollOffset;
        }
        refreshUi();
    }

    /**
     * Called after a coin-pack attempt. If the coins now cover the selected price, the prompt
     * closes without buying the item; otherwise the offer for pack 0 is shown again.
     */
    public final void showBuyPrompt(boolean packBought) {
        // packBought means a pack was bought; the coins of pack pendingLevel are added.
        if (packBought) {
            addCoins(this.pendingLevel);
        }
        if (coins >= costTable[this.tab][this.selection]) {
            this.done = false;
            this.confirming = false;
            refreshUi();
            return;
        }
        this.pendingLevel = 0;
        String text = GameEngine.replace(GameEngine.texts[117], "[X]", new StringBuffer().append("").append(getCost(this.pendingLevel)).toString());
        String code = game.serverLink.getOperatorId();
        // The price line depends on the operator id: "255" and "257" pick their own text
        // templates, and any other id shows the price followed by the currency.
        String price = code.equals("255") ? GameEngine.replace(GameEngine.texts[349], "[COST]", game.serverLink.getPrice(game.getOfferName(this.pendingLevel))) : code.equals("257") ? GameEngine.replace(GameEngine.texts[350], "[COST]", game.serverLink.getPrice(game.getOfferName(this.pendingLevel))) : new StringBuffer().append(game.serverLink.getPrice(game.getOfferName(this.pendingLevel))).append(" ").append(game.serverLink.getCurrency()).toString();
        String message = new StringBuffer().append(text).append(" ").append(GameEngine.replace(GameEngine.texts[173], "[COST]", price)).toString();
        String note = game.serverLink.getActionLabel(game.getOfferName(this.pendingLevel));
        if (note != null) {
            message = new StringBuffer().append(message).append(" ").append(note).toString();
        }
        setDescription(message, 1, 2);
    }

    public final boolean[] getOwned() {
        return this.owned;
    }

    public static int getUpgradeCost(int i) {
        return costTable[5][i];
    }

    /**
     * Reads the integer after parsePos up to the next ';' and leaves parsePos on that ';'.
     * Example: with parsePos -1 and "12;3;", the first call returns 12 and the second 3. A missing
     * ';' makes indexOf return -1, and substring throws.
     */
    private int readInt(String data) {
        int start = this.parsePos + 1;
        this.parsePos = data.indexOf(";", start);
        return Integer.parseInt(data.substring(start, this.parsePos));
    }

    /**
     * Reads one field like readInt; only the exact text "true" gives true.
     */
    private boolean readBool(String data) {
        int start = this.parsePos + 1;
        this.parsePos = data.indexOf(";", start);
        return data.substring(start, this.parsePos).equals("true");
    }

    /** Parses the text written by {@link #saveState()}. */
    public final void restoreState(String data) {
        // Expects the fields in saveState's order: two car flags, the car index, a field of at
        // least fifteen '0'/'1' characters, then twelve level counts. The car index must be valid
        // for race.getCars().
        this.parsePos = -1;
        this.unlocked[1] = readBool(data);
        this.unlocked[2] = readBool(data);
        this.slotValues[4] = readInt(data);
        this.owned = new boolean[15];
        int start = this.parsePos + 1;
        this.parsePos = data.indexOf(";", start);
        String flags = data.substring(start, this.parsePos);
        for (int i = 0; i < this.owned.length; i++) {
            if (flags.charAt(i) == '0') {
                this.owned[i] = false;
            } else {
                this.owned[i] = true;
            }
        }
        Car car = this.race.getCars()[this.slotValues[4]];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                this.levels[i][j] = readInt(data);
                // Recomputes tabs 0 to 3 from the restored car's own levels, so the equipped slots
                // follow the car rather than the saved counts.
                this.slotValues[j] = car.getLevels()[this.slotMap[j]] - 1;
            }
        }
    }

    /**
     * Rebuilds the footer label, price cell and icons, the title row, and the central panel for
     * the current tab and selection. Each input handler calls it after changing state, and paint
     * only draws what it sets up.
     */
    private void refreshUi() {
        this.showCostIcon = false;
        this.showLockIcon = false;
        int y = this.panelY + this.rowHeight + this.sectionHeight;
        this.bottomPanel.setPosition(13, y + ((this.footerHeight - this.rowHeight) / 2));
        this.bottomPanel.setSize(GameEngine.width - 26, this.rowHeight);
        String label = GameEngine.texts[114];
        // The default footer text is used for an item not for sale in the item row, or in the tab
        // row when the equipped level is not for sale; a level of -1 is excluded.
        if (this.mode == 1 && !isAvailable(this.tab, this.selection) || this.mode == 0 && !isAvailable(this.tab, this.slotValues[this.tab]) && this.slotValues[this.tab] != -1) {
            label = GameEngine.texts[113];
        }
        // Takes priority over the texts above when the selection is already equipped, or when a
        // tab 5 item is already owned.
        if (this.slotValues[this.tab] == this.selection || (this.tab == 5 && !isAvailable(this.tab, this.selection))) {
            label = GameEngine.texts[110];
        }
        if (this.tab == 6) {
            label = "";
        }
        String costString = String.valueOf(costTable[this.tab][this.selection]);
        // split the footer width in percent between the label and the cost
        int width = this.bottomPanel.getWidth();
        int labelPercent = this.font.stringWidth(label) * 100 / width;
        int costPercent = this.font.stringWidth(costString) * 100 / width;
        int rest = (100 - labelPercent) - costPercent;
        int labelShare = labelPercent + (rest / 2);
        int costShare = costPercent + (rest / 2);
        if ((labelShare + costShare) < 100) {
            labelShare += 100 - labelShare - costShare;
        }
        TextCell labelCell = new TextCell(label, 1, this.font, this.textRenderer, labelShare);
        TextCell costCell = null;
        // A price appears only for items that are for sale; the panel is narrowed by the coin
        // icon's width so that the icon fits at the right edge.
        if (isAvailable(this.tab, this.selection)) {
            costCell = new TextCell(new StringBuffer().append("").append(costTable[this.tab][this.selection]).toString(), 1, this.font, this.textRenderer, costShare);
            this.showCostIcon = true;
            int iconX = ((GameEngine.width - 3) - 10) - GameEngine.priceCoinSprite.getWidth();
            int iconY = y + ((this.footerHeight - GameEngine.priceCoinSprite.getHeight()) / 2);
            GameEngine.priceCoinSprite.setPosition(iconX, iconY);
            this.bottomPanel.setSize((GameEngine.width - 26) - GameEngine.priceCoinSprite.getWidth(), this.rowHeight);
        } else if (this.slotValues[this.tab] == this.selection && this.tab != 6 && this.tab != 5) {
            this.showLockIcon = true;
            int iconX = ((GameEngine.width - 3) - 10) - this.checkIcon.getWidth();
            int iconY;
            if (this.checkIcon.getHeight() <= this.footerHeight) {
                iconY = y + ((this.footerHeight - this.checkIcon.getHeight()) / 2);
            } else {
                iconY = (y + this.footerHeight) - this.checkIcon.getHeight();
            }
            this.checkIcon.setPosition(iconX, iconY);
        }
        Cell[] cells;
        if (costCell != null) {
            cells = new Cell[]{labelCell, costCell};
        } else {
            cells = new Cell[]{labelCell};
        }
        Row footerRow = new Row(this.bottomPanel.getWidth(), cells);
        this.bottomPanel.setRows(new Row[]{footerRow}, 3);
        labelCell.setAlignment(4);
        if (costCell != null) {
            costCell.setAlignment(8);
        }
        TextCell titleCell = new TextCell(describeLevel(this.selection), 1, this.font, this.textRenderer, 100);
        Row titleRow = new Row(this.topPanel.getWidth(), new Cell[]{titleCell});
        titleCell.setAlignment(4);
        this.topPanel.setRows(new Row[]{titleRow}, 3);
        this.topPanel.setPosition(13, this.panelY);
        String description = "";
        // For tabs other than 6 the central text is a key built from the category name and the
        // selection number.
        if (this.tab != 6) {
            description = new StringBuffer().append(this.categoryNames[this.tab]).append("_").append(this.selection).append(" description").toString();
        }
        // Tab 6 replaces the bracketed placeholder in the template with the pack's coin amount and
        // adds the price line for pendingLevel's offer.
        if (this.tab == 6) {
            String template = GameEngine.texts[229];
            int open = template.indexOf("[");
            int close = template.indexOf("]");
            String head = template.substring(0, open);
            int cost = getCost(this.selection);
            String tail = template.substring(close + 1);
            String text = new StringBuffer().append(head).append(cost).append(tail).toString();
            String code = game.serverLink.getOperatorId();
            String price = code.equals("255") ? GameEngine.replace(GameEngine.texts[349], "[COST]", game.serverLink.getPrice(game.getOfferName(this.pendingLevel))) : code.equals("257") ? GameEngine.replace(GameEngine.texts[350], "[COST]", game.serverLink.getPrice(game.getOfferName(this.pendingLevel))) : new StringBuffer().append(game.serverLink.getPrice(game.getOfferName(this.pendingLevel))).append(" ").append(game.serverLink.getCurrency()).toString();
            description = new StringBuffer().append(text).append(" ").append(GameEngine.replace(GameEngine.texts[173], "[COST]", price)).toString();
            String note = game.serverLink.getActionLabel(game.getOfferName(this.selection));
            if (note != null) {
                description = new StringBuffer().append(description).append(" ").append(note).toString();
            }
        }
        // Tab 3 shows that level's sprite instead of text and returns before setDescription.
        if (this.tab == 3) {
            AlignedSprite alignedSprite = new AlignedSprite(this.nitroSpriteIds[this.selection], 100);
            Row spriteRow = new Row(this.mainPanel.getWidth(), new Cell[]{alignedSprite});
            this.mainPanel.setRows(new Row[]{spriteRow}, 3);
            alignedSprite.setAlignment(1);
            return;
        }
        setDescription(description, 4, 2);
    }

    /**
     * Fills the central panel below the title row with text at the given alignment, at full
     * section height; the third argument is not read.
     */
    private void setDescription(String text, int align, int ignored) {
        this.mainPanel.setSize(GameEngine.width - 26, this.sectionHeight);
        this.mainPanel.setText(text, "Shop", 1, this.font, this.textRenderer, align);
        this.mainPanel.setFooter(null);
        this.mainPanel.setColors(-1, -1);
        this.mainPanel.setLayout(2);
        this.mainPanel.setPosition(13, this.panelY + this.rowHeight);
    }

    /**
     * Writes the data restoreState reads, each field ending in ';'. Initial state gives
     * "true;true;0;100000000000000;0;0;0;1;0;0;0;1;0;0;0;1;". unlocked[0] is not written.
     */
    public final String saveState() {
        StringBuffer buffer = new StringBuffer();
        String separator = ";";
        buffer.append(this.unlocked[1]).append(separator).append(this.unlocked[2]).append(separator);
        buffer.append(this.slotValues[4]).append(separator);
        for (int i = 0; i < this.owned.length; i++) {
            if (this.owned[i]) {
                buffer.append('1');
            } else {
                buffer.append('0');
            }
        }
        buffer.append(separator);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                buffer.append(this.levels[i][j]);
                if (j != 3) {
                    buffer.append(separator);
                }
            }
            buffer.append(separator);
        }
        return buffer.toString();
    }

    /**
     * Writes the saved copy back to the current car; index i here is the car's level index, not a
     * tab. Clearing the copy keeps the restore from running twice.
     */
    private void restoreSavedSlots() {
        for (int i = 0; i < this.savedSlots.length; i++) {
            this.race.getCars()[this.slotValues[4]].setLevel(i, this.savedSlots[i]);
        }
        this.savedSlots = null;
    }

    /**
     * Must run before any preview changes the car's levels, since it copies them as they are.
     */
    private void saveSlots() {
        this.savedSlots = new int[4];
        for (int i = 0; i < 4; i++) {
            this.savedSlots[i] = this.race.getCars()[this.slotValues[4]].getLevels()[i];
        }
    }

    /**
     * Handles confirming an item that is not for sale: closes any open prompt, finishes a tab 6
     * choice, or equips a different level.
     */
    private void handleSelect() {
        if (this.confirming) {
            this.confirming = false;
            refreshUi();
        } else if (this.tab == 6) {
            this.pendingLevel = this.selection;
            this.done = true;
        } else if (this.slotValues[this.tab] != this.selection) {
            commitSelection();
        }
    }

    /**
     * Enabling requires costs to be set, because the tab 6 page size is taken from its length.
     */
    public static void setPricesEnabled(boolean enabled) {
        pricesEnabled = enabled;
        if (enabled) {
            pageSizes[6] = costs.length;
        } else {
            pageSizes[6] = 1;
        }
    }

    /**
     * Resets all ownership to its starting values and derives the equipped slots from car 0's
     * levels, since slotValues[4] is 0 in the new array.
     */
    public final void initLevelsTable() {
        int i = 0;
        this.levels = new int[3][];
        this.unlocked = new boolean[3];
        this.unlocked[0] = false;
        this.unlocked[1] = true;
        this.unlocked[2] = true;
        while (i < 3) {
            this.levels[i] = new int[4];
            int j = 0;
            while (j < 4) {
                this.levels[i][j] = j != 3 ? 0 : 1;
                j++;
            }
            i++;
        }
        this.owned = new boolean[15];
        this.owned[0] = true;
        this.slotValues = new int[pageSizes.length];
        Car car = this.race.getCars()[this.slotValues[4]];
        for (int k = 0; k < pageSizes.length; k++) {
            this.slotValues[k] = 0;
            if (k < 4) {
                this.slotValues[k] = car.getLevels()[this.slotMap[k]] - 1;
            }
        }
    }

    public final void setCatalog(TrackSelectScreen catalog) {
        this.catalog = catalog;
    }

    /**
     * Hit-tests the tab row. A touch on icon i selects tab (i - 3 + 7) % 7, the inverse of the
     * icon mapping in paintDays; leaving the item row puts previewed levels back.
     */
    private void selectAt(int x, int y) {
        if (y >= this.dayRowY && y <= this.dayRowY + this.dayRowHeight && x >= this.gridX && x < this.gridX + (7 * this.selectSprite.getWidth())) {
            int icon = (x - this.gridX) / this.selectSprite.getWidth();
            int newTab = (((icon - 3) + 7) % 7);
            if (this.mode != 0 && this.savedSlots != null) {
                restoreSavedSlots();
            }
            // Touching the current tab while in the item row still returns focus to the tab row.
            if (newTab != this.tab || this.mode == 1) {
                this.tab = newTab;
                this.selection = this.slotValues[this.tab];
                this.mode = 0;
                if (this.selection < 0) {
                    this.selection = 0;
                }
                refreshUi();
            }
        }
    }

    public final void clearDrag() {
        if (this.dragging) {
            this.dragging = false;
        }
    }

    /**
     * Ignored while a prompt is shown. Handles, in order, a touch on the tab row, the tab 5 arrows
     * that jump five items, and a touch on an item slot, which previews that item and moves focus
     * to the item row.
     */
    public final void onPress(int x, int y) {
        if (!isCostPrompt() && !isConfirmPrompt()) {
            selectAt(x, y);
            // left arrow of the tab 5 strip
            if (this.tab == 5 && y >= this.selectorY && y <= this.selectorY + this.selectSprite.getHeight() && x >= 5 && x <= this.selectSprite.getWidth()) {
                // The left arrow does nothing below item 5, and the right arrow nothing from item
                // 10 up; applyLevel then moves the window.
                if (this.selection >= 5) {
                    this.selection = (this.selection - 5 + 15) % 15;
                }
                applyLevel(this.selection);
            }
            // right arrow of the tab 5 strip
            if (this.tab == 5 && y >= this.selectorY && y <= this.selectorY + this.selectSprite.getHeight() && x >= GameEngine.width - this.selectSprite.getWidth() && x <= GameEngine.width) {
                if (this.selection < 10) {
                    this.selection = (this.selection + 5) % 15;
                }
                applyLevel(this.selection);
            }
            int count = pageSizes[this.tab];
            if (this.tab == 5) {
                count = 5;
            }
            int start = (GameEngine.width - count * (this.selectSprite.getWidth() + 8) + 8) / 2;
            if (y >= this.selectorY && y <= this.selectorY + this.selectSprite.getHeight() && x >= start && x < start + count * (8 + this.selectSprite.getWidth())) {
                // On tab 5 the slot index is offset by the first visible item, and lastDragX is
                // recorded so that a following drag moves from this point.
                int index = (x - start) / (this.selectSprite.getWidth() + 8);
                if (this.tab == 5) {
                    index = getScrollIndex() + index;
                    this.lastDragX = x;
                }
                if (this.mode == 0) {
                    // Coming from the tab row, the car's levels are copied before the preview
                    // changes them.
                    saveSlots();
                }
                if (index != this.selection || this.mode == 0) {
                    this.mode = 1;
                    this.selection = index;
                    applyLevel(index);
                }
            }
        }
    }

    /**
     * On tab 5, dragging inside the item row scrolls the strip by the finger's horizontal movement
     * and clamps it to the ten possible window starts. Outside a strip drag, dragging over the tab
     * row switches tabs as a touch would.
     */
    public final void onDrag(int x, int y) {
        if (isCostPrompt() || isConfirmPrompt()) {
            return;
        }
        if (this.tab == 5) {
            if (y >= this.selectorY && y <= this.selectorY + this.selectSprite.getHeight()) {
                if (!this.dragging) {
                    // Records the selection once at the start of the drag so that update can keep
                    // it if it stays visible after snapping.
                    this.dragStartSelection = this.selection;
                }
                if (x != this.lastDragX) {
                    this.dragging = true;
                }
                this.scrollOffset += x - this.lastDragX;
                this.lastDragX = x;
                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                } else {
                    int minOffset = -(10 * (this.selectSprite.getWidth() + 8));
                    if (this.scrollOffset < minOffset) {
                        this.scrollOffset = minOffset;
                    }
                }
                // -1 asks update() to pick a new snap target
                this.targetScroll = -1;
            }
        }
        if (!this.dragging) {
            selectAt(x, y);
        }
    }

    /**
     * Dispatches key presses according to focus and prompt state. Most cases act only on action 0,
     * and the last one only on action 1.
     */
    public final void onKey(int key, int action) {
        switch (key) {
            case 50:
            case 85:
                // Leaves the item row: tabs 0 to 3 go back to the equipped level and previewed
                // levels are restored.
                if (!this.confirming && this.mode == 1) {
                    this.mode = 0;
                    if (this.tab < 4) {
                        this.selection = this.slotValues[this.tab];
                        if (this.selection < 0) {
                            this.selection = 0;
                        }
                    }
                    refreshUi();
                    if (this.savedSlots != null) {
                        restoreSavedSlots();
                    }
                    this.done = false;
                    return;
                }
                break;
            case 52:
            case 88:
                if (action == 0 && !this.confirming) {
                    switch (this.mode) {
                        case 0:
                            // The tab row wraps: from tab 0 it goes to tab 6.
                            this.tab = (this.tab + 7 - 1) % 7;
                            this.selection = this.slotValues[this.tab];
                            if (this.selection < 0) {
                                this.selection = 0;
                            }
                            break;
                        case 1:
                            // The item row wraps within the page; on tab 5, moving left from 0
                            // goes to 14 and applyLevel scrolls to the last window.
                            this.selection = (this.selection + pageSizes[this.tab] - 1) % pageSizes[this.tab];
                            applyLevel(this.selection);
                            break;
                        default:
                            break;
                    }
                    refreshUi();
                }
                break;
            case 53:
            case 89:
            case 91:
                if (action == 0) {
                    switch (this.mode) {
                        case 0:
                            // Enters the item row at the equipped slot, copies the car's levels
                            // and previews that level; on tab 6 this finishes the pack choice at
                            // once.
                            this.mode = 1;
                            this.selection = this.slotValues[this.tab];
                            if (this.selection < 0) {
                                this.selection = 0;
                            }
                            saveSlots();
                            if (this.tab <= 3) {
                                this.race.getCars()[this.slotValues[4]].setLevel(this.slotMap[this.tab], this.selection + 1);
                            }
                            if (this.tab == 6) {
                                this.pendingLevel = this.selection;
                                this.done = true;
                            }
                            refreshUi();
                            return;
                        case 1:
                            if (isAvailable(this.tab, this.selection)) {
                                // A second press while a prompt is open closes the earlier-level
                                // prompt, or accepts the coin-pack offer by setting done.
                                if (this.confirming) {
                                    if (this.confirmStep != 0) {
                                        refreshUi();
                                        this.confirming = false;
                                        break;
                                    }
                                    this.done = true;
                                    break;
                                }
                                this.confirming = true;
                                String message;
                                // For tabs 0 to 3, when the level just below the selection is
                                // still for sale, the prompt names the next level to buy. Example:
                                // with two levels bought, choosing level 3 names level 2, while
                                // choosing level 2 goes to the purchase.
                                if (this.tab != 4 && this.tab != 5 && isAvailable(this.tab, this.selection - 1)) {
                                    // the previous level has to be bought first
                                    this.confirmStep = 1;
                                    String template = GameEngine.texts[166];
                                    if (this.tab == 5) {
                                        return;
                                    }
                                    message = GameEngine.replace(template, "[NAME]", describeLevel(this.levels[this.slotValues[4]][this.tab]));
                                } else {
                                    // Buys the item. Because of the check above, a tab 0 to 3
                                    // purchase always adds exactly one level; the coins are
                                    // deducted and saved, and the item is then equipped.
                                    if (coins >= costTable[this.tab][this.selection]) {
                                        this.confirming = false;
                                        boolean found = false;
                                        switch (this.tab) {
                                            case 4:
                                                this.unlocked[this.selection] = false;
                                                break;
                                            case 5:
                                                for (int i = 0; i < this.messageLog.size; i++) {
                                                    if (this.messageLog.get(i).toString().equals(GameEngine.texts[250])) {
                                                        found = true;
                                                    }
                                                }
                                                if (!found) {
                                                    this.messageLog.add(GameEngine.texts[250]);
                                                }
                                                this.owned[this.selection] = true;
                                                break;
                                            default:
                                                for (int i = 0; i < this.messageLog.size; i++) {
                                                    if (this.messageLog.get(i).toString().equals(GameEngine.texts[249])) {
                                                        found = true;
                                                    }
                                                }
                                                if (!found) {
                                                    this.messageLog.add(GameEngine.texts[249]);
                                                }
                                                this.levels[this.slotValues[4]][this.tab] = this.selection + 1;
                                                break;
                                        }
                                        setCoins(coins - costTable[this.tab][this.selection], true);
                                        refreshUi();
                                        game.saveShopData();
                                        commitSelection();
                                        break;
                                    }
                                    // not enough coins: offer to buy a coin pack
                                    this.confirmStep = 0;
                                    this.done = true;
                                    this.pendingLevel = 0;
                                    String text = GameEngine.replace(GameEngine.texts[117], "[X]", new StringBuffer().append("").append(getCost(this.pendingLevel)).toString());
                                    String code = game.serverLink.getOperatorId();
                                    String price;
                                    if (code.equals("255")) {
                                        price = GameEngine.replace(GameEngine.texts[349], "[COST]", game.serverLink.getPrice(game.getOfferName(this.pendingLevel)));
                                    } else if (code.equals("257")) {
                                        price = GameEngine.replace(GameEngine.texts[350], "[COST]", game.serverLink.getPrice(game.getOfferName(this.pendingLevel)));
                                    } else {
                                        price = new StringBuffer().append(game.serverLink.getPrice(game.getOfferName(this.pendingLevel))).append(" ").append(game.serverLink.getCurrency()).toString();
                                    }
                                    message = new StringBuffer().append(text).append(" ").append(GameEngine.replace(GameEngine.texts[173], "[COST]", price)).toString();
                                    String note = game.serverLink.getActionLabel(game.getOfferName(this.pendingLevel));
                                    if (note != null) {
                                        message = new StringBuffer().append(message).append(" ").append(note).toString();
                                    }
                                }
                                setDescription(message, 1, 2);
                                return;
                            }
                            handleSelect();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 54:
            case 86:
                if (action == 0 && !this.confirming) {
                    switch (this.mode) {
                        case 0:
                            // Next tab, wrapping from tab 6 back to tab 0.
                            this.tab = (this.tab + 1) % 7;
                            this.selection = this.slotValues[this.tab];
                            if (this.selection < 0) {
                                this.selection = 0;
                            }
                            break;
                        case 1:
                            // Next item, wrapping to 0 after the last slot of the page.
                            this.selection = (this.selection + 1) % pageSizes[this.tab];
                            applyLevel(this.selection);
                            break;
                        default:
                            break;
                    }
                    refreshUi();
                    return;
                }
                break;
            case 56:
            case 87:
                if (!this.confirming && this.mode == 0) {
                    // Like the enter key in the tab row, except that tab 5 starts at the first
                    // visible item rather than the stored slot.
                    this.selection = this.slotValues[this.tab];
                    if (this.tab == 5) {
                        this.selection = getScrollIndex();
                    }
                    if (this.selection < 0) {
                        this.selection = 0;
                    }
                    saveSlots();
                    if (this.tab <= 3) {
                        this.race.getCars()[this.slotValues[4]].setLevel(this.slotMap[this.tab], this.selection + 1);
                    }
                    this.mode = 1;
                    if (this.tab == 6) {
                        this.pendingLevel = this.selection;
                        this.done = true;
                    }
                    refreshUi();
                    return;
                }
                break;
            case 90:
            case 95:
                if (action == 1) {
                    // Closes an open prompt; otherwise leaves the item row as the first case does.
                    if (this.confirming) {
                        this.done = false;
                        this.confirming = false;
                        refreshUi();
                        return;
                    }
                    if (this.mode == 1) {
                        this.mode = 0;
                        if (this.tab < 4) {
                            this.selection = this.slotValues[this.tab];
                            if (this.selection < 0) {
                                this.selection = 0;
                            }
                        }
                        refreshUi();
                        if (this.savedSlots != null) {
                            restoreSavedSlots();
                        }
                        this.done = false;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the banner timing and the tab 5 scroll easing; it must be called each frame, since
     * neither advances by itself.
     */
    public final void update() {
        if (!this.messageLog.isEmpty()) {
            if (this.animPhase == 0) {
                this.animPhase = 1;
                this.bannerStart = System.currentTimeMillis();
            }
            // The phases change at 75 ms, 150 ms and 1500 ms after the banner starts; the message
            // is then removed, and the next one starts on the following call.
            long elapsed = System.currentTimeMillis() - this.bannerStart;
            if (this.animPhase == 1 && elapsed > 75) {
                this.animPhase = 2;
            }
            if (this.animPhase == 2 && elapsed > 150) {
                this.animPhase = 3;
            }
            if (this.animPhase == 3 && elapsed > 1500) {
                this.animPhase = 0;
                this.messageLog.removeAt(0);
            }
        }
        if (!this.dragging) {
            int pitch = 8 + this.selectSprite.getWidth();
            if (this.targetScroll == -1) {
                // snap the strip to the nearest whole slot
                if (this.scrollOffset % pitch == 0) {
                    this.targetScroll = this.scrollOffset;
                } else {
                    // Rounds to the nearest slot. Example: pitch 40 and offset -70 leave a
                    // remainder of 30, more than 20, so the target is -80; offset -50 leaves 10
                    // and rounds to -40.
                    this.targetScroll = ((-this.scrollOffset) % pitch > (pitch / 2) ? (Bootstrap.abs(this.scrollOffset) / pitch) + 1 : this.scrollOffset / pitch) * pitch;
                    if (this.targetScroll > 0) {
                        this.targetScroll = -this.targetScroll;
                    }
                }
                int firstVisible = (-1 * this.targetScroll) / (this.selectSprite.getWidth() + 8);
                // Moves a third of the gap per call, and lands exactly on the target once the
                // remaining gap is smaller than a step, or at once if the gap is under 3 pixels.
                this.scrollStep = (this.targetScroll - this.scrollOffset) / 3;
                // Selects the first visible item, unless the item selected when the drag began is
                // still inside the new window. Example: target -80 with pitch 40 shows items 2 to
                // 6.
                this.selection = firstVisible;
                if (this.dragStartSelection >= firstVisible && this.dragStartSelection < firstVisible + 5) {
                    this.selection = this.dragStartSelection;
                }
                refreshUi();
            } else if (this.scrollOffset != this.targetScroll) {
                // Example: from -70 to -80 the step is -3, so the offset goes -73, -76, -79 and
                // then jumps to -80.
                if (Bootstrap.abs(this.targetScroll - this.scrollOffset) < Bootstrap.abs(this.scrollStep) || this.scrollStep == 0) {
                    this.scrollOffset = this.targetScroll;
                } else {
                    this.scrollOffset += this.scrollStep;
                }
            }
        }
    }

    public final void unlockItem(int item) {
        // Marks tab 5 item as owned and saves.
        this.owned[item] = true;
        game.saveShopData();
    }

    /**
     * Builds one name per tab from the text table; the tab 6 name comes from another entry when
     * the language is 11.
     */
    public final void initCategoryNames() {
        String lastName;
        if (GameEngine.language == 11) {
            lastName = GameEngine.texts[351];
        } else {
            lastName = GameEngine.texts[228];
        }
        this.categoryNames = new String[]{GameEngine.texts[104], GameEngine.texts[105], GameEngine.texts[106], GameEngine.texts[107], GameEngine.texts[108], GameEngine.texts[109], lastName};
    }
}
