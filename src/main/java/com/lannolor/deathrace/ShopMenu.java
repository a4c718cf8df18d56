/*
 * Runs a shop screen where the player picks one of seven categories on a strip, steps through that
 * category's levels, previews stat changes on the selected car, and buys levels from a static coin
 * balance. Key and touch handlers move the cursor between the category strip and the level row and
 * call onLevelChanged, commitLevel and refreshView, which rebuild the title, footer and info
 * panels that paint draws. Ownership lives in ownedLevels, levelUnlocked and bought; serialize
 * writes it and load reads it back in the same semicolon format. loadSprites must run before
 * paint, update or any touch handler, because they read its sprites and the layout it computes.
 * update also times the notice banner and snaps the scrolled WHEELS row to whole cells.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

import unnamed.AlignedSprite;
import unnamed.BitmapFont;
import unnamed.Cell;
import unnamed.ListView;
import unnamed.ObjectList;
import unnamed.Row;
import unnamed.TextCell;

/**
 * Category indices 0 to 6 index categoryLabels, categoryLevelCosts, maxLevelsPerCategory and
 * selectedLevelPerCategory alike; categories 0 to 2 have no named constant but take the same
 * generic ownedLevels path as NITRO.
 */
public final class ShopMenu {

	/**
	 * Categories 0–3 are per-car levels bought in order. DRIVER picks one of three car slots,
	 * WHEELS holds 15 entries named from the catalog's track list and bought singly, and UPGRADE
	 * lists offers whose coin amount comes from costOf.
	 */
	private static final int CATEGORY_NITRO = 3;
	private static final int CATEGORY_DRIVER = 4;
	private static final int CATEGORY_WHEELS = 5;
	private static final int CATEGORY_UPGRADE = 6;

	private static final int CURSOR_CATEGORY = 0;
	private static final int CURSOR_LEVEL = 1;

	private static final int COL_CELL_BG = 0x2C5A72;
	private static final int COL_CURSOR = 0xB8F4FF;

    /**
     * Coin amounts of the UPGRADE offers, indexed by offer; it must be set before
     * setCatalogLoaded(true), which sizes the UPGRADE row from its length.
     */
    public static int[] upgradeCosts;
    /**
     * Fifteen labels, enough for the longest category (WHEELS); paintLevels draws them with
     * romanSprite and handles only the letters I, V and X.
     */
    private final String[] romanNumerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X",
			"XI", "XII", "XIII", "XIV", "XV"};
	// price of every level, per category
    private static final int[][] categoryLevelCosts = {{100, 150, 200, 300, 400}, {100, 150, 200, 300, 400},
			{100, 150, 200, 300, 400}, {200, 200, 400, 600, 800}, {500, 500, 500},
			{50, 50, 50, 100, 100, 100, 200, 200, 200, 400, 400, 400, 800, 800, 800}, {0, 0, 0, 0}};
	private final int gaugeHeight;
	private final int gaugeWidth;
	/**
	 * One sprite id per NITRO level, used by refreshView to build the nitro picture; its five
	 * entries match the NITRO level count.
	 */
	private final int[] nitroSpriteIds = {75, 74, 73, 72, 71};
	// when false every upgrade costs a flat 700 and only one upgrade entry is shown
	private static boolean catalogLoaded = true;
    /**
     * Detail-area text or picture, sized and placed by showMessage; while a purchase prompt is
     * pending it is painted instead of the stats.
     */
    private ListView infoPanel;
    private Sprite categoryFrame;
    private Sprite categoryFrameDimmed;
    private Sprite railTile;
    private Sprite categoryLevelRowsSprite;
	private Sprite digitSprite;
	private Sprite romanSprite;
	private Sprite ownedSprite;
    private Sprite[] vehicleSprites;
    private int selectionCursor; // see CURSOR_CATEGORY / CURSOR_LEVEL
	/**
	 * Maps a category 0–3 to its index in a Car's level array. It swaps 0 with 2 and 1 with 3,
	 * so it is its own inverse, which is why categoryForEquippedSlot holds the same values.
	 */
	private final int[] equippedLevelForCategory = new int[]{
		2, 3, 0, 1
    };
    private final int[] categoryForEquippedSlot = new int[]{
		2, 3, 0, 1
    };
    private String[] categoryLabels;
    /**
     * currentCategory is the highlighted category; selectedLevel is the level under the cursor in
     * the level row, which may differ from the equipped entry in selectedLevelPerCategory while
     * browsing.
     */
    private int currentCategory;
    private int selectedLevel;
	/**
	 * True while infoPanel shows a purchase prompt; promptPhase 0 marks the not-enough-coins
	 * prompt and 1 the buy-the-previous-level-first prompt, which isPromptOpen and isChoiceOpen
	 * tell apart.
	 */
	private boolean purchasePending;
    private int promptPhase;
	/**
	 * Per car slot and category 0–3, the number of levels owned, which is also the index of the
	 * next level to buy; isAvailable treats a level at or above it as buyable.
	 */
	private int[][] ownedLevels;
	/**
	 * Per DRIVER level, true while it can still be bought; buying sets it false, and initLevels
	 * starts with only level 0 false.
	 */
	private boolean[] levelUnlocked;
	/**
	 * Per WHEELS entry, true once owned; initLevels starts with entry 0 owned.
	 */
	private boolean[] bought;
	private int categoryStripX;
	/**
	 * These start values are overwritten by loadSprites.
	 */
	private int listTop = 128;
	private int levelRowHeight;
	private int buttonHeight;
	private int menuHeight;
	private int levelRowY = 100;
	private int gaugeX;
	private int gaugeY;
    private int cellWidth = 27;
    private int categoryCellY;
    /**
     * Equipped level per category. Entries 0–3 are the selected car's 1-based levels minus one, so
     * -1 means none owned; the DRIVER entry is the car slot used to index levelStore.getCars().
     */
    private int[] selectedLevelPerCategory;
	/**
	 * Level count per category. setCatalogLoaded rewrites the UPGRADE entry, and because the array
	 * is static, that change is shared by every ShopMenu.
	 */
	private static int[] maxLevelsPerCategory = {5, 5, 5, 5, 3, 15, 1};
    private final Font font;
    private final BitmapFont uiTheme;
	private static int coins = 0;
    /**
     * Set by each constructor and used by the static setCoins, so saves go to the game of the most
     * recently built ShopMenu.
     */
    private static GameEngine gameInstance;
	/**
	 * Index of the ';' that ended the last field read by readInt or readBool; load sets it to -1
	 * so the first field starts at 0.
	 */
	private int parsePos;
	private final Race levelStore;
	/**
	 * Reported by isExitRequested. It is set when the UPGRADE row is entered or a not-enough-coins
	 * prompt is confirmed, and cleared by close, the Up and Back keys, and showPrompt when coins
	 * suffice.
	 */
	private boolean catalogOpen;
    /**
     * Offer index returned by getChosen: the UPGRADE level under the cursor, or the catalogSize
     * index when a prompt offers coins.
     */
    private int savedLevel;
	/**
	 * Per car slot, how often the top level (index 4) of category 2 (advancedCounts) or category 0
	 * (basicCounts) was committed.
	 */
	private int[] advancedCounts;
	private int[] basicCounts;
    private TrackSelectScreen catalog;
	// levels of the selected car saved before previewing, restored on cancel
	private int[] startPendingLevel;
    /**
     * Queue of notice texts: update animates and removes the head, paint draws it.
     */
    private ObjectList notices;
	private int noticeY;
    /**
     * Banner phase 0 is idle and 1–3 are the steps that update times from purchaseAnimStartMs.
     */
    private long purchaseAnimStartMs;
    private int purchaseAnimPhase;
	private ListView titlePanel;
	private ListView footerPanel;
	private boolean showPriceIcon;
	private boolean showOwnedIcon;
    /**
     * The selectedLevel held when a drag began; update keeps it selected if it is still inside the
     * snapped window.
     */
    private int gridScrollAnchor;
    /**
     * Horizontal shift of the WHEELS row in pixels, from 0 down to minus ten cell steps, where a
     * step is the frame width plus the 8-pixel gap.
     */
    private int scrollOffsetPx = 0;
    private boolean dragging;
    private int dragLastX;
    /**
     * snapTargetPx is the offset update moves toward, by snapStepPx per call; drag sets it to -1
     * to ask update to compute a new target.
     */
    private int snapStepPx;
	private int snapTargetPx;

	/**
	 * Read once at construction; it selects the x positions of the stat rows and the gauge.
	 */
	private boolean landscape = Engine.width > Engine.height;
		
	/**
	 * GameEngine.buttonSprite must be loaded, since the gauge size comes from it; car slots 0–2 of
	 * the store are indexed throughout, matching the three DRIVER levels.
	 */
	public ShopMenu(GameEngine game, Race store, Font font, BitmapFont theme) {
		this.font = font;
		uiTheme = theme;
		infoPanel = new ListView(Engine.width - 6, 2*Engine.height/3, 149);
		gameInstance = game;
		levelStore = store;
		vehicleSprites = new Sprite[3];
		notices = new ObjectList();
		// Row heights scale from a 320-pixel reference height but never drop below the font
		// height; e.g. at height 640 the title row is 28*640/320 = 56 pixels.
		levelRowHeight = Math.max((28*Engine.height/320), this.font.getHeight());
		titlePanel = new ListView(Engine.width -13-13, levelRowHeight, 149);
		titlePanel.setLooping(false);
		titlePanel.setColors(-1, -1);
		buttonHeight = Math.max((22*Engine.height/320), this.font.getHeight());
		footerPanel = new ListView(Engine.width -13-13-9, buttonHeight, 149);
		footerPanel.setLooping(false);
		footerPanel.setColors(-1, -1);
		footerPanel.setLayout(2);
		initLevels();
		basicCounts = new int[3];
		advancedCounts = new int[3];
		initNames();
		// This resets shared static state, so building a second ShopMenu also undoes an earlier
		// setCatalogLoaded(true).
		setCatalogLoaded(false);
		// The gauge is a 2×2 tile of buttonSprite.
		gaugeHeight = (GameEngine.buttonSprite.getHeight()<<1);
		gaugeWidth = (GameEngine.buttonSprite.getWidth()<<1);
	}

	/**
	 * Loads the sprites and derives the vertical layout from top to bottom: category strip,
	 * banner, level row, title row, detail area and footer. paint, refreshView and the touch
	 * handlers use these fields.
	 */
	public final void loadSprites() {
		categoryFrame = GameEngine.loadSprite(83);
		categoryFrameDimmed = GameEngine.loadSprite(84);
		categoryLevelRowsSprite = GameEngine.loadSprite(113);
		digitSprite = GameEngine.loadSprite(145);
		romanSprite = GameEngine.loadSprite(118);
		ownedSprite = GameEngine.loadSprite(141);
		vehicleSprites[0] = GameEngine.loadSprite(78);
		vehicleSprites[1] = GameEngine.loadSprite(77);
		vehicleSprites[2] = GameEngine.loadSprite(76);
		railTile = GameEngine.loadSprite(124);
		// Centres the seven-frame strip by starting 3.5 frame widths left of the centre; e.g.
		// width 240 with 30-pixel frames gives 120-90-15 = 15, so the strip spans 15 to 225.
		categoryStripX = Engine.centerX - 3*categoryFrame.getWidth() - categoryFrame.getWidth()/2;
		cellWidth = categoryFrame.getWidth();
		categoryCellY = GameEngine.headerHeight+35;
		// The level row starts one frame width below the strip top, past the banner, with 3 pixels
		// of spacing.
		levelRowY = categoryCellY+cellWidth+GameEngine.bannerSprite.getHeight()+4-1;
		listTop = levelRowY+categoryFrame.getWidth()+2;
		// Height of the detail area: 414 minus everything from panelY to listTop, the title and
		// footer rows and 2 pixels.
		menuHeight = 414-(listTop-GameEngine.panelY)-buttonHeight-levelRowHeight-2;
		// Centres the gauge vertically in the detail area, between the title row and the footer.
		gaugeY = listTop+levelRowHeight+(menuHeight-gaugeHeight)/2;
		// Matches the left margins paintDetail uses for the stat rows: 170 in landscape, 10
		// otherwise.
		if (landscape){
			gaugeX = Engine.width-3-gaugeWidth-170;
		}else{
			gaugeX = Engine.width-3-gaugeWidth-10;
		}
		// Centres the banner-high notice strip inside the footer bar.
		noticeY = listTop+levelRowHeight+menuHeight+(buttonHeight-GameEngine.bannerSprite.getHeight())/2;
	}
	/**
	 * Drops the sprites loadSprites fetched; paint, update and the touch handlers use them, so
	 * loadSprites must run again before any of those are called.
	 */
	public final void unloadSprites() {
		categoryFrame = null;
		categoryFrameDimmed = null;
		categoryLevelRowsSprite = null;
		digitSprite = null;
		romanSprite = null;
		ownedSprite = null;
		vehicleSprites[0] = null;
		vehicleSprites[1] = null;
		vehicleSprites[2] = null;
		railTile = null;
		infoPanel.unload();
	}
	/**
	 * Adds costOf(category) coins to the balance and saves it; showPrompt(true) calls it with
	 * savedLevel.
	 */
	public static void refund(int category) {
		setCoins(coins + costOf(category), true);
	}
	
	public final int getChosen() {
		return savedLevel;
	}
	
	public final boolean isIdle() {
		return !isPromptOpen() && !isChoiceOpen();
	}

	/**
	 * Draws back to front: header with the coin count, category strip, level row, title and footer
	 * panels, the detail area, and finally the notice banner on top.
	 */
	public final void paint(Graphics g) {
		g.setFont(font);
		GameEngine.drawBackdrop(g);
		GameEngine.drawPanel(g);
		int textY = (GameEngine.headerHeight - font.getHeight()) / 2;
		int signY = (GameEngine.headerHeight - GameEngine.signSprite.getHeight()) / 2 - 1;
		g.setColor(0xffffff);
		g.drawString(Engine.texts[225], 5, textY, Graphics.TOP | Graphics.LEFT);
		
		GameEngine.signSprite.setPosition(Engine.width - GameEngine.signSprite.getWidth() - 2, signY);
		GameEngine.signSprite.paint(g);
		// The coin count is right-aligned 2 pixels left of the coin sign, which is placed first.
		g.drawString(""+coins, GameEngine.signSprite.getX() - 2, textY, Graphics.TOP | Graphics.RIGHT);
				
		paintSlots(g);		
		paintLevels(g);
		
		// scroll arrows on both sides of the wheel strip
		if (currentCategory == CATEGORY_WHEELS){
			int arrowY = levelRowY + (categoryFrame.getWidth()-GameEngine.arrowSprite.getHeight())/2;
			GameEngine.arrowSprite.setTransform(Sprite.TRANS_NONE);
			GameEngine.arrowSprite.setPosition(Engine.width - GameEngine.arrowSpriteAlt.getWidth() - 5,arrowY);
			GameEngine.arrowSprite.paint(g);
			GameEngine.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
			GameEngine.arrowSprite.setPosition(5,arrowY);
			GameEngine.arrowSprite.paint(g);
		}
		g.setColor(COL_CELL_BG);
		g.fillRect(3, listTop, Engine.width - 6, levelRowHeight);
		g.setColor(0xffffff);
		// The level cursor is hidden during a WHEELS drag, because selectedLevel is only brought
		// back in line when update snaps.
		if (selectionCursor == CURSOR_LEVEL && !(currentCategory == CATEGORY_WHEELS && dragging)){
			int mcat = maxLevelsPerCategory[currentCategory];
			int lvl = selectedLevel;
			if (currentCategory == CATEGORY_WHEELS){mcat = 5;}
			// Same centring as paintLevels: mcat cells of frame width plus an 8-pixel gap, minus
			// the trailing gap. For WHEELS a five-cell window is shifted by scrollOffsetPx, so the
			// box lands on the scrolled cell.
			int offx = (Engine.width - (mcat*(categoryFrame.getWidth() + 8)) + 8) / 2;
			if (currentCategory == CATEGORY_WHEELS){offx += scrollOffsetPx;}
			int cx = offx + lvl*(categoryFrame.getWidth() + 8);
			g.setColor(COL_CURSOR);
			g.drawRect(cx-1, levelRowY-1, categoryFrame.getWidth()+1, categoryFrame.getHeight()+1);
			g.drawRect(cx-2, levelRowY-2, categoryFrame.getWidth()+3, categoryFrame.getHeight()+3);
		}
		titlePanel.paint(g);
		g.setColor(COL_CELL_BG);
		g.fillRect(3, listTop+levelRowHeight+menuHeight, Engine.width-6, buttonHeight);
		footerPanel.paint(g);
		if (showPriceIcon){GameEngine.priceCoinSprite.paint(g);}
		if (showOwnedIcon){ownedSprite.paint(g);}
		// A pending prompt replaces the detail area. Otherwise categories 0–2 and DRIVER show stat
		// bars, WHEELS a vehicle picture, and NITRO and UPGRADE the info panel.
		if (purchasePending) {
			infoPanel.paint(g);
		}else{
			if (currentCategory == CATEGORY_DRIVER || currentCategory < CATEGORY_NITRO) {
				paintDetail(g);
			}else if (currentCategory == CATEGORY_WHEELS){
				// catalog.getScenery must give 1 to 3 for every wheel, as there are three vehicle
				// sprites.
				int selectedFrame = catalog.getScenery(selectedLevel) - 1;
				int lx = (Engine.width-vehicleSprites[selectedFrame].getWidth())/2;
				int ly = listTop+levelRowHeight+(menuHeight-vehicleSprites[selectedFrame].getHeight())/2;
				vehicleSprites[selectedFrame].setPosition(lx,ly);
				vehicleSprites[selectedFrame].paint(g);
			}else{
				infoPanel.paint(g);
				if (currentCategory == CATEGORY_NITRO){
					// For NITRO the bar shows stat 1 of the equipped car, the one paintDetail
					// skips, centred across ten segments at four fifths of the first info cell's
					// height.
					paintDigits(g, (Engine.width-(digitSprite.getWidth()-2)*10)>>1, infoPanel.getRow(0).getCell(0).getY()+4*infoPanel.getRow(0).getCell(0).getHeight()/5, (levelStore.getCars()[selectedLevelPerCategory[CATEGORY_DRIVER]].getDetailValues()[1]));
				}
			}
		}
		// Banner steps set by update: 1 is a 4-pixel white line, 2 a grey bar, and 3 a gradient
		// carrying the oldest queued notice.
		if(purchaseAnimPhase>0){
			switch(purchaseAnimPhase){
				case 1:
					g.setColor(0xffffff);
					g.fillRect(0, noticeY+GameEngine.bannerSprite.getWidth()/2-2, Engine.width, 4);
					break;
				case 2:
					g.setColor(0x808080);
					g.fillRect(0, noticeY, Engine.width, GameEngine.bannerSprite.getWidth());
					break;
				case 3:
					Engine.fillGradient(g, 0, noticeY, Engine.width, GameEngine.bannerSprite.getHeight(), 0x121A1D, 0x1F282C, GameEngine.bannerSprite.getHeight(), GameEngine.bannerSprite.getHeight(), true);
					g.setColor(0xffffff);
					g.drawString(notices.get(0).toString(), Engine.centerX, noticeY+(GameEngine.bannerSprite.getWidth()-font.getHeight())/2, Graphics.TOP | Graphics.HCENTER);
					break;
			}
		}
	}

	/**
	 * Draws the category strip with the current category's frame bright and rail tiles on both
	 * sides, black lines above and below, the banner row with the category name, and a double
	 * cursor box when the strip has the cursor.
	 */
	private void paintSlots(Graphics g) {
		int y = categoryCellY+(cellWidth-categoryFrame.getHeight())/2;
		
		for (int x = 0; x < categoryStripX; x += railTile.getWidth()) {
			railTile.setPosition(x, y);
			railTile.paint(g);
		}
		for (int x = categoryStripX + (7 * railTile.getWidth()); x < Engine.width; x += railTile.getWidth()) {
			railTile.setPosition(x, y);
			railTile.paint(g);
		}
		Sprite s = categoryFrameDimmed;
		for (int i = 0; i < 7; i++) {
			s = categoryFrameDimmed;
			// Category c sits at strip position (c+3) mod 7, so category 0 is in the middle; e.g.
			// UPGRADE (6) is at position 2, and the frame drawn is the position index.
			if (i == (((currentCategory + 3) + 7)% 7)) {
				s = categoryFrame;
			}
			s.setPosition(categoryStripX + (i * s.getWidth()), y);
			s.setFrame(i);
			s.paint(g);
		}
		// The end tiles are drawn last, so they paint over whatever lies at the screen's two
		// edges.
		railTile.setPosition(0, y);
		railTile.paint(g);
		railTile.setPosition(Engine.width - categoryFrameDimmed.getWidth(), y);
		railTile.paint(g);
		g.setColor(0x000000);
		g.drawLine(0, y-1, Engine.width, y-1);
		g.drawLine(0, (y+s.getHeight())+1, Engine.width, (y+s.getHeight())+1);
		for (int i = 0; i < ((Engine.width/ GameEngine.bannerSprite.getWidth())+1); i++) {
			GameEngine.bannerSprite.setPosition(i*GameEngine.bannerSprite.getWidth(), categoryCellY + cellWidth);
			GameEngine.bannerSprite.paint(g);
		}

		g.setColor(COL_CURSOR);
		g.drawString(categoryLabels[currentCategory], Engine.centerX, categoryCellY + cellWidth+((GameEngine.bannerSprite.getWidth()-g.getFont().getHeight())/2), Graphics.TOP | Graphics.HCENTER);
	
		if (selectionCursor == CURSOR_CATEGORY) {
			int ind = (((currentCategory + 3) + 7) % 7);
			g.drawRect(categoryFrame.getWidth() * ind + categoryStripX - 1, y-1, categoryFrame.getWidth()+1, categoryFrame.getHeight()+1);
			g.drawRect(categoryFrame.getWidth() * ind + categoryStripX - 2, y-2, categoryFrame.getWidth()+3, categoryFrame.getHeight()+3);
		}
	}
	/**
	 * Number of whole cell steps the WHEELS row is scrolled, i.e. the first visible entry; e.g.
	 * offset -130 with a 50-pixel step gives 2.
	 */
	private int getScrollIndex(){
		return (-1 * scrollOffsetPx)/(categoryFrame.getWidth() + 8);
	}
	/**
	 * Draws the level row, each cell with a frame, a black outline and a Roman numeral. Frame 7
	 * marks a buyable level and the category's icon frame an owned one; the numeral is white when
	 * owned, green when affordable and red when not.
	 */
	private void paintLevels(Graphics g) {
		int mcat = maxLevelsPerCategory[currentCategory];
		if (currentCategory == CATEGORY_WHEELS){mcat = 5;}
		int offx = (Engine.width - (mcat*(categoryFrame.getWidth() + 8)) + 8) / 2;
		// Background box behind the equipped level; an equipped value of -1 (none owned) puts it
		// on the first cell.
		int barx = offx + ((categoryFrame.getWidth() + 8)*(selectedLevelPerCategory[currentCategory]%mcat));
		if(selectedLevelPerCategory[currentCategory]==-1){barx = offx;}
		if(currentCategory != CATEGORY_WHEELS && currentCategory != CATEGORY_UPGRADE || (!catalogLoaded && currentCategory == CATEGORY_UPGRADE)){g.setColor(COL_CELL_BG);g.fillRect(barx-4, levelRowY-4, categoryFrame.getWidth()+8, categoryFrame.getWidth()+8);}
		int firstVisible = getScrollIndex();
		int cli = 0;
		int clt = 0;
		int clw = 0;
		int clh = 0;
		if (currentCategory == CATEGORY_WHEELS){
			cli = g.getClipX();
			clt =  g.getClipY();
			clw =  g.getClipWidth();
			clh =  g.getClipHeight();
			g.setClip(offx-2, levelRowY, 5*categoryFrame.getWidth()+32+2, categoryFrame.getHeight());
			// scrollOffsetPx is zero or negative; adding back firstVisible whole steps leaves only the
			// sub-cell remainder, so the first drawn cell is wheel firstVisible.
			offx+=scrollOffsetPx+(firstVisible*(categoryFrame.getWidth() + 8));
			// Six cells let a partly scrolled extra cell slide in; at firstVisible 10 only five remain,
			// keeping indices within 0–14.
			mcat = 6;
			if (firstVisible == 10){mcat = 5;}
		}
		int cost = 0;
		for (int i = 0; i < mcat; i++) {
			Sprite s = categoryFrameDimmed;
			if (i == selectedLevelPerCategory[currentCategory] && currentCategory != CATEGORY_WHEELS && currentCategory != CATEGORY_UPGRADE || currentCategory == CATEGORY_UPGRADE && !catalogLoaded) {
				s = categoryFrame;
			}
			s.setPosition(offx, levelRowY);
			if (currentCategory != CATEGORY_WHEELS && isAvailable(currentCategory, i) || currentCategory == CATEGORY_WHEELS && isAvailable(currentCategory, firstVisible+i)){
				s.setFrame(7);
			}else{
				s.setFrame((currentCategory + 3) % 7);
			}
			s.paint(g);
			g.setColor(0x000000);
			g.drawRect(offx, levelRowY, categoryFrame.getWidth()-1, categoryFrame.getHeight()-1);

			int lvlx = offx + categoryFrame.getWidth() - 2;
			int lvly = levelRowY + categoryFrame.getHeight() - romanSprite.getHeight() - 2;
			int lvl = i;
			if (currentCategory == CATEGORY_WHEELS){
				lvl = firstVisible+i;
			}
			int lvlColor = -1;
			
			// For categories 0–3 the cost accumulates over buyable cells from left to right,
			// because lower levels must be bought first. E.g. with 2 levels of category 0 owned
			// and 400 coins, III costs 200 (green) and IV costs 200+300 = 500 (red). DRIVER and
			// WHEELS price each cell alone.
			if(isAvailable(currentCategory, lvl)){
				if(currentCategory != CATEGORY_DRIVER && currentCategory != CATEGORY_WHEELS){
					cost += categoryLevelCosts[currentCategory][lvl];
				}else{
					cost = categoryLevelCosts[currentCategory][lvl];
				}
				if (cost <= coins){
					lvlColor = 0x00ff00;
				}else{
					lvlColor = 0xff0000;
				}
			}
			// frame offset of the numeral colour: white, green (affordable) or red
			int pos = 0;
			if (lvlColor == 0x00ff00) {
				pos = 3;
			}
			if (lvlColor == 0xff0000) {
				pos = 6;
			}
			int tlx = lvlx;
			for (int chNum = 0; chNum < romanNumerals[lvl].length(); chNum++) {
				char numeral = romanNumerals[lvl].charAt(romanNumerals[lvl].length()-chNum-1);
				
				if (numeral == 'I') {
					romanSprite.setFrame(pos);
					tlx -= 15;
				} else if (numeral == 'V') {
					romanSprite.setFrame(pos+1);
					tlx -= 14;

				} else {
					romanSprite.setFrame(pos+2);
					tlx -= 15;
				}
				if (chNum > 0) {
					int tch = romanNumerals[lvl].length()-chNum;
					if (romanNumerals[lvl].charAt(tch) == 'I') {
						tlx += 5;
					}
				}
				romanSprite.setPosition(tlx, lvly);
				romanSprite.paint(g);
			}
			offx += 8 + categoryFrame.getWidth();
		}
		// Restores the clip that was saved before the WHEELS window was clipped.
		if (currentCategory == CATEGORY_WHEELS){
			g.setClip(cli,clt,clw,clh);
		}
	}
	// draws a ten-segment bar, half a segment per 5 points
	private void paintDigits(Graphics g, int x, int y, int value) {
		int cx = g.getClipX();
		int cy =  g.getClipY();
		int cw =  g.getClipWidth();
		int ch =  g.getClipHeight();
		digitSprite.setFrame(0);
		for(int i = 0;i<10;i++){
			digitSprite.setPosition(x+i*(digitSprite.getWidth()-2), y);
			// At the partial segment, frame 1 is drawn full width, then frame 0 over its left half
			// through a clip. E.g. value 35 gives three frame-0 segments, one half segment and six
			// frame-1 segments. A remainder of 6–9 draws the segment fully in frame 0, and a value
			// of 100 or more fills all ten.
			if(i==value/10 && value%10<=5){
				digitSprite.setFrame(1);
				digitSprite.paint(g);
				digitSprite.setFrame(0);
				g.setClip(x+i*(digitSprite.getWidth()-2), y, digitSprite.getWidth()>>1, digitSprite.getHeight());
			}
			if(i>value/10 || (i==value/10 && value%10==0)){
				digitSprite.setFrame(1);
			}
			digitSprite.paint(g);
			// Restores the clip after every segment, which undoes the half-width clip.
			g.setClip(cx,cy,cw,ch);
		}
	}
	/**
	 * Draws four stat labels and bars, skipping index 1 in both loops, with equal gaps above,
	 * between and below. It then draws the 2×2 gauge tile with a black border and paints the car
	 * on it.
	 */
	private void paintDetail(Graphics g){
		// Gap = (menuHeight - 4 row heights) / 5; e.g. a 200-pixel area with 30-pixel rows gives
		// 16.
		int iy = ((menuHeight-4*categoryLevelRowsSprite.getHeight())/5);
		int ly = listTop+levelRowHeight+iy+1;
		for(int i=0;i<5;i++){
			if(i==1){continue;}
			if(landscape){
				categoryLevelRowsSprite.setPosition(170, ly);
			}else{
				categoryLevelRowsSprite.setPosition(10, ly);
			}
			categoryLevelRowsSprite.setFrame(i);
			categoryLevelRowsSprite.paint(g);
			ly+=iy+categoryLevelRowsSprite.getHeight();
		}
		// Shows the equipped car, or in DRIVER the car under the cursor.
		int levelIndex = selectedLevelPerCategory[CATEGORY_DRIVER];
		if(currentCategory == CATEGORY_DRIVER){
			levelIndex = selectedLevel;
		}
		// Centres the ten-segment bars between the label column and the gauge, then shifts them 4
		// pixels further left.
		int lx = categoryLevelRowsSprite.getX()+categoryLevelRowsSprite.getWidth()+((gaugeX-(categoryLevelRowsSprite.getX()+categoryLevelRowsSprite.getWidth())-(digitSprite.getWidth()-2)*10)/2-4);
		iy = ((menuHeight-4*digitSprite.getHeight())/5);
		ly = listTop+levelRowHeight+iy;
		byte[] stats = levelStore.getCars()[levelIndex].getDetailValues();
		for(int i=0;i<5;i++){
			if(i==1){continue;}
			paintDigits(g, lx, ly, stats[i]);
			ly+=iy+digitSprite.getHeight();
		}
		ly = listTop+levelRowHeight+(menuHeight-gaugeHeight)/2;
		GameEngine.buttonSprite.setFrame(2);
		for(int i = 0;i<(gaugeWidth/GameEngine.buttonSprite.getWidth());i++){
			for(int j = 0;j<(gaugeHeight/GameEngine.buttonSprite.getHeight());j++){
				GameEngine.buttonSprite.setPosition(gaugeX+i*GameEngine.buttonSprite.getWidth(), ly+j*GameEngine.buttonSprite.getHeight());
				GameEngine.buttonSprite.paint(g);
			}
		}
		g.setColor(0x000000);
		g.drawRect(gaugeX, ly, gaugeWidth-1, gaugeHeight-1);
		levelStore.getCars()[levelIndex].paint(g);
	}
	/**
	 * Offer index the coin prompts use: 1 when upgradeCosts has entries, else 0.
	 */
	public static int catalogSize(){
    	return (upgradeCosts != null && upgradeCosts.length > 0 ? 1 : 0);
    }
	public static int costOf(int itemIndex){
		if (catalogLoaded){
			return upgradeCosts[itemIndex];
		}else{
			return 700;
		}
	}

	/**
	 * Text for a level of the current category: the catalog's track-list name shifted by one for
	 * WHEELS, text-table entries for DRIVER and NITRO, the coin amount for UPGRADE, or otherwise
	 * the category name plus a Roman numeral, where a negative index shows as I.
	 */
	private String labelOf(int index) {
		String s;
		if (currentCategory == CATEGORY_WHEELS){
			s = catalog.getTrackNameList().get(index + 1).toString();
    	}else if (currentCategory == CATEGORY_DRIVER){
    		s = Engine.texts[index + 280];
    	}else if (currentCategory == CATEGORY_NITRO){
    		s = Engine.texts[index + 263];
    	}else if (currentCategory == CATEGORY_UPGRADE){
    		s = costOf(index) + " " + categoryLabels[currentCategory];
    	}else{
    		int level = index;
			if(index<0){level = 0;}
			s = categoryLabels[currentCategory];
			if (currentCategory != CATEGORY_UPGRADE){
				s+=" "+romanNumerals[level];
			}
    	}
		return s;
    }

	// splits 100 percent of the row width between the two texts
	private int[] layoutTexts(String leftText, String rightText, int rowWidth){
		int leftShare = (100*font.stringWidth(leftText))/rowWidth;
		int rightShare = (100*font.stringWidth(rightText))/rowWidth;
		// The unused share is split evenly, and a point lost to halving goes to the left. E.g.
		// shares 30 and 11 each get 29, giving 59 and 40, then the left gets 1 more, for 60 and
		// 40. Texts wider than the row lower both shares the same way.
		int delta = 100-(leftShare+rightShare);
		leftShare+=delta/2;
		rightShare+=delta/2;
		
		if((rightShare+leftShare)<100){
			leftShare+=100-leftShare-rightShare;
		}
    	return new int[]{leftShare, rightShare};
    }
	/**
	 * Resets only when no catalog request is pending, and moves every Car to the gauge centre.
	 */
	public final void open() {
		if (!catalogOpen){
			currentCategory = CATEGORY_UPGRADE;
			selectedLevel = maxLevelsPerCategory[CATEGORY_UPGRADE]-1;
			selectionCursor = CURSOR_LEVEL;
			purchaseAnimPhase = 0;
			infoPanel.reset();
			refreshView();
			for (int i = 0; i < levelStore.getCars().length; i++) {
				// gaugeX and gaugeY come from loadSprites, so it must have run before open.
				levelStore.getCars()[i].placeAt(gaugeX + (gaugeWidth >>1), gaugeY + (gaugeHeight >>1), 90);
			}
		}
	}

	/**
	 * Clears queued notices and, if a preview is active, restores the car's saved levels before
	 * leaving.
	 */
	public final void close() {
		notices.clear();
		if(startPendingLevel!=null){
			applyPending();
		}
		catalogOpen = false;
    }

	public static int coinsValue() {
		return coins;
	}

	/**
	 * Equips selectedLevel for the current category, saves through saveShopData and rebuilds the
	 * panels. For categories 0–3 the level goes into the preview snapshot when one exists, so
	 * applyPending later writes it to the car; otherwise it goes straight to the car. WHEELS only
	 * updates the selection.
	 */
	private void commitLevel() {
		// Stored first so that for DRIVER, cur below is the newly chosen slot's Car.
		selectedLevelPerCategory[currentCategory] = selectedLevel;
		Car cur = levelStore.getCars()[selectedLevelPerCategory[CATEGORY_DRIVER]];
		if (currentCategory == CATEGORY_DRIVER) {
			// Choosing a driver loads its 1-based Car levels as the per-category selections
			// and drops the preview snapshot, which belonged to the previous slot.
			int[] levels = cur.getLevels();
			for (int i = 0; i < levels.length; i++) {
				selectedLevelPerCategory[categoryForEquippedSlot[i]] = levels[i] - 1;
			}
			startPendingLevel = null;
		} else if (currentCategory != CATEGORY_WHEELS){
			if (startPendingLevel != null){
				startPendingLevel[equippedLevelForCategory[currentCategory]] = selectedLevel+1;
			}else{
				cur.setLevel(equippedLevelForCategory[currentCategory], selectedLevel+1);
			}
			// Queues notice 251 at most once, however many commits happen before it is shown.
			boolean found = false;
			for (int i = 0; i < notices.size; i++) {
				if (notices.get(i).toString().equals(Engine.texts[251])) {
					found = true;
				}
			}
			if (!found) {
				notices.add(Engine.texts[251]);
			}
			// Committing the top level (index 4) of category 0 or 2 counts once per commit for the
			// equipped slot.
			if (currentCategory == 0 && selectedLevel == 4) {
				basicCounts[selectedLevelPerCategory[CATEGORY_DRIVER]]++;
			}
			if (currentCategory == 2 && selectedLevel == 4) {
				advancedCounts[selectedLevelPerCategory[CATEGORY_DRIVER]]++;
			}
		}
		gameInstance.saveShopData();
		refreshView();
	}
	public final boolean isPromptOpen() {
		return purchasePending && promptPhase == 0;
	}
	public final boolean isExitRequested() {
		return catalogOpen;
    }

	private boolean isChoiceOpen() {
		return purchasePending && promptPhase != 0;
	}
    
	/**
	 * True when a level can be bought, not when it is owned. DRIVER reads levelUnlocked, WHEELS
	 * the inverse of bought, UPGRADE never, and categories 0–3 when lvl is at or above the slot's
	 * owned count; e.g. with ownedLevels 2, levels 0 and 1 are owned and 2–4 are buyable.
	 */
	private boolean isAvailable(int category, int lvl) {
		boolean available = false;
		switch (category){
		case CATEGORY_DRIVER:
			available = levelUnlocked[lvl];
			break;
		case CATEGORY_WHEELS:
			if(!bought[lvl]){
				available = true;
			}else{
				available = false;
			}
			break;
		case CATEGORY_UPGRADE:
			available = false;
			break;
		default:
			if(ownedLevels[selectedLevelPerCategory[CATEGORY_DRIVER]][category]<=lvl){
				available = true;
			}else{
				available = false;
			}
		}
		return available;
	}

	/**
	 * Reacts to a new cursor level: previews it on the car for categories 0–3, records the UPGRADE
	 * offer, keeps the WHEELS cursor inside the five-cell window, then rebuilds the panels.
	 */
	private void onLevelChanged(int value) {
		if(currentCategory<=CATEGORY_NITRO){
			// Categories 0–3 are previewed on the selected slot's car at once, with 1-based
			// Car levels; capturePending saved the previous values so leaving restores them.
			levelStore.getCars()[selectedLevelPerCategory[CATEGORY_DRIVER]].setLevel(equippedLevelForCategory[currentCategory], value+1);
		}
		if (currentCategory == CATEGORY_UPGRADE) {
			savedLevel = value;
		}else if (currentCategory == CATEGORY_WHEELS){
			int firstVisible = getScrollIndex();
			// With step s: moving to entry 7 from window 2–6 starts the window at 7 (offset -7s);
			// any entry past 10 pins the last window, 10–14. Moving left of the window shows the
			// five entries just before it, e.g. window 10 and entry 9 gives 5–9; an entry below 4
			// goes back to the start.
			if (selectedLevel-firstVisible >= 5){
				if(selectedLevel<=10){
					scrollOffsetPx = -((selectedLevel)*(categoryFrame.getWidth() + 8));
				}else{
					scrollOffsetPx = -((10)*(categoryFrame.getWidth() + 8));
				}
			}else if(firstVisible>selectedLevel){
				if(selectedLevel>=4){
					scrollOffsetPx = -((firstVisible-5)*(categoryFrame.getWidth() + 8));
				}else{
					scrollOffsetPx = 0;
				}
			}else{
				if(firstVisible==10 && selectedLevel==0){
					scrollOffsetPx = 0;
				}else if(firstVisible==0 && selectedLevel==14){
					scrollOffsetPx = -((10)*(categoryFrame.getWidth() + 8));
				}
			}
			// Setting the target equal to the offset stops update from animating or computing a
			// new snap.
			snapTargetPx = scrollOffsetPx;
		}
		refreshView();
	}

    /**
     * With clear, first refunds the offer in savedLevel. If the balance then covers the level
     * under the cursor, the prompt and catalog flag close; otherwise infoPanel shows the coin
     * offer with the server link's price, currency and optional action label.
     */
    public final void showPrompt(boolean clear) {
		if (clear){
			refund(savedLevel);
		}
		if(coins>=categoryLevelCosts[currentCategory][selectedLevel]){
    		catalogOpen = false;
    		purchasePending = false;
    		refreshView();
    		return;
    	}
		savedLevel = catalogSize();
		String text = Engine.replace(Engine.texts[117], "[X]", costOf(savedLevel)+"");

		text += " " + Engine.replace(Engine.texts[173], "[COST]", gameInstance.serverLink.getPrice(gameInstance.getOfferName(savedLevel))+" "+ gameInstance.serverLink.getCurrency());

		String currencyString = gameInstance.serverLink.getActionLabel(gameInstance.getOfferName(savedLevel));
		if (currencyString != null){
			text += " "+ currencyString;
		}
		showMessage(text, 1, 2);
	}

    public final boolean[] getBought(){
    	return bought;
    }

	/**
	 * Price of a WHEELS entry; index must be within 0–14.
	 */
	public static int wheelPrice(int index) {
		return categoryLevelCosts[CATEGORY_WHEELS][index];
	}

	/**
	 * Reads the field after parsePos up to the next ';' and moves parsePos onto that ';'. A field
	 * with no ';' after it makes indexOf return -1, and substring then throws.
	 */
	private int readInt(String data) {
		int start = parsePos+1;
		parsePos = data.indexOf(";", start);
		return Integer.parseInt(data.substring(start, parsePos));
	}

	/**
	 * Only the exact text true gives true; any other field gives false.
	 */
	private boolean readBool(String data) {
		int start = parsePos+1;
		parsePos = data.indexOf(";", start);
		if(data.substring(start, parsePos).equals("true")){
			return true;
		}
		return false;
	}

	public final int getSelectedSlot() {
		return selectedLevelPerCategory[CATEGORY_DRIVER];
	}

	public final int[] getAdvancedCounts() {
    	return advancedCounts;
    }

	public final int[] getBasicCounts() {
    	return basicCounts;
    }

	/**
	 * Reads the layout serialize writes: two DRIVER flags, the equipped slot, a 15-character
	 * WHEELS flag string, then 3 slots × 4 owned counts, each field ending in ';'.
	 * levelUnlocked[0] is not stored and keeps its current value.
	 */
	public final void load(String loadStr) {
			parsePos = -1;
			levelUnlocked[1] = readBool(loadStr);
			levelUnlocked[2] = readBool(loadStr);
			selectedLevelPerCategory[CATEGORY_DRIVER] = readInt(loadStr);
			bought = new boolean[15];
			int start = parsePos+1;
			parsePos = loadStr.indexOf(";", start);
			String wheelFlags = loadStr.substring(start, parsePos);
			for (int i = 0; i < bought.length; i++) {
				// Only '0' means not bought; any other character counts as bought, and the flag
				// string needs at least 15 characters.
				if(wheelFlags.charAt(i)=='0'){
					bought[i] = false;
				}else{
					bought[i] = true;
				}
			}
			Car cur = levelStore.getCars()[selectedLevelPerCategory[CATEGORY_DRIVER]];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					ownedLevels[i][j] = readInt(loadStr);
					// Recomputes the selections from the loaded slot's Car; repeating this for
					// each i gives the same result.
					selectedLevelPerCategory[j] = cur.getLevels()[equippedLevelForCategory[j]]-1;
				}
			}
	}

	/**
	 * Rebuilds the footer (status text plus a price or owned icon), the title row (entry name and
	 * buy status) and the info panel from the current category, cursor and level; the key, touch
	 * and purchase paths call it after changing the selection.
	 */
	private void refreshView() {
		int offY = listTop+ levelRowHeight + menuHeight;
		footerPanel.setPosition(13, offY+(buttonHeight-levelRowHeight)/2);
		footerPanel.setSize(Engine.width - 26, levelRowHeight);
		showPriceIcon = false;
		showOwnedIcon = false;
		String statusText = Engine.texts[114];

		// Status text is 114 by default and 113 when the level under the cursor is buyable (on the
		// strip, the equipped level, unless none is owned). It becomes 110 for the equipped level
		// or an owned WHEELS entry, and empty for UPGRADE; later checks override earlier ones.
		if ((selectionCursor == CURSOR_LEVEL && !isAvailable(currentCategory, selectedLevel)) || (selectionCursor == CURSOR_CATEGORY && !isAvailable(currentCategory, selectedLevelPerCategory[currentCategory]) && selectedLevelPerCategory[currentCategory]!=-1)) {
			statusText = Engine.texts[113];
		} 
		if (selectedLevelPerCategory[currentCategory] == selectedLevel || (currentCategory == CATEGORY_WHEELS && !isAvailable(currentCategory, selectedLevel))) {
			statusText = Engine.texts[110];
		}
		if (currentCategory == CATEGORY_UPGRADE) {
			statusText = "";
		} 
		int[] shares = layoutTexts(statusText, String.valueOf(categoryLevelCosts[currentCategory][selectedLevel]), footerPanel.getWidth());
		int leftWidth = shares[0];
		int rightWidth = shares[1];

		TextCell leftCell = new TextCell(statusText, 1, font, uiTheme, leftWidth);
		TextCell rightCell = null;
		// Unowned shows the price with priceCoinSprite and narrows the footer to fit it. Equipped
		// shows ownedSprite, centred in the footer bar or aligned to its bottom when taller.
		if(isAvailable(currentCategory, selectedLevel)){
			String text = "" + categoryLevelCosts[currentCategory][selectedLevel];
			rightCell = new TextCell(text, 1, font, uiTheme, rightWidth);
			showPriceIcon = true;
			int iconX = Engine.width-3-10-GameEngine.priceCoinSprite.getWidth();
			int iconY = offY+(buttonHeight-GameEngine.priceCoinSprite.getHeight())/2;
			GameEngine.priceCoinSprite.setPosition(iconX,iconY);
			footerPanel.setSize(Engine.width - 26-GameEngine.priceCoinSprite.getWidth(), levelRowHeight);
		}else if (selectedLevelPerCategory[currentCategory] == selectedLevel && currentCategory != CATEGORY_UPGRADE && currentCategory != CATEGORY_WHEELS) {
			showOwnedIcon = true;
			int iconX = Engine.width-3-10-ownedSprite.getWidth();
			int iconY;
			if (ownedSprite.getHeight()<=buttonHeight){
				iconY = listTop+ levelRowHeight + menuHeight +(buttonHeight-ownedSprite.getHeight())/2;
			}else{
				iconY = listTop+ levelRowHeight + menuHeight + buttonHeight - ownedSprite.getHeight();
			}
			ownedSprite.setPosition(iconX,iconY);
		}
		Cell[] items;
		if (rightCell != null) {
			items = new Cell[]{leftCell, rightCell};
		} else {
			items = new Cell[]{leftCell};
		}
		Row row = new Row(footerPanel.getWidth(), items);
		footerPanel.setRows(new Row[]{row}, 3);
		leftCell.setAlignment(4);
		if (rightCell != null) {
			rightCell.setAlignment(8);
		}
		statusText = Engine.texts[111];
		if (isAvailable(currentCategory, selectedLevel)) {
			statusText = Engine.texts[112];
		}
		// The title shows text 112 for a buyable level and 111 otherwise; UPGRADE drops the status
		// cell and gives the name the full width.
		shares = layoutTexts(labelOf(selectedLevel), statusText, titlePanel.getWidth());
		leftWidth = shares[0];
		rightWidth = shares[1];
		if (currentCategory == CATEGORY_UPGRADE) {
			leftWidth = 100;
		}
		leftCell = new TextCell(labelOf(selectedLevel), 1, font, uiTheme, leftWidth);
		rightCell = null;
		Row titleRow;
		if (currentCategory != CATEGORY_UPGRADE) {
			rightCell = new TextCell(statusText, 1, font, uiTheme, rightWidth);
			titleRow = new Row(titlePanel.getWidth(), new Cell[]{leftCell, rightCell});
		} else {
			titleRow = new Row(titlePanel.getWidth(), new Cell[]{leftCell});
		}
		leftCell.setAlignment(4);
		if (rightCell != null) {
			rightCell.setAlignment(8);
		}

		titlePanel.setRows(new Row[]{titleRow}, 3);
		titlePanel.setPosition(13,listTop);
		
		// Outside UPGRADE the text passed on is the category name, an underscore, the level index
		// and " description". UPGRADE instead puts its coin amount in place of the bracketed part
		// of text 229, which must contain '[' before ']', and appends the server price and
		// optional action label.
		String descriptionKey = categoryLabels[currentCategory] + "_" + selectedLevel + " description";
		if (currentCategory == CATEGORY_UPGRADE) {
			String instantTxt = Engine.texts[229];
			int price2 = costOf(selectedLevel);
			descriptionKey = instantTxt.substring(0, instantTxt.indexOf("["));
			descriptionKey += price2;
			descriptionKey += instantTxt.substring(instantTxt.indexOf("]")+1);
			descriptionKey += " " + Engine.replace(Engine.texts[173], "[COST]", gameInstance.serverLink.getPrice(gameInstance.getOfferName(selectedLevel)) + " " + gameInstance.serverLink.getCurrency());

			String cnt;
			if ((cnt = gameInstance.serverLink.getActionLabel(gameInstance.getOfferName(selectedLevel))) != null) {
				descriptionKey += " " + cnt;
			}
		}

		// NITRO shows the picture for its level from nitroSpriteIds in infoPanel and skips the
		// text; paint draws the stat bar over it.
		if (currentCategory == CATEGORY_NITRO) {
			AlignedSprite nitroPicture = new AlignedSprite(nitroSpriteIds[selectedLevel], 100);
			Row barRow = new Row(infoPanel.getWidth(), new Cell[]{nitroPicture});
			infoPanel.setRows(new Row[]{barRow}, 3);
			nitroPicture.setAlignment(1);
			return;
		}
		showMessage(descriptionKey, 4, 2);
	}
	/**
	 * Fills infoPanel with text in the detail area below the title row; anch goes to setText, 1
	 * for prompts and 4 for descriptions.
	 */
	private void showMessage(String text, int anch, int align){
		infoPanel.setSize(Engine.width-26, menuHeight);
		infoPanel.setText(text, "Shop", 1, font, uiTheme, anch);
		infoPanel.setFooter(null);
		infoPanel.setColors(-1, -1);
		infoPanel.setLayout(2);
		infoPanel.setPosition(13,listTop+levelRowHeight);
	}
	/**
	 * Writes what load reads, with every field ending in ';'; e.g. the state initLevels leaves
	 * gives true;true;0;100000000000000;0;0;0;1;0;0;0;1;0;0;0;1;.
	 */
	public final String serialize() {
		StringBuffer buffer = new StringBuffer();
		String sep = ";";
		buffer.append(levelUnlocked[1]).append(sep).append(levelUnlocked[2]).append(sep);
		buffer.append(selectedLevelPerCategory[CATEGORY_DRIVER]).append(sep);
		for (int i = 0; i < bought.length; i++) {
			if(bought[i]){
				buffer.append('1');
			}else{
				buffer.append('0');
			}
		}
		buffer.append(sep);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				buffer.append(ownedLevels[i][j]);
				if(j!=3){buffer.append(sep);}
			}
			buffer.append(sep);
		}
		return buffer.toString();
	}
	
	/**
	 * Writes the snapshot back to the equipped slot's car, undoing previews, and clears it;
	 * callers check first that a snapshot exists.
	 */
	private void applyPending() {
		for (int i = 0; i < startPendingLevel.length; i++) {
			levelStore.getCars()[selectedLevelPerCategory[CATEGORY_DRIVER]].setLevel(i, startPendingLevel[i]);
		}
		startPendingLevel = null;
	}
	
	/**
	 * Snapshots the equipped car's four levels before the level row previews changes on it.
	 */
	private void capturePending() {
		startPendingLevel = new int[4];
		for (int i = 0; i < 4; i++) {
			startPendingLevel[i] = levelStore.getCars()[selectedLevelPerCategory[CATEGORY_DRIVER]].getLevels()[i];
		}
	}

	public static boolean isCatalogLoaded() {
		return catalogLoaded;
	}

	/**
	 * Runs for Fire on a level that cannot be bought: closes a shown prompt, opens the catalog for
	 * UPGRADE, or equips the level if it differs from the equipped one.
	 */
	private void handleBack() {
		if (purchasePending) {
			purchasePending = false;
			refreshView();
			return;
		}
		if (currentCategory == CATEGORY_UPGRADE) {
			savedLevel = selectedLevel;
			catalogOpen = true;
			return;
		}
		if (selectedLevelPerCategory[currentCategory] != selectedLevel) {
			commitLevel();
		}
	}

	/**
	 * Passing true needs upgradeCosts set, since its length becomes the UPGRADE level count.
	 */
	public static void setCatalogLoaded(boolean loaded) {
		catalogLoaded = loaded;
		if (loaded){
			maxLevelsPerCategory[CATEGORY_UPGRADE] = upgradeCosts.length;
			return;
		}
		maxLevelsPerCategory[CATEGORY_UPGRADE] = 1;
	}

	/**
	 * Resets ownership for a new game: DRIVER level 0 owned and levels 1 and 2 buyable; per slot,
	 * nothing owned in categories 0–2 and NITRO level 0 owned; WHEELS entry 0 owned. Selections
	 * come from car 0, the slot a fresh zeroed selection array points to.
	 */
	public final void initLevels() {
		ownedLevels = new int[3][];
		levelUnlocked = new boolean[]{
			false, true, true
        };
		for (int i = 0; i < 3; i++) {
			ownedLevels[i] = new int[4];
			for (int j = 0; j < 4; j++) {
				if(j!=3){
					ownedLevels[i][j] = 0;
				}else{
					ownedLevels[i][j] = 1;	
				}
			}
		}
		bought = new boolean[15];
		bought[0] = true;
		selectedLevelPerCategory = new int[maxLevelsPerCategory.length];
		Car cur = levelStore.getCars()[selectedLevelPerCategory[CATEGORY_DRIVER]];
		for (int i = 0; i < maxLevelsPerCategory.length; i++) {
			selectedLevelPerCategory[i] = 0;
			if (i<4){
				selectedLevelPerCategory[i] = cur.getLevels()[equippedLevelForCategory[i]]-1;
			}
		}
	}
	
    /**
     * save calls saveCoins on the instance given to the constructor, so one must exist.
     */
    public static void setCoins(int value, boolean save){
		coins = value;
		if (save){
			gameInstance.saveCoins();
		}
    }
	/**
	 * Must be set before WHEELS is shown, since labelOf and paint read names and picture numbers
	 * from it.
	 */
	public final void setCatalog(TrackSelectScreen catalog) {
		this.catalog = catalog;
	}
	/**
	 * Hit-tests the category strip; a touch elsewhere does nothing. Leaving the level row restores
	 * any preview, and touching the current category while the strip already has the cursor is
	 * ignored. Otherwise the cursor moves to the strip on the touched category with its equipped
	 * level, at least 0.
	 */
	private void selectFromTouch(int x, int y) {
		if (y < categoryCellY || y > categoryCellY + cellWidth || x < categoryStripX
				|| x >= categoryStripX + (7*categoryFrame.getWidth())) {
			return;
		}
		int frame = (x - categoryStripX) / categoryFrame.getWidth();
		// Inverse of the strip order in paintSlots: position 3 is category 0 and position 2 is
		// UPGRADE.
		int newCategory = ((frame - 3) + 7) % 7;
		if (selectionCursor != CURSOR_CATEGORY && startPendingLevel != null) {
			applyPending();
		}
		if (newCategory == currentCategory && selectionCursor != CURSOR_LEVEL) {
			return;
		}
		currentCategory = newCategory;
		selectedLevel = selectedLevelPerCategory[currentCategory];
		selectionCursor = CURSOR_CATEGORY;
		if (selectedLevel<0){selectedLevel = 0;}
		refreshView();
	}

	/**
	 * Ends a drag so that update can snap the WHEELS row.
	 */
	public final void release() {
		if(dragging){dragging = false;}
	}

	/**
	 * Ignores touches while a prompt is shown. A touch first goes to the category strip, and on
	 * WHEELS the edge areas page by five entries. A touch on a level cell then moves the level
	 * cursor there, snapshotting the car first when the cursor comes from the strip.
	 */
	public final void click(int x, int y) {
		if (isChoiceOpen() || isPromptOpen()){return;}
			selectFromTouch(x, y);
			if(currentCategory == CATEGORY_WHEELS){
				if (y >= levelRowY && y <= levelRowY + categoryFrame.getHeight()) {
					if(x >= 5 && x <= categoryFrame.getWidth()){
						// Pages back only from entry 5 or more, e.g. 7 becomes 2, and forward only
						// below 10, e.g. 8 becomes 13, so entries stay within 0–14.
						if(selectedLevel>=5){selectedLevel = ((selectedLevel-5)+15)%15;}
						onLevelChanged(selectedLevel);
					}
					if(x >= Engine.width-categoryFrame.getWidth() && x <= Engine.width){
						if(selectedLevel<10){selectedLevel = (selectedLevel+5)%15;}
						onLevelChanged(selectedLevel);
					}
				}
			}
			int mcat = maxLevelsPerCategory[currentCategory];
			if (currentCategory == CATEGORY_WHEELS){mcat = 5;}
			int offx = (Engine.width - (mcat*(categoryFrame.getWidth() + 8)) + 8) / 2;
			if (y < levelRowY || y > levelRowY + categoryFrame.getHeight() || x < offx
					|| x >= offx + (mcat*(8+categoryFrame.getWidth()))) {
				return;
			}
			// Cell under the touch; on WHEELS it is offset by the first visible entry, e.g. the
			// third cell at scroll index 4 is entry 6, and x is stored as the drag start.
			int frame = (x - offx) / (categoryFrame.getWidth() + 8);
			if(currentCategory == CATEGORY_WHEELS){
				frame = getScrollIndex() + frame;
				dragLastX = x;
			}
			if (selectionCursor == CURSOR_CATEGORY) {
				capturePending();
			}
			if(frame == selectedLevel && selectionCursor == CURSOR_LEVEL){return;}
			selectionCursor = CURSOR_LEVEL;
			selectedLevel = frame;
			onLevelChanged(frame);
	}
	/**
	 * Dragging along the WHEELS row scrolls it by the x movement, clamped between 0 and minus ten
	 * steps. Any other drag, or one that has not moved yet, falls through to the category strip.
	 */
	public final void drag(int x, int y) {
		if (isChoiceOpen() | isPromptOpen()){return;}
		if (currentCategory == CATEGORY_WHEELS){
			if (y >= levelRowY && y <= levelRowY + categoryFrame.getHeight()) {
				if (!dragging){
					gridScrollAnchor = selectedLevel;
				}
				if (x != dragLastX){
					dragging = true;
				}
				scrollOffsetPx += x - dragLastX;
				dragLastX = x;
				if(scrollOffsetPx>0){
					scrollOffsetPx=0;
				}else{
					int min = -((10)*(categoryFrame.getWidth() + 8));
					if(scrollOffsetPx<min){
						scrollOffsetPx=min;
					}
				}
				// -1 asks update to compute a snap target once the drag ends.
				snapTargetPx = -1;
			}
		}
		if(dragging){
			return;
		}
		selectFromTouch(x, y);
	}
	/**
	 * Dispatches on the key code; Left, Right and Fire act only when ind is 0 and Back only when
	 * it is 1, while Up and Down ignore ind.
	 */
	public final void keyReleased(int code, int ind) {
		switch (code) {
			// Up
			case 50:
			case 85:
				if (!purchasePending && selectionCursor == CURSOR_LEVEL) {
					selectionCursor = CURSOR_CATEGORY;
					catalogOpen = false;
					// Only categories 0–3 reset the cursor level to the equipped one; the preview
					// is then undone.
					if (currentCategory < CATEGORY_DRIVER){
						selectedLevel = selectedLevelPerCategory[currentCategory];
						if(selectedLevel<0){selectedLevel = 0;}
					}
					refreshView();
					if(startPendingLevel!=null){
						applyPending();
						return;
					}
				}
				break;
			// Left
			case 52:
			case 88:
				if (ind == 0 && !purchasePending) {
					switch (selectionCursor) {
					case CURSOR_CATEGORY:
						// Cycles backward with wrap-around, e.g. 0 to 6; the level row wraps the
						// same way, e.g. NITRO level 0 to 4.
						currentCategory = ((currentCategory + 7) - 1) % 7;
						selectedLevel = selectedLevelPerCategory[currentCategory];
						if (selectedLevel<0){selectedLevel = 0;}
						break;
					case CURSOR_LEVEL:
						selectedLevel = (selectedLevel + maxLevelsPerCategory[currentCategory] - 1) % maxLevelsPerCategory[currentCategory];
						onLevelChanged(selectedLevel);
						break;
					}
					refreshView();
				}
				break;
			// Fire
			case 53:
			case 89:
			case 91:
				if(ind==0){
					switch (selectionCursor) {
					case CURSOR_CATEGORY:
						selectionCursor = CURSOR_LEVEL;
						selectedLevel = selectedLevelPerCategory[currentCategory];
						if (selectedLevel<0){selectedLevel = 0;}
						capturePending();
						// Fire on the strip enters the level row at the equipped level and
						// previews it on the car for categories 0–3; UPGRADE also marks the
						// catalog open.
						if(currentCategory<=CATEGORY_NITRO){
							levelStore.getCars()[selectedLevelPerCategory[CATEGORY_DRIVER]].setLevel(equippedLevelForCategory[currentCategory], selectedLevel+1);
						}
						if (currentCategory == CATEGORY_UPGRADE) {
							savedLevel = selectedLevel;
							catalogOpen = true;
						}
						refreshView();
						return;
					case CURSOR_LEVEL:
						// Fire on a buyable level while a prompt is shown closes a phase 1 prompt
						// or marks the catalog open for phase 0. Otherwise it asks for the
						// previous level first, buys the level, or offers coins.
						if(isAvailable(currentCategory, selectedLevel)){
							if(purchasePending){
								if (promptPhase != 0) {
									refreshView();
									purchasePending = false;
									break;
								}
								catalogOpen = true;
								break;
							}
							purchasePending = true;
							String prompt;
							boolean previousAvailable = false;
							if (currentCategory == CATEGORY_DRIVER || currentCategory == CATEGORY_WHEELS){
								previousAvailable = false;
							}else{
								// For categories 0–3, a buyable previous level means a level was
								// skipped; the prompt names the first unowned level, whose index
								// is the owned count.
								previousAvailable = isAvailable(currentCategory, selectedLevel-1);
							}
							if(previousAvailable){
								// the previous level has to be bought first
								promptPhase = 1;
								String template = Engine.texts[166];
								if(currentCategory == CATEGORY_WHEELS){return;}
								prompt = Engine.replace(template,"[NAME]",labelOf(ownedLevels[selectedLevelPerCategory[CATEGORY_DRIVER]][currentCategory]));
							}else{
								// Buying marks ownership, queues a notice at most once, deducts
								// and saves the coins, then commitLevel equips the level.
								if(coins>=categoryLevelCosts[currentCategory][selectedLevel]){
									purchasePending = false;
									boolean found = false;
									switch (currentCategory){
									case CATEGORY_DRIVER:
										levelUnlocked[selectedLevel] = false;
										break;
									case CATEGORY_WHEELS:
										for (int i = 0; i < notices.size; i++) {
											if (notices.get(i).toString().equals(Engine.texts[250])) {
												found = true;
											}
										}
										if (!found) {
											notices.add(Engine.texts[250]);
										}
										bought[selectedLevel] = true;
										break;
									default:
										for (int i = 0; i < notices.size; i++) {
											if (notices.get(i).toString().equals(Engine.texts[249])) {
												found = true;
											}
										}
										if (!found) {
											notices.add(Engine.texts[249]);
										}
										ownedLevels[selectedLevelPerCategory[CATEGORY_DRIVER]][currentCategory] = selectedLevel+1;
										break;
									}
									setCoins(coins - categoryLevelCosts[currentCategory][selectedLevel], true);
									refreshView();
									gameInstance.saveShopData();
									commitLevel();
									break;
								}
								// Not enough coins: a phase 0 prompt offers the catalogSize offer
								// with its server price.
								promptPhase = 0;
								catalogOpen = true;
								savedLevel = catalogSize();
								prompt = Engine.replace(Engine.texts[117], "[X]", costOf(savedLevel)+"");

								prompt += " "+ Engine.replace(Engine.texts[173], "[COST]", gameInstance.serverLink.getPrice(gameInstance.getOfferName(savedLevel))+" "+ gameInstance.serverLink.getCurrency());

								String cnt = gameInstance.serverLink.getActionLabel(gameInstance.getOfferName(savedLevel));
								if(cnt!=null){
									prompt +=" "+cnt;
								}
							}
							showMessage(prompt, 1, 2);
							return;
						}
						// The level is owned, so handleBack equips it or closes the prompt.
						handleBack();
						break;
					}
					return;
				}
				break;
			// Right
			case 54:
			case 86:
				if (ind == 0 && !purchasePending) {
					switch (selectionCursor) {
					case CURSOR_CATEGORY:
						// Wraps forward, e.g. UPGRADE to 0; in the level row maxLevelsPerCategory
						// bounds the wrap.
						currentCategory = ((currentCategory + 1)) % 7;
						selectedLevel = selectedLevelPerCategory[currentCategory];
						if (selectedLevel<0){selectedLevel = 0;}
						break;
					case CURSOR_LEVEL:
						selectedLevel = (selectedLevel + 1) % maxLevelsPerCategory[currentCategory];
						onLevelChanged(selectedLevel);
						break;
					}
					refreshView();
					return;
				}
				break;
			// Down
			case 56:
			case 87:
				// Works like Fire on the strip, except that WHEELS starts at the first visible
				// entry.
				if (!purchasePending && selectionCursor == CURSOR_CATEGORY) {   
					selectedLevel = selectedLevelPerCategory[currentCategory];
					if(currentCategory == CATEGORY_WHEELS){
						selectedLevel = getScrollIndex();
					}
					if(selectedLevel<0){selectedLevel = 0;}
					
					capturePending();
					if(currentCategory<=CATEGORY_NITRO){
						levelStore.getCars()[selectedLevelPerCategory[CATEGORY_DRIVER]].setLevel(equippedLevelForCategory[currentCategory], selectedLevel+1);
					}
					selectionCursor = CURSOR_LEVEL;
					if (currentCategory == CATEGORY_UPGRADE) {
						savedLevel = selectedLevel;
						catalogOpen = true;
					}
					refreshView();
					return;
				}
				break;
			// Back
			case 90:
			case 95:
				if(ind==1){
					// Back closes a prompt first; otherwise it leaves the level row and restores
					// any preview.
					if(purchasePending){
						catalogOpen = false;
						purchasePending = false;
						refreshView();
						return;
					}
					if (selectionCursor == CURSOR_LEVEL) {
						selectionCursor = CURSOR_CATEGORY;
						if (currentCategory < CATEGORY_DRIVER){
							selectedLevel = selectedLevelPerCategory[currentCategory];
							if(selectedLevel<0){selectedLevel = 0;}
						}
						refreshView();
						if(startPendingLevel!=null){
							applyPending();
						}
						catalogOpen = false;
						return;
					}
				}
				break;
			default:
				break;
		}

	}
	
	public final void update() {
		// notification banner: flash, grey bar, then the message for a while
		if(!notices.isEmpty()){
			if (purchaseAnimPhase == 0) {
				purchaseAnimPhase = 1;
				purchaseAnimStartMs = System.currentTimeMillis();
			}

			// elapsed counts from the flash start, so phase 2 lasts from 75 to 150 ms and the
			// message shows until 1500 ms; after that the next queued notice starts over.
			long elapsed = System.currentTimeMillis() - purchaseAnimStartMs;
			if (purchaseAnimPhase == 1 && elapsed > 75L) {
				purchaseAnimPhase = 2;
			}
			if (purchaseAnimPhase == 2 && elapsed > 150L) {
				purchaseAnimPhase = 3;
			}
			if (purchaseAnimPhase == 3 && elapsed > 1500L) {
				purchaseAnimPhase = 0;
				notices.removeAt(0);
			}

		}
		if (dragging) {
			return;
		}
		// snap the wheel strip to whole cells after a drag
		int step = categoryFrame.getWidth() + 8;
		// Rounds to the nearest whole step: with a 50-pixel step, -120 (20 past -100) snaps to
		// -100 and -140 snaps to -150.
		if (snapTargetPx == -1) {
			if (scrollOffsetPx % step == 0){
				snapTargetPx = scrollOffsetPx;
			}else if ((-1*scrollOffsetPx)%step <= (step / 2)){
				snapTargetPx = (scrollOffsetPx / step) * step;
			}else{
				snapTargetPx = -((Math.abs(scrollOffsetPx) / step + 1) * step);
				if (snapTargetPx > 0){
					snapTargetPx = -snapTargetPx;
				}
			}
			int newIndex = (-1*snapTargetPx)/(categoryFrame.getWidth() + 8);
			// Moves a third of the distance per update; the last partial move lands exactly on the
			// target, as does a distance under 3 pixels, whose step is zero.
			snapStepPx = (snapTargetPx - scrollOffsetPx) / 3;
			// The cursor goes to the first visible entry unless the entry selected when the drag
			// began is still inside the five-cell window.
			selectedLevel = newIndex;
			if (gridScrollAnchor >= newIndex && gridScrollAnchor < newIndex + 5){
				selectedLevel = gridScrollAnchor;
			}
			refreshView();
			return;
		}
		// E.g. from -140 toward -150 the step is -3: -143, -146, -149, then the 1-pixel rest is
		// jumped in one move.
		if (scrollOffsetPx != snapTargetPx) {
			if (snapStepPx == 0 || Math.abs(snapTargetPx - scrollOffsetPx) < Math.abs(snapStepPx)) {
				scrollOffsetPx = snapTargetPx;
				return;
			}
			scrollOffsetPx += snapStepPx;
		}
	}
	/**
	 * Marks a WHEELS entry owned without charging coins and saves.
	 */
	public final void markOwned(int row) {
		bought[row] = true;
		gameInstance.saveShopData();
	}
	
	/**
	 * Category names come from the text table; UPGRADE's name is not next to the others.
	 */
	public final void initNames() {
		categoryLabels = new String[]{
        	Engine.texts[104], Engine.texts[105], Engine.texts[106],
        	Engine.texts[107], Engine.texts[108], Engine.texts[109],
        	Engine.texts[228]
        };
	}
}
