package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Component;
import unnamed.IconComponent;
import unnamed.ListBox;
import unnamed.Listener;
import unnamed.ObjectList;
import unnamed.Point;
import unnamed.Row;
import unnamed.TextComponent;
import unnamed.Theme;
import unnamed.Vector2;

/**
 * Paged shop list with four items per page. Bought items wait in purchaseQueue until flushed to
 * the controller.
 */
public final class ShopMenu2 {

    private final int[] smallSet = new int[] { 0, 1, 4, 5, 2, 7 };
    private final int[] mediumSet = new int[] { 0, 1, 4, 5, 6, 2, 7 };
    /**
     * largeSet is the same array as mediumSet.
     */
    private final int[] largeSet = mediumSet;

    /**
     * Both arrays are indexed by item id (0 to 7): icon frame and coin cost.
     */
    private final int[] iconOrder = new int[] { 0, 1, 6, 2, 5, 3, 7, 4 };

    private final int[] itemCosts = new int[] { 30, 30, 60, 0, 50, 60, 50, 50 };

    private final int rowHeight = 96;

    private int headerHeight;

    private int[] currentItems;
    private int pageCount;

    private String[] itemNames;
    private String[] itemDescriptions;

    private Sprite rowBackground;
    private Sprite arrowSprite;
    private Sprite footerSprite;

    private ListBox itemList;

    private Theme display;

    private Font font;

    private int pageIndex;

    private boolean confirmShown;
    private boolean messageShown;

    private ListBox messageBox;

    private GameController shopListener;

    private int pendingItem;

    private boolean closeRequested;
    private boolean finished;

    private int maxRowHeight;

    private long lastTime;

    private ObjectList purchaseQueue;

    private Point pressPoint;
    private Point dragPoint;

    private Vector2 gestureTracker;

    private boolean gestureArmed;

    public ShopMenu2(Font font, Theme display, GameController shopListener) {
        purchaseQueue = new ObjectList();

        this.font = font;
        this.display = display;

        // Both boxes start four rows plus 10 px tall, with a 9 px margin on each side. update()
        // later sets the real height.
        messageBox = new ListBox((Game.screenWidth - 18), (4 * rowHeight) + 10, 149);
        itemList = new ShopItemList(this, (Game.screenWidth - 18), (4 * rowHeight) + 10,
                149);

        this.shopListener = shopListener;

        loadItemText();

        pressPoint = new Point();
        dragPoint = new Point();
        gestureTracker = new Vector2();
    }

    public final void show() {
        rowBackground = Game.loadSprite(123);
        arrowSprite = Game.arrowSprite;
        footerSprite = Game.loadSprite(124);

        itemList.loadResources();

        headerHeight = footerSprite.getHeight();
    }

    public final void hide() {
        rowBackground = null;
        footerSprite = null;

        itemList.releaseResources();
    }

    /**
     * The row stripes and the list are drawn inside a clip covering the list area. The caller's
     * clip is restored afterwards.
     */
    private void paintBackground(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        graphics.setClip(0, Game.bannerHeight + headerHeight,
                Game.screenWidth, itemList.getHeight() + 10);

        int rowY = itemList.getY() + itemList.getScrollOffset() - 5;

        // Slots past the last item use the first item's height, so the list needs at least one
        // row.
        for (int row = 0; row < 4; row++) {
            int rowSpan;
            if (row < itemList.getItems().length)
                rowSpan = maxRowHeight + 5;
            else
                rowSpan = itemList.getItems()[0].getHeight() + 5;

            for (int col = 0; col < (Game.screenWidth / rowBackground.getWidth()) + 1; col++) {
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

    private void dispatchPurchase(int item) {
        // Item 6 is sent as kind 0, item 2 as kind 3, and every other item as kind 2.
        int kind = 2;
        if (item == 6)
            kind = 0;
        if (item == 2)
            kind = 3;

        Listener listener = new Listener(0, 0, 0, item, kind, arrowSprite);
        shopListener.addItem(listener);
    }

    public final void flushInstantItems() {
        // Only item 5 is sent at once; other items stay queued.
        for (int i = 0; i < purchaseQueue.size; i++) {
            int item = ((Integer) purchaseQueue.elementAt(i)).intValue();

            if (item == 5) {
                dispatchPurchase(item);

                // Step back after a removal so the element that moved into slot i is still
                // checked.
                purchaseQueue.removeAt(i--);
            }
        }
    }

    public final void flushAllItems() {
        // Sends everything in purchase order and empties the queue.
        while (0 < purchaseQueue.size) {
            dispatchPurchase((((Integer) purchaseQueue.elementAt(0)).intValue()));

            purchaseQueue.removeAt(0);
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(font);

        Game.paintFrame(graphics, 0, 0, Game.screenWidth, Game.bannerHeight,
                -14735316, -15590883, Game.bannerHeight, Game.bannerHeight, true);

        graphics.setColor(-1);

        int textY = (Game.bannerHeight - font.getHeight()) / 2;
        int signY = ((Game.bannerHeight - Game.coinIcon.getHeight()) / 2) - 1;

        graphics.drawString(Game.texts[148], 9, textY, 0x14);
        Game.coinIcon.setPosition(Game.screenWidth - Game.coinIcon.getWidth() - 9, signY);
        Game.coinIcon.paint(graphics);

        // Coin count is right-aligned (TOP|RIGHT) 2 px left of the coin icon.
        graphics.drawString(Wallet.getCoins() + "", Game.coinIcon.getX() - 2,
                textY, 0x18);

        for (int tile = 0; tile < (Game.screenWidth / footerSprite.getWidth()) + 1; tile++) {
            footerSprite.setPosition(tile * footerSprite.getWidth(), Game.bannerHeight);
            footerSprite.paint(graphics);
        }

        // Page labels come from this string, so at most three pages can be shown.
        String digits = "123";
        graphics.setColor(-4655873);

        // Page digits are 15 px apart and centred on centerX. For example, two pages at centerX
        // 120 sit at x 113 and 128.
        int totalWidth = 15 * (pageCount - 1);
        int startX = Game.centerX - (totalWidth / 2);
        int textTop = Game.bannerHeight + ((headerHeight - font.getHeight()) / 2);

        for (int digit = 0; digit < pageCount; digit++) {
            int charX = startX + (digit * 15);
            graphics.drawString(String.valueOf(digits.charAt(digit)), charX, textTop,
                    17);
        }

        int stringWidth = font.stringWidth(String.valueOf(digits.charAt(pageIndex)));
        int underlineX = startX + (pageIndex * 15) - (stringWidth >> 1);
        int underlineY = textTop + font.getHeight();

        graphics.drawLine(underlineX, underlineY, underlineX + stringWidth, underlineY);

        int arrowY = Game.bannerHeight + ((headerHeight - arrowSprite.getHeight()) / 2);

        int leftArrowX = startX - 15 - arrowSprite.getWidth();
        // Transform 2 mirrors the arrow so it points left. It is reset to 0 for the right arrow.
        arrowSprite.setTransform(2);
        arrowSprite.setPosition(leftArrowX, arrowY);
        arrowSprite.paint(graphics);

        arrowSprite.setTransform(0);
        int rightArrowX = startX + (15 * (pageCount - 1)) + 15;
        arrowSprite.setPosition(rightArrowX, arrowY);
        arrowSprite.paint(graphics);

        // An open confirm or message box replaces the item list.
        if (confirmShown || messageShown) {
            messageBox.paint(graphics);
        } else {
            paintBackground(graphics);
        }
    }

    private int selectedItem() {
        // Item at slot pageIndex * 4 + selected row in the current set.
        return currentItems[(pageIndex << 2) + itemList.getSelectedIndex()];
    }

    public final int getCost(int item) {
        return itemCosts[item];
    }

    public final void update() {
        if (!finished) {

            // Starting at 1, prevPage wraps to page 0 (for pageCount 2: (1 - 1 + 2) % 2) and
            // rebuilds the rows. setCategory must come first.
            pageIndex = 1;
            prevPage();
        } else {
            finished = false;
        }

        purchaseQueue.clear();
        // Item 5 purchases are limited against this time. Each purchase then adds one step to it.
        lastTime = shopListener.getRaceTime();

        int top = Game.bannerHeight + headerHeight
                + 5;

        int listHeight = Game.screenHeight
                - Game.statusBar.getHeight() - top - 5;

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
     * Ends the confirm state and marks the menu finished only if the coins now cover the selected
     * item.
     */
    public final void checkBalance(boolean isProceed) {
        if (isProceed)
            Wallet.refund(pendingItem);

        int selected = selectedItem();

        if (Wallet.getCoins() >= itemCosts[selected]) {

            closeRequested = false;
            confirmShown = false;

            finished = true;
        }
    }

    private void nextPage() {
        pageIndex = (pageIndex + 1) % pageCount;
        rebuildItems();
    }

    private int itemIndexAt(int x, int y) {
        int totalWidth = 15 * (pageCount - 1);

        // The extra 7 px offsets half a slot because the digits are drawn centred. With digits at
        // 113 and 128, this gives (x - 106) / 15.
        int index = (x - (Game.centerX - totalWidth / 2 - 7)) / 15;

        if (index < 0 || index >= pageCount
                || y < Game.bannerHeight || y > Game.bannerHeight + headerHeight) {
            index = -1;
        }
        return index;
    }

    public final void pressAt(int x, int y) {
        itemList.pointerReleased(x, y);
    }

    /**
     * Records where a swipe starts. A tap on the header can hit the left arrow, the right arrow or
     * a page digit; any other point goes to the list as a press.
     */
    public final void releaseAt(int x, int y) {
        pressPoint.set(x, y);

        gestureArmed = true;

        int y1 = y;
        int x1 = x;

        int startX = Game.centerX - (15 * (pageCount - 1)) / 2;
        int startX1 = startX - 15 - arrowSprite.getWidth();

        // left page arrow
        if ((y1) >= Game.bannerHeight && y1 <= Game.bannerHeight + headerHeight &&

                (x1) > startX1 - 15
                && (x1) <= startX1
                + arrowSprite.getWidth() + 7)

            prevPage();

        else {

            int y2 = y;
            int x2 = x;

            int startX2 = (Game.centerX - (15 * (pageCount - 1)) / 2);
            // The right-arrow hit area is measured from one slot past the last digit.
            int rightEdge = startX2 + (15 * pageCount);

            // right page arrow
            if ((y2) >= Game.bannerHeight && y2 <= Game.bannerHeight + headerHeight
                    &&

                    (x2) > rightEdge - 7
                    && (x2) <= rightEdge + 15)

                nextPage();

            else if (itemIndexAt(x, y) != -1) {
                pageIndex = itemIndexAt(x, y);
                rebuildItems();

            } else

            {

                itemList.pointerPressed(x, y);
            }
        }
    }

    public final void dragAt(int x, int y) {
        dragPoint.set(x, y);

        // A swipe counts when it is long enough, within 15 degrees of horizontal, and below twice
        // the banner height.
        gestureTracker.set(pressPoint, dragPoint);

        // a long enough, roughly horizontal swipe below the header flips the page
        if (gestureArmed
                && (gestureTracker.length() >> 6) >= 15L

                && (((gestureTracker.angle() + 15) % 360) < 30
                || Math.abs(gestureTracker.angle() - 180) < 15)

                && y > Game.bannerHeight + Game.bannerHeight) {

            // Restarting from here and disarming makes one swipe flip only one page.
            pressPoint.set(x, y);

            if (gestureTracker.dx > 0L)
                nextPage();
            else
                prevPage();

            gestureArmed = false;

            return;
        }

        int before = itemList.getScrollOffset();
        itemList.pointerDragged(x, y);

        // Once the list has scrolled, this drag can no longer become a page swipe.
        if (before != itemList.getScrollOffset()) {
            gestureArmed = false;
        }
    }

    public final void handleKey(int key, int action) {
        if (action == 0) {
            // Numeric keys 2 and 8 also send 85 and 87 to the list before the raw key.
            if (key == 50)
                itemList.keyPressed(85);

            if (key == 56)
                itemList.keyPressed(87);

            itemList.keyPressed(key);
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
                    if (confirmShown) {
                        closeRequested = true;

                    } else {
                        if (messageShown) {
                            messageShown = false;
                        } else {
                            int selected = selectedItem();

                            // Too few coins: the dialog offers pack catalogSize(), showing its
                            // coin amount and store price, plus the store's price note if it has
                            // one.
                            if (Wallet.getCoins() < itemCosts[selected]) {
                                pendingItem = Wallet.catalogSize();
                                confirmShown = true;

                                String line1 = Game.fillPlaceholder(
                                        Game.texts[117],
                                        "[X]",
                                        Wallet.costOf(pendingItem) + "");

                                String line2 = Game.fillPlaceholder(
                                        Game.texts[173],
                                        "[COST]", shopListener.store
                                                .priceFormat
                                                .formatPrice(shopListener.store.productFor(pendingItem))
                                                + " "
                                                + shopListener.store.priceFormat.currency());

                                String line3 = shopListener.store.priceFormat
                                        .priceNote(shopListener.store.productFor(pendingItem));

                                line1 = line1 + " " + line2;

                                if (line3 != null)

                                    line1 = line1 + " " + line3;

                                showMessage(line1);

                                // Leaves the switch without buying.
                                break;
                            }

                            // Game.tickCounter must be nonzero. For example, 30 gives a step of
                            // 2400.
                            int step = 1000 * 72 / Game.tickCounter;
                            int item = selectedItem();

                            boolean isLast = item == 5;

                            // Item 5 is refused in race mode 5 once lastTime + step reaches
                            // 100000, and in mode 4 once it reaches 6000000.
                            if ((!isLast || shopListener.getRaceMode() != 5 || lastTime + step < 100000L) &&
                                    (!isLast || shopListener.getRaceMode() != 4 || lastTime + step < 6000000L)) {

                                Wallet.setCoins(
                                        Wallet.getCoins() - itemCosts[selected], true);

                                purchaseQueue.add(new Integer(item));
                                // Each purchase moves the limit forward, so repeated item 5
                                // purchases also count.
                                lastTime += step;

                                String name = capitalizeWords(itemNames[item]);
                                showMessage(Game.fillPlaceholder(Game.texts[261], "[X]", name));

                                messageShown = true;
                            } else {
                                showMessage(Game.texts[262]);
                                messageShown = true;
                            }
                            return;
                        }
                    }
                }
                break;

            // Closes the confirm or message state on any action value, then returns.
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

    private void rebuildItems() {
        int maxPage = 4;

        // The last page holds length % 4 items, e.g. 3 of 7. A full last page keeps 4.
        if (pageIndex == pageCount - 1) {
            if (currentItems.length % 4 > 0)

                maxPage = currentItems.length % 4;
        }

        maxRowHeight = 0;

        Row[] rows = new Row[maxPage];

        for (int i = 0; i < maxPage; i++) {
            IconComponent icon = new IconComponent(87, 15);
            int index = currentItems[(pageIndex << 2) + i];

            icon.setFrame(iconOrder[index]);

            TextComponent name = new TextComponent(itemNames[index] + "\n"
                    + itemDescriptions[index], 1, font, display, 68);
            name.setPadding(4);

            TextComponent cost = new TextComponent(itemCosts[index] + "", 1, font, display, 17);

            cost.setPadding(4);

            Row row = new Row((Game.screenWidth - 18), new Component[] {
                    icon, name, cost });

            rows[i] = row;

            // Height includes the 5 px gap. Below rowHeight, the row is raised to 96. Otherwise,
            // if it is more than 2 px past a tile multiple, it is rounded up to the next tile
            // multiple minus 5. For example, tile 32 and 103 gives 123. rowBackground must be
            // loaded by show() first.
            int height = rows[i].getHeight() + 5;

            // rows are at least rowHeight tall, otherwise snapped to the background tile height
            if (height < rowHeight) {
                rows[i].setSize((Game.screenWidth - 18), rowHeight);
            } else if (height % rowBackground.getHeight() > 2) {
                rows[i].setSize((Game.screenWidth - 18),
                        ((height / rowBackground.getHeight()) + 1)
                                * rowBackground.getHeight() - 5);
            }

            if (rows[i].getHeight() > maxRowHeight) {

                maxRowHeight = rows[i].getHeight();
            }
        }

        // All rows get the tallest height so paintBackground can use a single stripe span.
        for (int i = 0; i < rows.length; i++) {
            rows[i].setSize(rows[i].getWidth(), maxRowHeight);
        }

        itemList.setItems(rows, 2);

        itemList.setLayout(16);

        // This is static, so it changes the background colour for every ListBox.
        ListBox.backgroundColor = -14735316;

        itemList.setPosition(9, Game.bannerHeight + headerHeight + 5);

        itemList.setFocus(-1, -1);
    }

    private void showMessage(String text) {
        messageBox.setText(text, "Shop", 1, font, display, 1);
        messageBox.setFooter((Row) null);
        messageBox.setFocus(-1, -1);
        messageBox.setLayout(2);

        messageBox.setPosition(9, Game.bannerHeight + headerHeight);
    }

    private void prevPage() {
        pageIndex = (pageIndex - 1 + pageCount) % pageCount;
        rebuildItems();
    }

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

        // Page count is ceil(length / 4). Both sets have 6 or 7 items, so 2 pages.
        pageCount = currentItems.length / 4;

        if (currentItems.length % 4 != 0)
            pageCount = (currentItems.length / 4) + 1;
    }

    public final void resetFinished() {
        finished = false;
    }

    /**
     * Lowercases the string, then uppercases the first letter and each letter after a space, e.g.
     * "SPEED BOOST" becomes "Speed Boost". An empty string fails at chars[0].
     */
    private static String capitalizeWords(String s) {
        char[] chars = s.toLowerCase().toCharArray();

        int start = 0;
        for (int i = 0; i < s.length(); i++) {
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
        itemList.relayout();

        int startY = Game.bannerHeight + headerHeight + 5;
        itemList.setPosition(9, startY);
    }

    public final void loadItemText() {
        itemNames = new String[] { Game.texts[209], Game.texts[210], Game.texts[211],
                Game.texts[212], Game.texts[213], Game.texts[214], Game.texts[215], Game.texts[216] };

        itemDescriptions = new String[] { Game.texts[218], Game.texts[219], Game.texts[223],
                Game.texts[222], Game.texts[221], Game.texts[222], Game.texts[224], Game.texts[220] };
    }

    static Font fontOf(ShopMenu2 menu) {
        return menu.font;
    }

}
