/*
 * Runs an in-race shop screen: items are laid out three to a page in a ListView, bought with coins
 * held by ShopScreen, and handed to the Race as Pickup objects. setMode picks which item indexes
 * appear and how many pages there are. start loads the sprites that paint and rebuildPage need,
 * and update normally returns to the first page and rebuilds its rows. Keys and pointer events
 * flip pages, pass scrolling to the list and drive purchases; a purchase takes the coins at once
 * and queues the item index, which processQueue or drainQueue later turn into pickups. When coins
 * fall short, the message panel shows an offer dialog, and checkAffordable closes it once the
 * balance suffices.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.game.Sprite;

import unnamed.AlignedSprite;
import unnamed.BitmapFont;
import unnamed.ObjectList;
import unnamed.Cell;
import unnamed.Bootstrap;
import unnamed.Vector2;
import unnamed.ListView;
import unnamed.Row;
import unnamed.Pickup;
import unnamed.Point;
import unnamed.TextCell;

public final class GarageScreen {

    /**
     * Each slot order lists item indexes in display order, three per page; those indexes select
     * entries in costs, iconIndexes, itemNames and itemDescriptions.
     */
    private final int slotOrderA[] = {0, 1, 4, 5, 2, 7};
    private final int slotOrderB[] = {0, 1, 4, 5, 6, 2, 7};
    /**
     * Shares the very array of slotOrderB, so modes 4 and 5 show identical slots.
     */
    private final int slotOrderC[] = slotOrderB;
    
    /**
     * Maps an item index to the sprite frame used for its icon; costs is indexed the same way, by
     * item and not by slot.
     */
    private final int iconIndexes[] = { 0, 1, 6, 2, 5, 3, 7, 4};
    private final int costs[]     = { 30, 30, 60,0,  50, 60, 50, 50 };

    /**
     * Minimum row height scaled from a 320-pixel-tall reference: a 240-pixel screen gives
     * 61*240/320 = 45 after integer division.
     */
    private final int rowHeight = 61 * GameEngine.height / 320;
    
    private int stripHeight;

    private int slotOrder[];
    private int pageCount ;

    private String itemNames[];
    private String itemDescriptions[];

    private Sprite tileImage;
    private Sprite arrowImage;
    private Sprite stripImage;

    private ListView itemList;
    private BitmapFont bitmapFont;
    private Font font;

    /**
     * Zero-based page shown; it selects slotOrder entries page*3 through page*3+2.
     */
    private int page;
    private boolean showingDialog;
    private boolean showingMessage;
    private ListView messagePanel;
	private Race race;
	/**
	 * Offer index sent to the server link and ShopScreen; keyPressed always sets it to 0, and
	 * checkAffordable credits coins with it.
	 */
	private int purchaseIndex;
	private boolean pendingConfirm;
	private boolean resetRequested;
	/**
	 * Height that rebuildPage gives every row of the current page; drawBackground sizes its
	 * stripes from it.
	 */
	private int maxRowHeight;
	/**
	 * Purchase budget in race time: set to the race time in update and advanced by a fixed step
	 * per purchase, so item 5 is refused once it passes a mode-specific limit.
	 */
	private long lastPurchaseTime;
	/**
	 * Integer item indexes bought but not yet delivered, oldest first; update clears it.
	 */
	private ObjectList purchaseQueue = new ObjectList();
	

	/**
	 * touchStart and touchCurrent feed gestureDetector on release; touched stays true from a press
	 * until a swipe flips a page or the list scrolls on release.
	 */
	private Point touchStart;
	private Point touchCurrent;
	private Vector2 gestureDetector;
	private boolean touched;

    public GarageScreen(Font font, BitmapFont bitmapFont, Race race) {
        this.font = font;
        this.bitmapFont = bitmapFont;

        // Both panels start with the same size; update later stretches them to the space between
        // the page strip and the soft keys.
        messagePanel = new ListView(GameEngine.width - 18, 3 * rowHeight + 10, 151);
        itemList = new ShopItemList(this, GameEngine.width - 18, 3 * rowHeight + 10, 151);
        this.race = race;
        
        loadLabels();

        touchStart = new Point();
        touchCurrent = new Point();
        gestureDetector = new Vector2();
    }

    /**
     * Must run before paint or rebuildPage, because both read these sprites and stripHeight, which
     * comes from the strip sprite.
     */
    public final void start() {
        tileImage = GameEngine.loadSprite(125);
        arrowImage = GameEngine.arrowSprite;
        stripImage = GameEngine.loadSprite(126);

        itemList.load();
        // Read only after the strip sprite loads; rows, hit tests and the background clip are all
        // offset by it.
        stripHeight = stripImage.getHeight();
    }

    public final void stop() {
        // Drops the loaded sprites, so start must run again before paint; arrowImage is a shared
        // GameEngine sprite and is left in place.
        tileImage = null;
        stripImage = null;
        itemList.unload();
    }

    private void drawBackground(Graphics graphics) {
        int savedX = graphics.getClipX();
        int savedY = graphics.getClipY();
        int savedWidth = graphics.getClipWidth();
        int savedHeight = graphics.getClipHeight();

        // Clips to the list area below the header and strip so tiles and rows never draw over
        // them.
        graphics.setClip(0, GameEngine.headerHeight + stripHeight, GameEngine.width, itemList.getHeight() + 10);
        // Starts 5 pixels above the list and shifts with its scroll offset, so the stripes move
        // with the rows.
        int baseY = itemList.getY() + itemList.getScrollY() - 5;
        // Walks three blocks, one per row slot, tiling only the middle one so rows alternate plain
        // and tiled; a short last page still gets three blocks sized from row 0.
        for (int col = 0; col < 3; col++) {
            int blockHeight;
            if (col < itemList.getRows().length) {
                blockHeight = maxRowHeight + 5;
            } else {
                blockHeight = itemList.getRows()[0].getHeight() + 5;
            }
            for (int tx = 0; tx < (GameEngine.width / tileImage.getWidth()) + 1; tx++) {
                // Draws whole tiles only; rebuildPage rounds row heights so maxRowHeight + 5 is
                // usually a multiple of the tile height.
                for (int ty = 0; ty < blockHeight / tileImage.getHeight(); ty++) {
                    if (col % 2 == 1) {
                        int tileY = baseY + ty * tileImage.getHeight();
                        tileImage.setPosition(tx * tileImage.getWidth(), tileY);
                        tileImage.paint(graphics);
                    }
                }
            }
            baseY += blockHeight;
        }
        itemList.paint(graphics);

        graphics.setClip(savedX, savedY, savedWidth, savedHeight);
    }

    
    /**
     * Wraps an item index in a Pickup using the arrow sprite and hands it to the race; the colour
     * argument is 2, except 0 for item 6 and 3 for item 2.
     */
    private void postPickup(int index) {
        int color = 2;
        if (index == 6) {
            color = 0;
        }
        if (index == 2) {
            color = 3;
        }
        Pickup pickup = new Pickup(0, 0, 0, index, color, arrowImage);
        race.addItem(pickup);
    }

    public final void processQueue() {
        // Delivers only queued item 5 entries and leaves the others; i is stepped back after each
        // removal so the entry that shifts into slot i is not skipped.
        for (int i = 0; i < purchaseQueue.size; i++) {
            int index;
            if ((index = ((Integer) purchaseQueue.get(i)).intValue()) == 5) {
                postPickup(index);
                purchaseQueue.removeAt(i--);
            }
        }
    }

    public final void drainQueue() {
        // Delivers every queued item in purchase order until the queue is empty.
        while (0 < purchaseQueue.size) {
            postPickup(((Integer) purchaseQueue.get(0)).intValue());
            purchaseQueue.removeAt(0);
        }
    }
    
    
	public final void paint(Graphics graphics)
	{
        graphics.setFont(font);
        GameEngine.fillGradient(graphics, 0, 0, GameEngine.width, GameEngine.headerHeight, -14735316, -15590883, GameEngine.headerHeight, GameEngine.headerHeight, true);

        // Balance display
        graphics.setColor(-1);
        int labelY = (GameEngine.headerHeight - font.getHeight()) / 2;
        int coinY = (GameEngine.headerHeight - GameEngine.signSprite.getHeight()) / 2 - 1;

        // Anchor 20 is TOP|LEFT for the label; the coin count uses 24, TOP|RIGHT, so it ends two
        // pixels left of the coin sprite.
        graphics.drawString(GameEngine.texts[148], 9, labelY, 20);
        GameEngine.signSprite.setPosition(GameEngine.width - GameEngine.signSprite.getWidth() - 9, coinY);
        GameEngine.signSprite.paint(graphics);
        graphics.drawString(new StringBuffer().append(ShopScreen.getCoins()).append("").toString(), GameEngine.signSprite.getX() - 2, labelY, 24);

        // 1-2-3 page indicator strip
        for (int i = 0; i < GameEngine.width / stripImage.getWidth() + 1; i++) {
            stripImage.setPosition(i * stripImage.getWidth(), GameEngine.headerHeight);
            stripImage.paint(graphics);
        }

        String digits = "123";
        graphics.setColor(-4655873);
        // Page digits sit 15 pixels apart, centred on centerX: with three pages totalWidth is 30,
        // so digits land at centerX-15, centerX and centerX+15 with anchor 17, TOP|HCENTER. digits
        // has three characters, which covers both slot orders.
        int totalWidth = 15 * (pageCount - 1);
        int startX = GameEngine.centerX - totalWidth / 2;
        int textBaseY = GameEngine.headerHeight + (stripHeight - font.getHeight()) / 2;

        int idx;
        for (idx = 0; idx < pageCount; idx++) {
            graphics.drawString(String.valueOf(digits.charAt(idx)), startX + idx * 15, textBaseY, 17);
        }

        int digitWidth = font.stringWidth(String.valueOf(digits.charAt(page)));
        // Each digit is centred on its x, so the underline starts half a digit width to the left
        // of it.
        int caretX = startX + page * 15 - (digitWidth >> 1);
        int underlineY = textBaseY + font.getHeight();
        graphics.drawLine(caretX, underlineY, caretX + digitWidth, underlineY);

        int arrowY = GameEngine.headerHeight + (stripHeight - arrowImage.getHeight()) / 2;

        int leftArrowX = startX - 15 - arrowImage.getWidth();
        // Transform 2 is Sprite.TRANS_MIRROR, so the one arrow sprite points left; it is reset to
        // TRANS_NONE before the right arrow is drawn.
        arrowImage.setTransform(2);
        arrowImage.setPosition(leftArrowX, arrowY);
        arrowImage.paint(graphics);
        arrowImage.setTransform(0);

        // Sits 15 pixels past the last digit; pointerPressed computes the same x as startX + 15 *
        // pageCount.
        int rightArrowX = startX + 15 * (pageCount - 1) + 15;
        arrowImage.setPosition(rightArrowX, arrowY);
        arrowImage.paint(graphics);

        // The message panel takes the list's place whenever a dialog or a message is up.
        if (!showingDialog && !showingMessage) {
            drawBackground(graphics);
            return;
        }
        messagePanel.paint(graphics);
	}

	private int currentItem() {
        // Maps the list selection on the current page to an item index.
        return slotOrder[(page * 3) + itemList.getSelectedIndex()];
    }

    /**
     * Static accessor for the font this screen was built with.
     */
    static Font fontOf(GarageScreen screen) {
        return screen.font;
    }

    public final int costOf(int index) {
        return costs[index];
    }

    public final void update() {
        // Unless checkAffordable asked to keep the page, setting page to 1 and stepping back lands
        // on page 0 for any pageCount and rebuilds the rows, so setMode and start must have run.
        // When the flag is set, it is consumed and the existing rows stay.
        if (!resetRequested) {
            page = 1;
            previousPage();
        }
        else {
            resetRequested = false;
        }
        // Undelivered purchases are dropped, and the purchase budget restarts from the current
        // race time.
        purchaseQueue.clear();
        lastPurchaseTime = race.getRaceTime();
        int itemY = GameEngine.headerHeight + stripHeight + 5;
        // Runs from the list top to 5 pixels above the soft keys: with height 320, header 40,
        // strip 20 and soft keys 30, itemY is 65 and contentHeight is 320-30-65-5 = 220.
        int contentHeight = (GameEngine.height - GameEngine.softKeys.getHeight() - itemY - 5);
        itemList.setSize(itemList.getWidth(), contentHeight);
        messagePanel.setSize(messagePanel.getWidth(), contentHeight);
    }

    public final boolean isDialogShown() {
        return showingDialog; 
    }
    public final boolean isMessageShown() {
        return showingMessage;
    }

    public final boolean isPendingConfirm() 
    { 
    	return pendingConfirm; 
    }

    public final boolean isResetRequested() { return resetRequested; }
    /**
     * When packBought is true, coins are added using purchaseIndex. If the balance then covers the
     * current item, the dialog closes and the next update keeps the current page.
     */
    public final void checkAffordable(boolean packBought) {
        if (packBought) {
            ShopScreen.addCoins(purchaseIndex);
        }
        // Uses whichever item is selected when this runs.
        int index = currentItem();
        if (ShopScreen.getCoins() >= costs[index]) {
            pendingConfirm = false;
            showingDialog = false;
            resetRequested = true;
        }
    }

    private void nextPage() {
        // Wraps from the last page back to page 0 and rebuilds the rows.
        page = (page + 1) % pageCount;
        rebuildPage();
    }

    private int pageIndexAt(int x, int y) {
        int totalWidth = 15 * (pageCount - 1);
        // Each digit owns a 15-pixel band that starts 7 pixels left of its centre: with centerX
        // 120 and three pages the bands start at 98, so x = 113 gives (113-98)/15 = 1.
        int index = (x - ((GameEngine.centerX - totalWidth / 2) - 7)) / 15;
        if (index < 0 || index >= pageCount || y < GameEngine.headerHeight || y > GameEngine.headerHeight + stripHeight) {
            return -1;
        }
        return index;
    }

	public final void pointerDragged(int x, int y)
	{
		itemList.pointerDragged(x, y);
	}
	public final void pointerPressed(int x, int y)
	{
		 // Records the press for swipe detection before any hit test.
		 touchStart.set(x, y);
	     touched = true;
	     
	    int totalWidth = 15 * (pageCount - 1);
	    int startX = GameEngine.centerX - totalWidth / 2;
	    int leftArrowX = (startX - 15) - arrowImage.getWidth();
	    // The left-arrow zone runs from 15 pixels left of the arrow to 7 pixels past its right
	    // edge, within the strip's height.
	    boolean clicked = y >= GameEngine.headerHeight && y <= GameEngine.headerHeight + stripHeight && x > leftArrowX - 15 && x <= leftArrowX +arrowImage.getWidth() +7;;

        if (clicked) {
            previousPage();
            return;
        }

       	totalWidth = 15 * (pageCount - 1);
        startX = GameEngine.centerX - totalWidth / 2;
		
		// Same x where paint draws the right arrow; its zone runs from 7 pixels left to 15 pixels
		// right of that point.
		int rightArrowX = startX + 15 * pageCount;
		clicked = y >= GameEngine.headerHeight && y <= GameEngine.headerHeight + stripHeight && x > rightArrowX - 7 && x <= rightArrowX + 15;

        if (clicked) {
            nextPage();
            return;
        }

		// A tap on a digit jumps straight to that page; any other press goes to the list.
		if(pageIndexAt(x,y)!=-1)
		{
			page=pageIndexAt(x, y);
			rebuildPage();
			return;
		}

        itemList.pointerPressed(x, y);
		
	}
	public final void pointerReleased(int x, int y)
	{
		touchCurrent.set(x, y);
        gestureDetector.set(touchStart, touchCurrent);

        if (touched) {
            // a long, nearly horizontal swipe below the header flips the page
            if (gestureDetector.getLength()>> 6 >=15 && ((gestureDetector.angle() + 15) % 360 < 30 || Bootstrap.normalizeAngle(gestureDetector.angle() - 180) < 15)) {
            	
                // Only releases lower than twice the header height flip pages, so drags over the
                // header and strip do not.
                if (y > GameEngine.headerHeight + GameEngine.headerHeight) {
                    touchStart.set(x, y);
                    // A positive horizontal delta, a rightward drag, advances; any other direction
                    // goes back.
                    if (gestureDetector.dx > 0L) 
                    {
                        nextPage();
                    }
                    else 
                    {
                        previousPage();
                    }
                    touched = false;

                    return;
                }
            }
        }

        // If the list scrolls because of the release, the gesture counts as spent and touched is
        // cleared.
        int offset = itemList.getScrollY();

        itemList.pointerReleased(x, y);
        if (offset != itemList.getScrollY()) {
            touched = false;
        }
		
	}
    /**
     * Keys act only when action is 0. Num 2 and Num 8 are also passed to the list as 85 and 87
     * before the raw key code.
     */
    public final void keyPressed(int keyCode, int action) 
    {
        boolean notPressed = true;
        // The first test is implied by the second, so notPressed is false only for action 0; every
        // branch below checks it except 'Z' and '_', which act on any action.
        if ((action != 1) && (action == 0))
       	{
            notPressed = false;
            if(keyCode==Canvas.KEY_NUM2)
            	itemList.handleKey(85);
            if(keyCode==Canvas.KEY_NUM8)
            	itemList.handleKey(87);
            itemList.handleKey(keyCode);
        }
		
        int index = 0;
        switch(keyCode)
        {
        case Canvas.KEY_NUM4:  case 'X':
        if (!notPressed ) {
        	previousPage();
        }
        break;
        case 
        Canvas.KEY_NUM6:   case 'V':
        if ( !notPressed) {
        	nextPage();
        	return;
        }
        break;
        case Canvas.KEY_NUM5:  case 'Y': case '[':
            if (!notPressed ) 
            {
            	
                index = 0;
                // Select confirms an open dialog by setting pendingConfirm, read through
                // isPendingConfirm, or dismisses an open message; only with neither open does it
                // try a purchase.
                if(showingDialog)
                {
                    pendingConfirm = true;
                	break;
                }
                if(showingMessage)
                {
                	showingMessage=false;
                	break;
                }
                int item = currentItem();
                    // With too few coins, a dialog for purchase index 0 is built from the offer
                    // cost, an operator-specific price text and an optional action label from the
                    // server link.
                    if (ShopScreen.getCoins() < costs[item]) {
                        purchaseIndex = index;
                        showingDialog = true;
                        String message = GameEngine.replace(GameEngine.texts[117], "[X]", String.valueOf(ShopScreen.getCost(purchaseIndex)));
                        String operatorId;
                        String price;
                        // Operator ids 255 and 257 have their own price texts; any other operator
                        // gets the generic text with the currency appended.
                        if ((operatorId = race.engine.serverLink.getOperatorId()).equals("255")) {                            
                            price = GameEngine.replace(GameEngine.texts[349], "[COST]", race.engine.serverLink.getPrice(race.engine.getOfferName(purchaseIndex)));
                        }
                        else if (operatorId.equals("257")) {
                            price = GameEngine.replace(GameEngine.texts[350], "[COST]", race.engine.serverLink.getPrice(race.engine.getOfferName(purchaseIndex)));
                        }
                        else 
                        {
                            price = GameEngine.replace(GameEngine.texts[173], "[COST]", new StringBuffer().append(race.engine.serverLink.getPrice(race.engine.getOfferName(purchaseIndex))).append(" ").append(race.engine.serverLink.getCurrency()).toString());
                        }

                        message = new StringBuffer().append(message).append(" ").append(GameEngine.replace(GameEngine.texts[173], "[COST]", price)).toString();
                        String note;
                        if ((note = race.engine.serverLink.getActionLabel(race.engine.getOfferName(purchaseIndex))) != null) {
                            message = new StringBuffer().append(message).append(" ").append(note).toString();
                        }
                        // Only showingDialog is set here; paint shows the panel for either flag.
                        showMessage(message);
                        return;
                    }
                    // Each purchase advances lastPurchaseTime by this step: at 20 ticks per second
                    // it is 72000/20 = 3600.
                    int delay = 72000 / GameEngine.ticksPerSecond;
                    int boughtItem;
                    // Item 5 is refused with texts[262] once the budget plus one step reaches
                    // 100000 in race mode 5, or 6000000 in race mode 4; other modes and items meet
                    // no limit here.
                    if ((boughtItem = currentItem()) == 5 && race.getRaceMode() == 5
                            && lastPurchaseTime + delay >= 100000L) {
                        showMessage(GameEngine.texts[262]);
                        showingMessage = true;
                        return;
                    }
                    if (boughtItem == 5 && race.getRaceMode() == 4
                            && lastPurchaseTime + delay >= 6000000L) {
                        showMessage(GameEngine.texts[262]);
                        showingMessage = true;
                        return;
                    }

                    // Coins go at once, but the item is only queued and reaches the race when
                    // processQueue or drainQueue runs.
                    ShopScreen.setCoins(ShopScreen.getCoins() - costs[item], true);
                    purchaseQueue.add(new Integer(boughtItem));
                    lastPurchaseTime += delay;
                    String name = capitalizeWords(itemNames[boughtItem]);
                    showMessage(GameEngine.replace(GameEngine.texts[261], "[X]", name));
                    showingMessage = true;
                    return;

            }
            break;
        case 'Z': case '_':
        	 // Cancel closes the dialog and clears any pending confirmation, then closes an open
        	 // message.
        	 if(showingDialog)
             {
                 pendingConfirm = false;
                 showingDialog = false;
             }
             if(showingMessage)
             {
             	showingMessage=false;
             	return;
             }
             break;
        default:
            {
                break;
            }
        }
    }

    private void rebuildPage() {
        int columns = 3;
        // Only the last page can be short: slotOrderB has 7 slots, so page 2 gets 7 % 3 = 1 row,
        // while both pages of slotOrderA are full.
        if (page == pageCount - 1 && slotOrder.length % 3 > 0) {
            columns = slotOrder.length % 3;
        }
        maxRowHeight = 0; 

        Row rows[] = new Row[columns];
        for (int col = 0; col < columns; col++) {
            AlignedSprite icon = new AlignedSprite(89, 15);
            int index = slotOrder[(page * 3) + col];

            icon.setFrame(iconIndexes[index]);

            TextCell name = new TextCell(new StringBuffer().append(itemNames[index]).append("\n").append(itemDescriptions[index]).toString(), 1,font, bitmapFont, 68);
            name.setAlignment(4);

            TextCell price = new TextCell(new StringBuffer().append(costs[index]).append("").toString(), 1,font, bitmapFont, 17);
            price.setAlignment(4);

            rows[col] = new Row(GameEngine.width - 18, new Cell[] { icon, name, price });

            int pad;
            // Rows whose height plus 5 of spacing is under rowHeight are stretched to rowHeight;
            // taller ones with a remainder over 2 are rounded so height + 5 fills whole tiles.
            // With 20-pixel tiles and height 42, pad is 47 with remainder 7, so the row becomes
            // 3*20-5 = 55.
            if ((pad = rows[col].getHeight() + 5) < rowHeight) {
                rows[col].setSize(GameEngine.width - 18, rowHeight);
            }
            else if (pad % tileImage.getHeight() > 2) {
                rows[col].setSize(GameEngine.width - 18, (pad / tileImage.getHeight() + 1) * tileImage.getHeight() - 5);
            }
            if (rows[col].getHeight() > maxRowHeight) {
                maxRowHeight = rows[col].getHeight();
            }
        }
        // Every row on the page is set to maxRowHeight, which drawBackground relies on.
        for (int col = 0; col < rows.length; col++) {
            rows[col].setSize(rows[col].getWidth(), maxRowHeight);
        }

        itemList.setRows(rows, 2);
        itemList.setLayout(16);
        // Static field, so this affects every ListView.
        ListView.backgroundColor = -14735316;
        itemList.setPosition(9, GameEngine.headerHeight + stripHeight + 5);
        itemList.setColors(-1, -1);
    }

    private void showMessage(String text) {
        // One panel serves both dialogs and messages; it sits straight below the strip, 5 pixels
        // higher than the list, and callers set the flags.
        messagePanel.setText(text, "Shop", 1, font, bitmapFont, 1);
        messagePanel.setFooter(null);
        messagePanel.setColors(-1, -1);
        messagePanel.setLayout(2);
        messagePanel.setPosition(9, GameEngine.headerHeight + stripHeight);
    }

	private void previousPage() {
        page = (page - 1 + pageCount) % pageCount;
        rebuildPage();
    }

	
	/**
	 * Modes 4 and 5 use seven slots (three pages). Everything else uses six. page is not
	 * reset here; update does that.
	 */
	public final void setMode(int index) {
        switch (index) {
        case 6:
            slotOrder = slotOrderA;
            break;
        case 4:
            slotOrder = slotOrderB;
            break;
        case 5:
            slotOrder = slotOrderC;
            break;
        default:
            slotOrder = slotOrderA;
            break;
        }
        // Rounds up: 6 slots give 2 pages, and 7 give 7/3 + 1 = 3.
        pageCount = slotOrder.length / 3;
        if (slotOrder.length % 3 != 0) {
            pageCount = slotOrder.length / 3 + 1;
        }
    }

    public final void clearResetRequest() {
        resetRequested = false;
    }

    
    private static String capitalizeWords(String text) {
        // Lowercases the text, then upper-cases the first character and each one after a space, so
        // "FAST CAR" becomes "Fast Car".
        char[] characters = text.toLowerCase().toCharArray();
        int spaceIndex = 0;
        for (int index = 0; index < text.length(); index++) {
            spaceIndex = text.indexOf(32, spaceIndex);
            // Stops when no space remains or a space is the last character; the loop bound only
            // caps how many spaces are handled.
            if (spaceIndex < 0 || spaceIndex + 1 >= characters.length) {
                break;
            }
            characters[spaceIndex + 1] = Character.toUpperCase(characters[spaceIndex + 1]);
            spaceIndex++;
        }
        // Written without a length check, so the text must not be empty.
        characters[0] = Character.toUpperCase(characters[0]);

        return String.valueOf(characters);
    }

    public final void relayout() {
        // Recomputes the list layout and puts the list back where rebuildPage places it.
        itemList.updateLayout();
        itemList.setPosition(9, GameEngine.headerHeight + stripHeight + 5);
    }

    public final void loadLabels() {
        // Both arrays are indexed by item index and read the current GameEngine.texts entries, so
        // a later call picks up replaced texts.
        itemNames = new String[] {
            GameEngine.texts[209], GameEngine.texts[210], GameEngine.texts[211], GameEngine.texts[212], GameEngine.texts[213], GameEngine.texts[214], GameEngine.texts[215], GameEngine.texts[216]
        };
        itemDescriptions = new String[] {
            GameEngine.texts[218], GameEngine.texts[219], GameEngine.texts[223], GameEngine.texts[222], GameEngine.texts[221], GameEngine.texts[222], GameEngine.texts[224], GameEngine.texts[220]
        };
    }

}
