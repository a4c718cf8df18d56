/*
 * Runs a paged shop that lists items four per page and sells them for coins. setCategory picks the
 * item-id array and page count and must come before update, whose page change takes a modulo by
 * pageCount. update returns to page 0 unless checkBalance set finished, clears the purchase queue
 * and sizes both lists. Taps, swipes and keys flip pages, which rebuilds the rows, or reach
 * itemList. A confirm key either buys the selected item, deducting coins and queuing its id, or
 * opens a paid offer that checkBalance resolves. flushInstantItems and flushAllItems hand queued
 * ids to shopListener as Pickup objects.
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
import unnamed.Pickup;
import unnamed.Point;
import unnamed.Row;
import unnamed.TextCell;
import unnamed.Vector2;

public final class GarageMenu {

    /**
     * Item ids per category, shown in this order four to a page; 6 ids give 2 pages, the second
     * holding 2 rows.
     */
    private final int[] smallSet = new int[] { 0, 1, 4, 5, 2, 7 };
    private final int[] mediumSet = new int[] { 0, 1, 4, 5, 6, 2, 7 };
    /**
     * Shares the very same array as mediumSet, so both categories list identical items.
     */
    private final int[] largeSet = mediumSet;

    /**
     * Indexed by item id, gives the icon sprite frame; for example id 2 uses frame 6.
     */
    private final int[] iconOrder = new int[] { 0, 1, 6, 2, 5, 3, 7, 4 };

    /**
     * Coin price indexed by item id, used for the displayed price, the affordability check and the
     * deduction.
     */
    private final int[] itemCosts = new int[] { 30, 30, 60, 0, 50, 60, 50, 50 };

    /**
     * Minimum row height in pixels; it also sizes both lists at construction as 4 * 96 + 10 = 394,
     * before update resizes them.
     */
    private final int rowHeight = 96;

    /**
     * Cached by show; the strip sits directly under the header, and the list starts 5 px below the
     * strip.
     */
    private int stripHeight;

    private int[] currentItems;
    /**
     * Set by setCategory as ceil(currentItems.length / 4); paint's digit string "123" allows at
     * most 3 pages.
     */
    private int pageCount;

    private String[] itemNames;
    private String[] itemDescriptions;

    private Sprite rowBackground;
    private Sprite arrowSprite;
    private Sprite stripSprite;

    private ListView itemList;

    private BitmapFont bitmapFont;

    private Font font;

    /**
     * Zero-based page; together with the list's selected row it gives the position pageIndex * 4 +
     * row in currentItems.
     */
    private int pageIndex;

    /**
     * confirmShown marks the paid offer and messageShown the purchase result; while either is set,
     * paint draws messageBox instead of the list.
     */
    private boolean confirmShown;
    private boolean messageShown;

    private ListView messageBox;

    private Race shopListener;

    /**
     * Offer index taken from ShopMenu.catalogSize() when coins run short, then used for the
     * offer's texts and passed to ShopMenu.refund in checkBalance.
     */
    private int pendingItem;

    /**
     * closeRequested is set by a confirm key while the offer is up and cleared by checkBalance or
     * a cancel key; finished is set once coins cover the item and makes the next update keep the
     * current page.
     */
    private boolean closeRequested;
    private boolean finished;

    /**
     * Tallest row on the current page; every row is stretched to it, and paintBackground uses it
     * for the band height.
     */
    private int maxRowHeight;

    /**
     * Starts at the race time in update and advances one step per purchase; it caps buying item 5
     * in race modes 4 and 5.
     */
    private long lastTime;

    /**
     * Integer item ids bought since the last update; update clears it, so ids not flushed by then
     * are dropped.
     */
    private ObjectList purchaseQueue;

    private Point pressPoint;
    private Point dragPoint;

    /**
     * Vector from pressPoint to dragPoint, whose length and angle decide whether a drag is a
     * page-flip swipe.
     */
    private Vector2 gestureTracker;

    /**
     * True from a press until a swipe flips a page or the list scrolls, so one drag causes at most
     * one of the two.
     */
    private boolean gestureArmed;

    public GarageMenu(Font font, BitmapFont bitmapFont, Race shopListener) {
        purchaseQueue = new ObjectList();

        this.font = font;
        this.bitmapFont = bitmapFont;

        // Both views are 18 px narrower than the screen, leaving the 9 px side margins used by
        // setPosition.
        messageBox = new ListView((Engine.width - 18), (4 * rowHeight) + 10, 149);
        itemList = new ShopItemList(this, (Engine.width - 18), (4 * rowHeight) + 10,
                149);

        this.shopListener = shopListener;

        // Reads the item texts once here; the method is public so the texts can be reread from
        // Engine.texts later.
        loadItemText();

        pressPoint = new Point();
        dragPoint = new Point();
        gestureTracker = new Vector2();
    }

    /**
     * Must run before paint and before any page rebuild, since both read these sprites and
     * stripHeight.
     */
    public final void show() {
        rowBackground = GameEngine.loadSprite(123);
        arrowSprite = GameEngine.arrowSprite;
        stripSprite = GameEngine.loadSprite(124);

        itemList.load();

        stripHeight = stripSprite.getHeight();
    }

    /**
     * arrowSprite belongs to GameEngine, so only the sprites that show loaded are dropped here.
     */
    public final void hide() {
        rowBackground = null;
        stripSprite = null;

        itemList.unload();
    }

    /**
     * Clips to the list area below the strip, paints tiled bands behind every other row, draws the
     * list on top and restores the caller's clip.
     */
    private void paintBackground(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        graphics.setClip(0, GameEngine.headerHeight + stripHeight,
                Engine.width, itemList.getHeight() + 10);

        // Bands start 5 px above the list and follow its scroll offset so the stripes move with
        // the rows.
        int rowY = itemList.getY() + itemList.getScrollY() - 5;

        for (int row = 0; row < 4; row++) {
            // rebuildItems stretches every row to maxRowHeight, so both branches give the same
            // band; the loop always draws 4 bands even on a shorter last page.
            int rowSpan;
            if (row < itemList.getRows().length)
                rowSpan = maxRowHeight + 5;
            else
                rowSpan = itemList.getRows()[0].getHeight() + 5;

            // The extra column covers the partial tile at the right edge; vertically only whole
            // tiles fit, e.g. a 101 px band with 20 px tiles gets 5 tile rows.
            for (int col = 0; col < (Engine.width / rowBackground.getWidth()) + 1; col++) {
                for (int tileRow = 0; tileRow < rowSpan / rowBackground.getHeight(); tileRow++) {
                    // every other row gets the tiled background
                    if (row % 2 == 0) {

                        int tileY = rowY + (tileRow * rowBackground.getHeight());
                        rowBackground.setPosition(col * rowBackground.getWidth(), tileY);
                        rowBackground.paint(graphics);
                    }
                }
            }
            rowY += rowSpan;
        }

        itemList.paint(graphics);

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Maps the item id to a pickup kind: 6 gives 0, 2 gives 3, and every other id gives 2.
     */
    private void dispatchPurchase(int item) {
        int kind = 2;
        if (item == 6)
            kind = 0;
        if (item == 2)
            kind = 3;

        shopListener.addItem(new Pickup(0, 0, 0, item, kind, arrowSprite));
    }

    /**
     * Only id 5 is delivered at once; other ids stay queued for flushAllItems.
     */
    public final void flushInstantItems() {
        for (int i = 0; i < purchaseQueue.size; i++) {
            int item = ((Integer) purchaseQueue.get(i)).intValue();

            if (item == 5) {
                dispatchPurchase(item);

                // Stepping i back keeps the element that slides into slot i from being skipped;
                // e.g. [5, 5, 1] ends as [1].
                purchaseQueue.removeAt(i--);
            }
        }
    }

    public final void flushAllItems() {
        // Delivers ids in purchase order by always taking the head of the queue.
        while (0 < purchaseQueue.size) {
            dispatchPurchase((((Integer) purchaseQueue.get(0)).intValue()));

            purchaseQueue.removeAt(0);
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(font);

        Engine.fillGradient(graphics, 0, 0, Engine.width, GameEngine.headerHeight,
                -14735316, -15590883, GameEngine.headerHeight, GameEngine.headerHeight, true);

        graphics.setColor(-1);

        int textY = (GameEngine.headerHeight - font.getHeight()) / 2;
        int signY = ((GameEngine.headerHeight - GameEngine.signSprite.getHeight()) / 2) - 1;

        // Anchor 0x14 is TOP|LEFT and 0x18 below is TOP|RIGHT, so the coin count ends 2 px left of
        // the sign.
        graphics.drawString(Engine.texts[148], 9, textY, 0x14);
        GameEngine.signSprite.setPosition(Engine.width - GameEngine.signSprite.getWidth() - 9, signY);
        GameEngine.signSprite.paint(graphics);

        graphics.drawString(ShopMenu.coinsValue() + "", GameEngine.signSprite.getX() - 2,
                textY, 0x18);

        // One extra tile covers the remainder when the screen width is not a multiple of the tile
        // width.
        for (int tile = 0; tile < (Engine.width / stripSprite.getWidth()) + 1; tile++) {
            stripSprite.setPosition(tile * stripSprite.getWidth(), GameEngine.headerHeight);
            stripSprite.paint(graphics);
        }

        String digits = "123";
        graphics.setColor(-4655873);

        // Page digits are 15 px apart and centred on centerX; with 2 pages totalWidth is 15 and
        // the digits sit at centerX - 7 and centerX + 8.
        int totalWidth = 15 * (pageCount - 1);
        int startX = Engine.centerX - (totalWidth / 2);
        int textTop = GameEngine.headerHeight + ((stripHeight - font.getHeight()) / 2);

        for (int digit = 0; digit < pageCount; digit++) {
            int charX = startX + (digit * 15);
            graphics.drawString(String.valueOf(digits.charAt(digit)), charX, textTop,
                    17);
        }

        int stringWidth = font.stringWidth(String.valueOf(digits.charAt(pageIndex)));
        // The underline is centred under the current digit, matching the HCENTER anchor 17 the
        // digits are drawn with.
        int underlineX = startX + (pageIndex * 15) - (stringWidth >> 1);
        int underlineY = textTop + font.getHeight();

        graphics.drawLine(underlineX, underlineY, underlineX + stringWidth, underlineY);

        int arrowY = GameEngine.headerHeight + ((stripHeight - arrowSprite.getHeight()) / 2);

        int leftArrowX = startX - 15 - arrowSprite.getWidth();
        // Transform 2 is Sprite.TRANS_MIRROR, flipping the arrow for the left side; transform 0
        // below restores it.
        arrowSprite.setTransform(2);
        arrowSprite.setPosition(leftArrowX, arrowY);
        arrowSprite.paint(graphics);

        arrowSprite.setTransform(0);
        // The right arrow starts 15 px past the last digit, at startX + 15 * pageCount, the same
        // edge that pressAt tests.
        int rightArrowX = startX + (15 * (pageCount - 1)) + 15;
        arrowSprite.setPosition(rightArrowX, arrowY);
        arrowSprite.paint(graphics);

        if (confirmShown || messageShown) {
            messageBox.paint(graphics);
        } else {
            paintBackground(graphics);
        }
    }

    private int selectedItem() {
        // Example: page 1, row 2 gives index 6, which in mediumSet is item 7.
        return currentItems[(pageIndex << 2) + itemList.getSelectedIndex()];
    }

    public final int getCost(int item) {
        return itemCosts[item];
    }

    public final void update() {
        if (!finished) {

            // Setting page 1 and stepping back lands on page 0 and rebuilds the rows in one call.
            pageIndex = 1;
            prevPage();
        } else {
            finished = false;
        }

        purchaseQueue.clear();
        lastTime = shopListener.getRaceTime();

        int top = GameEngine.headerHeight + stripHeight
                + 5;

        // The list fills the space from 5 px below the strip down to the soft key bar, less a 5 px
        // bottom margin.
        int listHeight = Engine.height
                - Engine.softKeys.getHeight() - top - 5;

        itemList.setSize(itemList.getWidth(), listHeight);
        messageBox.setSize(messageBox.getWidth(), listHeight);
    }

    public final boolean isConfirming() {
        return confirmShown;
    }

    public final boolean isMessageShowing() {
        return messageShown;
    }

    public final boolean isCloseRequested() {
        return closeRequested;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Called after the paid offer; confirmShown stays set unless the coins now cover the selected
     * item's cost.
     */
    public final void checkBalance(boolean isProceed) {
        if (isProceed)
            ShopMenu.refund(pendingItem);
        // A failed purchase is not sent again by the next 89 (the release of the key that leaves
        // the SMS alert); the offer stays open for another try.
        closeRequested = false;

        int selected = selectedItem();

        if (ShopMenu.coinsValue() >= itemCosts[selected]) {

            closeRequested = false;
            confirmShown = false;

            finished = true;
        }
    }

    private void nextPage() {
        pageIndex = (pageIndex + 1) % pageCount;
        rebuildItems();
    }

    private int pageIndexAt(int x, int y) {
        // Each digit owns a 15 px slot centred on it, so the origin is 7 px left of the first
        // digit; with 2 pages and centerX 120, x 115 gives page 0, x 122 page 1 and x 140 index 2,
        // which is rejected.
        int totalWidth = 15 * (pageCount - 1);

        int index = (x - (Engine.centerX - totalWidth / 2 - 7)) / 15;

        if (index < 0 || index >= pageCount
                || y < GameEngine.headerHeight || y > GameEngine.headerHeight + stripHeight) {
            index = -1;
        }
        return index;
    }

    public final void releaseAt(int x, int y) {
        itemList.pointerReleased(x, y);
    }

    public final void pressAt(int x, int y) {
        // Starts a possible swipe; dragAt measures from this point.
        pressPoint.set(x, y);

        gestureArmed = true;

        int startX = Engine.centerX - (15 * (pageCount - 1)) / 2;
        // Hit zones are tried in order, all within the strip height: left arrow (from 15 px left
        // of it to 7 px past its right edge), right arrow, page digit, and only then the list.
        int leftArrowX = startX - 15 - arrowSprite.getWidth();

        // left page arrow
        if ((y) >= GameEngine.headerHeight && y <= GameEngine.headerHeight + stripHeight &&

                (x) > leftArrowX - 15
                && (x) <= leftArrowX
                + arrowSprite.getWidth() + 7)

            prevPage();

        else {

            int digitsStartX = (Engine.centerX - (15 * (pageCount - 1)) / 2);
            // Equals the right arrow's x in paint; its zone runs from 7 px before it to 15 px
            // after.
            int rightEdge = digitsStartX + (15 * pageCount);

            // right page arrow
            if ((y) >= GameEngine.headerHeight && y <= GameEngine.headerHeight + stripHeight
                    &&

                    (x) > rightEdge - 7
                    && (x) <= rightEdge + 15)

                nextPage();

            else if (pageIndexAt(x, y) != -1) {
                pageIndex = pageIndexAt(x, y);
                rebuildItems();

            } else

            {

                // Presses outside the strip controls go to the list, where they can select a row.
                itemList.pointerPressed(x, y);
            }
        }
    }

    public final void dragAt(int x, int y) {
        dragPoint.set(x, y);

        // The angle test accepts within 15 degrees of 0 or 180: the +15 shift wraps 345 to 359
        // onto 0 to 14, e.g. 350 gives 5 < 30; the shifted length must also reach 15.
        gestureTracker.set(pressPoint, dragPoint);

        // a long enough, roughly horizontal swipe below the header flips the page
        if (gestureArmed
                && (gestureTracker.getLength() >> 6) >= 15L

                && (((gestureTracker.angle() + 15) % 360) < 30
                || Math.abs(gestureTracker.angle() - 180) < 15)

                && y > GameEngine.headerHeight + GameEngine.headerHeight) {

            // Moves the origin to the current point; gestureArmed is cleared below, so a further
            // flip needs a new press; a positive dx gives nextPage.
            pressPoint.set(x, y);

            if (gestureTracker.dx > 0L)
                nextPage();
            else
                prevPage();

            gestureArmed = false;

            return;
        }

        // If the list scrolled, the drag counts as a scroll and can no longer flip a page.
        int before = itemList.getScrollY();
        itemList.pointerDragged(x, y);

        if (before != itemList.getScrollY()) {
            gestureArmed = false;
        }
    }

    public final void handleKey(int key, int action) {
        // Only action 0 reaches the list; keys 50 and 56 also send 85 and 87 before the key
        // itself.
        if (action == 0) {
            if (key == 50)
                itemList.handleKey(85);

            if (key == 56)
                itemList.handleKey(87);

            itemList.handleKey(key);
        }

        switch (key) {
            case 52:
            case 88:
                if (action == 0)
                    prevPage();
                break;

            case 54:
            case 86:
                if (action == 0)
                    nextPage();
                break;

            case 53:
            case 89:
            case 91:
                if (action == 0) {
                    // While the offer is up, the confirm key only sets closeRequested;
                    // checkBalance or a cancel key clears it.
                    if (confirmShown) {
                        closeRequested = true;

                    } else {
                        if (messageShown) {
                            messageShown = false;
                        } else {
                            int selected = selectedItem();

                            // Not enough coins: the offer text joins texts[117] with
                            // ShopMenu.costOf, texts[173] with price and currency from serverLink,
                            // and the optional action label.
                            if (ShopMenu.coinsValue() < itemCosts[selected]) {
                                pendingItem = ShopMenu.catalogSize();
                                confirmShown = true;

                                String line1 = Engine.replace(
                                        Engine.texts[117],
                                        "[X]",
                                        ShopMenu.costOf(pendingItem) + "");

                                String line2 = Engine.replace(
                                        Engine.texts[173],
                                        "[COST]", shopListener.engine
                                                .serverLink
                                                .getPrice(shopListener.engine.getOfferName(pendingItem))
                                                + " "
                                                + shopListener.engine.serverLink.getCurrency());

                                String line3 = shopListener.engine.serverLink
                                        .getActionLabel(shopListener.engine.getOfferName(pendingItem));

                                line1 = line1 + " " + line2;

                                if (line3 != null)

                                    line1 = line1 + " " + line3;

                                showMessage(line1);

                                // Leaves the switch with confirmShown set and messageShown still
                                // clear.
                                break;
                            }

                            // GameEngine.ticksPerSecond must be nonzero. For example, 30 gives a step of
                            // 2400.
                            int step = 1000 * 72 / GameEngine.ticksPerSecond;
                            int item = selectedItem();

                            boolean isLast = item == 5;

                            // Item 5 is capped by lastTime: in race mode 5 the new total must stay
                            // below 100000, in mode 4 below 6000000, while other items and modes
                            // always pass; e.g. mode 5, lastTime 97000, step 2400: 99400 passes,
                            // the next 101800 fails.
                            if ((!isLast || shopListener.getRaceMode() != 5 || lastTime + step < 100000L) &&
                                    (!isLast || shopListener.getRaceMode() != 4 || lastTime + step < 6000000L)) {

                                ShopMenu.setCoins(
                                        ShopMenu.coinsValue() - itemCosts[selected], true);

                                // The id waits here for flushInstantItems or flushAllItems.
                                purchaseQueue.add(new Integer(item));
                                lastTime += step;

                                String name = capitalizeWords(itemNames[item]);
                                showMessage(Engine.replace(Engine.texts[261], "[X]", name));

                                messageShown = true;
                            } else {
                                showMessage(Engine.texts[262]);
                                messageShown = true;
                            }
                            return;
                        }
                    }
                }
                break;

            // Cancel keys close both dialogs whatever the action value, unlike the keys above,
            // which need action 0.
            case 90:
            case 95:
                if (confirmShown) {
                    closeRequested = false;
                    confirmShown = false;
                }
                if (messageShown) {
                    messageShown = false;
                }
                return;
        }
    }

    /**
     * The last page holds currentItems.length % 4 rows when that is nonzero; e.g. 7 items give 3
     * rows on page 1.
     */
    private void rebuildItems() {
        int rowCount = 4;

        if (pageIndex == pageCount - 1) {
            if (currentItems.length % 4 > 0)

                rowCount = currentItems.length % 4;
        }

        maxRowHeight = 0;

        Row[] rows = new Row[rowCount];

        for (int i = 0; i < rowCount; i++) {
            AlignedSprite icon = new AlignedSprite(87, 15);
            int index = currentItems[(pageIndex << 2) + i];

            icon.setFrame(iconOrder[index]);

            TextCell name = new TextCell(itemNames[index] + "\n"
                    + itemDescriptions[index], 1, font, bitmapFont, 68);
            name.setAlignment(4);

            TextCell cost = new TextCell(itemCosts[index] + "", 1, font, bitmapFont, 17);

            cost.setAlignment(4);

            Row row = new Row((Engine.width - 18), new Cell[] {
                    icon, name, cost });

            rows[i] = row;

            // Rows are padded so that height + 5 is a whole number of background tiles; with 32 px
            // tiles a padded height of 110 becomes (3 + 1) * 32 - 5 = 123, while a remainder of up
            // to 2 px is left as is.
            int height = rows[i].getHeight() + 5;

            // rows are at least rowHeight tall, otherwise snapped to the background tile height
            if (height < rowHeight) {
                rows[i].setSize((Engine.width - 18), rowHeight);
            } else if (height % rowBackground.getHeight() > 2) {
                rows[i].setSize((Engine.width - 18),
                        ((height / rowBackground.getHeight()) + 1)
                                * rowBackground.getHeight() - 5);
            }

            if (rows[i].getHeight() > maxRowHeight) {

                maxRowHeight = rows[i].getHeight();
            }
        }

        // Equal heights make the background bands in paintBackground line up with every row.
        for (int i = 0; i < rows.length; i++) {
            rows[i].setSize(rows[i].getWidth(), maxRowHeight);
        }

        itemList.setRows(rows, 2);

        itemList.setLayout(16);

        // This is static, so it changes the background colour for every ListView.
        ListView.backgroundColor = -14735316;

        // A 9 px side margin and a 5 px gap below the strip; refresh uses the same position.
        itemList.setPosition(9, GameEngine.headerHeight + stripHeight + 5);

        itemList.setColors(-1, -1);
    }

    private void showMessage(String text) {
        // Sets only the content; the callers set messageShown or confirmShown themselves.
        messageBox.setText(text, "Shop", 1, font, bitmapFont, 1);
        messageBox.setFooter(null);
        messageBox.setColors(-1, -1);
        messageBox.setLayout(2);

        // Unlike the list, the message box starts right at the strip bottom, without the 5 px gap.
        messageBox.setPosition(9, GameEngine.headerHeight + stripHeight);
    }

    private void prevPage() {
        // Adding pageCount keeps the modulo non-negative: with 2 pages, page 0 goes back to page
        // 1.
        pageIndex = (pageIndex - 1 + pageCount) % pageCount;
        rebuildItems();
    }

    /**
     * Categories 4 and 5 get the seven-item set; 6 and any other value get the six-item set.
     */
    public final void setCategory(int category) {
        switch (category) {
            case 4:
                currentItems = mediumSet;
                break;
            case 5:
                currentItems = largeSet;
                break;
            case 6:
                currentItems = smallSet;
                break;
            default:
                currentItems = smallSet;
        }

        // Rounds up: 6 items give 2 pages, and 7 items also give 2, with 3 rows on the last.
        pageCount = currentItems.length / 4;

        if (currentItems.length % 4 != 0)
            pageCount = (currentItems.length / 4) + 1;
    }

    public final void resetFinished() {
        finished = false;
    }

    /**
     * Lower-cases the string and upper-cases its first letter and each letter after a space, e.g.
     * "SPEED UP" becomes "Speed Up"; s must be non-empty because chars[0] is written.
     */
    private static String capitalizeWords(String s) {
        char[] chars = s.toLowerCase().toCharArray();

        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            // Spaces are found in s but the letters are changed in the lowered copy; start++ moves
            // past the found space so the next search finds the following one.
            start = s.indexOf(32, start);
            if (start < 0 || start + 1 >= chars.length)
                break;
            chars[start + 1] = Character.toUpperCase(chars[start + 1]);
            start++;
        }

        chars[0] = Character.toUpperCase(chars[0]);
        return String.valueOf(chars);
    }

    public final void refresh() {
        // Re-lays out the list and puts it back at its usual place below the strip.
        itemList.updateLayout();

        int startY = GameEngine.headerHeight + stripHeight + 5;
        itemList.setPosition(9, startY);
    }

    public final void loadItemText() {
        itemNames = new String[] { Engine.texts[209], Engine.texts[210], Engine.texts[211],
                Engine.texts[212], Engine.texts[213], Engine.texts[214], Engine.texts[215], Engine.texts[216] };

        itemDescriptions = new String[] { Engine.texts[218], Engine.texts[219], Engine.texts[223],
                Engine.texts[222], Engine.texts[221], Engine.texts[222], Engine.texts[224], Engine.texts[220] };
    }

    /**
     * Gives code in the package read access to the private font.
     */
    static Font fontOf(GarageMenu menu) {
        return menu.font;
    }

}
