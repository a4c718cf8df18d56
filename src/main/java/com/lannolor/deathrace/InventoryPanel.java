package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.game.Sprite;

import unnamed.AlignedSprite;
import unnamed.ObjectList;
import unnamed.Cell;
import unnamed.Row;
import unnamed.ListView;
import unnamed.TextCell;

/**
 * Shows a queue of item pickups one at a time as a cursor icon with a tooltip, and builds the full
 * item list. Call show() before setup(), and setup() before any pickup, because both rely on the
 * sprites and counts they create.
 */
public final class InventoryPanel {
   private final int scrollLimit;
   private final int rowHeight;
   private int maxRowHeight;
   private int selected;
   private int visitCount;
   private int changeCount;
   private int focusIndex;
   private ObjectList pendingQueue;
   private long lastMoveTime;
   private boolean awaitingFirst;
   private int panelWidth;
   private int panelTop;
   // per item kind: which cursor sprite sheet to use and which frame of it
   private final int[][] slotLayout = new int[][]{{0, 2}, {0, 7}, {0, 6}, {1, 6}, {1, 3}, {0, 4}, {0, 1}, {1, 0}, {0, 0}, {1, 5}, {1, 4}, {0, 3}, {1, 7}, {1, 1}, {1, 2}, {0, 8}};
   private ObjectList visitedFlags;
   private ObjectList usedFlags;
   private ObjectList itemList;
   private Car owner;
   private Font font;
   private String playerName;
   private ObjectList pendingFlags;
   private ObjectList doneFlags;
   private static String[] itemNames;
   private static String[] itemDescriptions;
   /**
    * Sprite ids matching cursorImages[0] and [1], so slotLayout[k][0] picks the same sheet for the
    * popup cursor and the list icon.
    */
   private final int[] iconIds = new int[]{60, 61};
   private Sprite[] cursorImages;
   private Sprite countDisplay;
   private byte[] itemCounts;
   private ListView listView;
   private ListView tooltip;
   private int scrollStep = 15;
   private int scrollY;
   private int scrollPhase;
   private int rowSpacing;
   private int firstRow = 2;
   private int scrollDir = 2;
   private long pauseStart;
   private boolean paused;
   private boolean inputLocked;
   private int tipY;
   private int tipX;
   private int tipSize;
   private boolean tipVisible;
   private Sprite arrowSprite;

   public InventoryPanel() {
      // Sizes scale with the screen. At height 320: rowHeight 75, scrollLimit 65, scrollStep 15. A
      // 240-wide portrait screen gives panelWidth 180.
      this.rowHeight = 15 * GameEngine.height / 64;
      if (GameEngine.width > GameEngine.height) {
         this.panelWidth = GameEngine.width * 5 / 6;
      } else {
         this.panelWidth = GameEngine.width * 3 / 4;
      }

      this.visitedFlags = new ObjectList();
      this.pendingQueue = new ObjectList();
      this.usedFlags = new ObjectList();
      this.pendingFlags = new ObjectList();
      this.doneFlags = new ObjectList();
      this.scrollLimit = 65 * GameEngine.height / 320;
      this.scrollStep = 15 * GameEngine.height / 320;
      if (this.listView == null) {
         this.listView = new ListScroller(this, GameEngine.width - 7, GameEngine.height, 151);
      }

      this.tooltip = new ListView(100, 100, 151);
      initNames();
   }

   /**
    * Sprites are fetched here and released by hide(), so show() must run again after every hide().
    */
   public final void show() {
      this.cursorImages = new Sprite[2];
      this.cursorImages[0] = GameEngine.loadSprite(60);
      this.cursorImages[1] = GameEngine.loadSprite(61);
      this.countDisplay = GameEngine.loadSprite(95);
      this.rowSpacing = this.countDisplay.getHeight();
      this.panelTop = this.scrollLimit;
      this.tipSize = this.cursorImages[0].getWidth() + 4;
      this.arrowSprite = GameEngine.loadSprite(142);
      this.tipX = this.panelWidth - 2;
      this.tipY = this.panelTop - 2;
      this.cursorImages[this.slotLayout[this.selected][0]].setPosition(this.panelWidth, this.panelTop);
      this.listView.load();
      this.tooltip.load();
   }

   /**
    * After this, cursorImages is null, and selectItem, paint and setup fail until show() runs
    * again.
    */
   public final void hide() {
      this.pendingQueue.clear();
      this.usedFlags.clear();
      this.itemList.clear();
      this.cursorImages[0] = null;
      this.cursorImages[1] = null;
      this.cursorImages = null;
      this.countDisplay = null;
      this.listView.unload();
      this.tooltip.unload();
   }

   public final void setFocusIndex(int focusIndex) {
      this.focusIndex = focusIndex;
   }

   /**
    * Queues one pickup of the given kind (0..15) and bumps its count. It is shown at once only if
    * nothing else is queued. Otherwise update() reaches it later.
    */
   public final void selectItem(int kind) {
      switch (kind) {
         // Kind 0 also ends the wait for the first event, then falls through to the shared path.
         case 0:
            this.awaitingFirst = false;
         default:
            // Only an empty queue switches the displayed item, so a running popup is not
            // interrupted.
            if (this.pendingQueue.size == 0) {
               this.selected = kind;
               this.tipVisible = false;
               this.cursorImages[0].setVisible(false);
               this.cursorImages[1].setVisible(false);
               this.cursorImages[this.slotLayout[this.selected][0]].setFrame(this.slotLayout[this.selected][1]);
               this.updateTooltip();
            }

            this.pendingQueue.add(new Integer(kind));
            ++this.itemCounts[kind];
            // Restarts the 2500 ms display timer that update() checks.
            this.lastMoveTime = System.currentTimeMillis();
      }
   }

   /**
    * Resets all per-race state for the given list. The two flag lists get one entry per list
    * element, and their indices stay parallel to the list's.
    */
   public final void setup(ObjectList list, Car owner, Font font) {
      this.pendingQueue.clear();
      this.changeCount = 0;
      this.itemList = list;
      this.owner = owner;
      this.font = font;
      this.usedFlags.clear();
      this.visitedFlags.clear();
      this.pendingFlags.clear();
      this.doneFlags.clear();
      int index = 0;

      for(int row = 0; row < list.size; ++row) {
         this.visitedFlags.add(new Boolean(false));
         this.usedFlags.add(new Boolean(false));
      }

      this.awaitingFirst = true;
      this.visitCount = 0;
      // One counter per item kind, matching the 16 entries of slotLayout, itemNames and
      // itemDescriptions.
      this.itemCounts = new byte[16];

      for(index = 0; index < this.cursorImages.length; ++index) {
         this.cursorImages[index].setPosition(this.panelWidth, this.panelTop);
      }

      this.countDisplay.setPosition(this.panelWidth + 4, this.panelTop + this.cursorImages[0].getWidth());
      this.scrollY = 2 * GameEngine.height / 3;
      this.scrollPhase = 0;
      this.inputLocked = false;
   }

   /**
    * The target must be in the list. Its index selects the flag.
    */
   public final boolean isUsed(Car target) {
      int index = this.itemList.indexOf(target, 0);
      return (Boolean)this.usedFlags.get(index);
   }

   /**
    * Only mode 0 handles keys. Keypad 2 and 8 also send 85 and 87 to the list before the raw key
    * code is passed on.
    */
   public final void onKey(int keyCode, int mode) {
      switch (mode) {
         case 0:
            if (keyCode == 50) {
               this.listView.handleKey(85);
            }

            if (keyCode == 56) {
               this.listView.handleKey(87);
            }

            this.listView.handleKey(keyCode);
         default:
      }
   }

   public final void onPointerPressed(int x, int y) {
      this.listView.pointerPressed(x, y);
   }

   public final void onPointerDragged(int x, int y) {
      this.listView.pointerDragged(x, y);
   }

   public final void onPointerReleased(int x, int y) {
      this.listView.pointerReleased(x, y);
   }

   /**
    * Appends one flag pair, so the flags stay aligned when an entry is added to the list.
    */
   public final void resetFlags() {
      this.visitedFlags.add(new Boolean(false));
      this.usedFlags.add(new Boolean(false));
   }

   /**
    * Removes the target's flag pair, keeping the flags aligned when it leaves the list. Look up
    * the index before the list itself drops the target.
    */
   public final void markDone(Car target) {
      int index = this.itemList.indexOf(target, 0);
      this.usedFlags.removeAt(index);
      this.visitedFlags.removeAt(index);
   }

   public final void lockInput() {
      this.inputLocked = true;
   }

   /**
    * Draws nothing unless a pickup is queued. After scrollPhase reaches 5, only the cursor and
    * tooltip remain.
    */
   public final void paint(Graphics g) {
      if (this.pendingQueue.size > 0) {
         if (this.scrollPhase < 5) {
            // Draws frames from firstRow down to just above scrollDir. For example, scrollDir -1
            // draws frames 2, 1, 0, scrollDir 1 draws frame 2 only, and scrollDir 2 draws nothing.
            for(int row = this.firstRow; row > this.scrollDir; --row) {
               this.countDisplay.setFrame(row);
               this.countDisplay.setPosition(this.panelWidth + 4, this.scrollY + row * this.rowSpacing);
               this.countDisplay.paint(g);
            }
         }

         this.cursorImages[this.slotLayout[this.selected][0]].paint(g);
         if (this.tipVisible) {
            g.setColor(15790240);
            g.drawRect(this.tipX, this.tipY, this.tipSize - 1, this.tipSize - 1);
            g.setColor(15303692);
            g.drawRect(this.tipX + 1, this.tipY + 1, this.tipSize - 3, this.tipSize - 3);
            this.arrowSprite.setTransform(0);
            this.arrowSprite.setPosition(this.tipX - this.arrowSprite.getWidth(), this.tipY - 1);
            this.arrowSprite.paint(g);
            this.arrowSprite.setTransform(2);
            this.arrowSprite.setPosition(this.tipX + this.tipSize, this.tipY - 1);
            this.arrowSprite.paint(g);
            this.tooltip.paint(g);
         }

      }
   }

   public final void paintList(Graphics g) {
      // With no items, the list holds only the empty-inventory text set by layoutList().
      if (this.getTotalCount() == 0) {
         this.listView.paint(g);
      } else {
         int rowY = this.listView.getX() + this.listView.getHeight() - 5;
         // Stripe pitch must match the row height that layoutList() forces on every item, plus 5.
         int stripeHeight = this.maxRowHeight + 5;

         // alternate row background stripes
         for(int row = 0; row < this.listView.getRows().length; ++row) {
            if (row % 2 == 0) {
               g.setColor(54, 72, 84);
               g.fillRect(0, rowY, GameEngine.width, stripeHeight);
            }

            rowY += stripeHeight;
         }

         // A 7-pixel scrollbar track on the right edge, drawn only for more than 3 rows.
         if (this.listView.getRows().length > 3) {
            g.setColor(-14735316);
            g.fillRect(GameEngine.width - 7, GameEngine.panelY + 3, 7, GameEngine.spriteBounds[41][1] - 6);
         }

         this.listView.updateLayout();
         this.listView.setPosition(0, GameEngine.panelY + 3);
         this.listView.paint(g);
      }
   }

   public final int getTotalCount() {
      int total = 0;

      for(int kind = 0; kind < this.itemCounts.length; ++kind) {
         total += this.itemCounts[kind];
      }

      return total;
   }

   private int countKinds() {
      int kinds = 0;

      for(int kind = 0; kind < this.itemCounts.length; ++kind) {
         if (this.itemCounts[kind] > 0) {
            ++kinds;
         }
      }

      return kinds;
   }

   /**
    * Counts each non-owner target only on its first hit, tracked by usedFlags. Queues pickups only
    * for hits whose projectile reports the owner as target.
    */
   public final void onItemHit(Car target, Projectile projectile) {
      if (target == this.owner) {
         ++this.changeCount;
      } else {
         // The first such hit queues kind 0 and ends awaitingFirst.
         if (projectile.getSource() == this.owner && this.awaitingFirst) {
            this.selectItem(0);
         }

         int index = this.itemList.indexOf(target, 0);
         if (!(Boolean)this.usedFlags.get(index)) {
            this.usedFlags.setAt(new Boolean(true), index);
            ++this.changeCount;
            if (projectile.getSource() == this.owner) {
               ++this.visitCount;
               if (!(Boolean)this.visitedFlags.get(index)) {
                  // Kind 1 appears only while this target has not yet been marked visited by
                  // onItemLeave().
                  this.selectItem(1);
               }

               // The view mode picks one more kind: 0 or 1 gives 3, 2 gives 2, 3 gives 5, 4 gives
               // 15, and other modes queue nothing.
               switch(this.owner.getWeapon().getWeaponType()) {
                  case 0:
                  case 1:
                     this.selectItem(3);
                     return;
                  case 2:
                     this.selectItem(2);
                     return;
                  case 3:
                     this.selectItem(5);
                     return;
                  case 4:
                     this.selectItem(15);
               }

            }
         }
      }
   }

   /**
    * For other targets, this only settles awaitingFirst. For the owner, it marks the projectile's
    * target as visited if that target is in the list.
    */
   public final void onItemLeave(Car target, Projectile projectile) {
      if (target != this.owner) {
         if (this.awaitingFirst) {
            if (projectile.getSource() == this.owner) {
               this.selectItem(0);
            } else {
               this.awaitingFirst = false;
            }
         }
      } else {
         if (this.itemList.indexOf(projectile.getSource(), 0) != -1) {
            this.awaitingFirst = false;
            this.visitedFlags.setAt(new Boolean(true), this.itemList.find(projectile.getSource()));
         }

      }
   }

   /**
    * Acts only on a real change, so repeated pause calls do not move pauseStart.
    */
   public final void setPaused(boolean paused) {
      if (this.paused != paused) {
         this.paused = paused;
         if (paused) {
            this.pauseStart = System.currentTimeMillis();
         } else {
            // shift the timer so the paused time does not count
            this.lastMoveTime += System.currentTimeMillis() - this.pauseStart;
         }

      }
   }

   public final void setPlayerName(String playerName) {
      this.playerName = playerName;
   }

   /**
    * Expires the current popup after 2500 ms, then steps the scroll animation once per call. It is
    * frozen while input is locked.
    */
   public final void update() {
      if (this.pendingQueue.size > 0 && !this.inputLocked) {
         if (System.currentTimeMillis() - this.lastMoveTime > 2500L) {
            this.cursorImages[this.slotLayout[this.selected][0]].setVisible(false);
            this.tipVisible = false;
            this.panelTop = this.scrollLimit;
            // The head of the queue is the item just shown. Only if more remain does selected
            // change.
            this.pendingQueue.removeAt(0);
            if (this.pendingQueue.size > 0) {
               this.selected = (Integer)this.pendingQueue.first();
               this.updateTooltip();
            }

            this.lastMoveTime = System.currentTimeMillis();
            this.scrollY = 2 * GameEngine.height / 3;
            this.scrollPhase = 0;
            this.cursorImages[this.slotLayout[this.selected][0]].setFrame(this.slotLayout[this.selected][1]);
         }

         // Phases 0 and 1 reveal frames one at a time. Phase 2 scrolls up until above scrollLimit,
         // then shows cursor and tooltip. Phases 3 and 4 keep scrolling until the bottom row
         // clears scrollLimit. Phase 5 stops drawing.
         switch(this.scrollPhase) {
            case 0:
               this.scrollDir = 1;
               ++this.scrollPhase;
               break;
            case 1:
               this.scrollDir = 0;
               ++this.scrollPhase;
               break;
            case 2:
               this.scrollDir = -1;
               this.scrollY -= this.scrollStep;
               if (this.scrollY < this.scrollLimit) {
                  this.cursorImages[this.slotLayout[this.selected][0]].setVisible(true);
                  this.tipVisible = true;
                  ++this.scrollPhase;
               }
               break;
            case 3:
               this.scrollDir = 0;
               if (this.scrollY + this.rowSpacing > this.scrollLimit) {
                  this.scrollY -= this.scrollStep;
               }

               ++this.scrollPhase;
               break;
            case 4:
               this.scrollDir = 1;
               if (this.scrollY + this.rowSpacing > this.scrollLimit) {
                  this.scrollY -= this.scrollStep;
               } else {
                  this.scrollPhase = 5;
               }
         }

         if (this.scrollY < this.scrollLimit) {
            this.scrollDir = 1;
         }

      }
   }

   public static void initNames() {
      itemNames = new String[]{GameEngine.texts[176], GameEngine.texts[177], GameEngine.texts[178], GameEngine.texts[179], GameEngine.texts[180], GameEngine.texts[181], GameEngine.texts[182], GameEngine.texts[183], GameEngine.texts[184], GameEngine.texts[185], GameEngine.texts[186], GameEngine.texts[187], GameEngine.texts[188], GameEngine.texts[189], GameEngine.texts[190], GameEngine.texts[284]};
      itemDescriptions = new String[]{GameEngine.texts[192], GameEngine.texts[193], GameEngine.texts[194], GameEngine.texts[195], GameEngine.texts[196], GameEngine.texts[197], GameEngine.texts[198], GameEngine.texts[199], GameEngine.texts[200], GameEngine.texts[201], GameEngine.texts[202], GameEngine.texts[203], GameEngine.texts[204], GameEngine.texts[205], GameEngine.texts[191], GameEngine.texts[285]};
   }

   private void updateTooltip() {
      String label = itemNames[this.selected];
      if (this.selected == 14) {
         // item 14 shows the player's name in place of the bracketed part
         label = this.playerName + label.substring(label.indexOf("]") + 1);
      }

      // The minimum width fits the cursor box plus three arrow widths. Only a label without spaces
      // is widened to its full width, since spaced text can wrap.
      int width = this.tipSize + 3 * this.arrowSprite.getWidth();
      if (label.indexOf(" ") == -1 && this.font.stringWidth(label) > width) {
         width = this.font.stringWidth(label);
      }

      this.tooltip.setSize(width, 100);
      this.tooltip.setText(label, "", 1, this.font, null, 17);
      this.tooltip.setColors(this.focusIndex, this.focusIndex);
      this.tooltip.setFooter(null);
      this.tooltip.setLayout(16);
      int left;
      // Centres on countDisplay and clamps only the right edge. For example, center 194 with width
      // 100 on a 240 screen gives 144, clamped to 140.
      if ((left = this.countDisplay.getX() + this.countDisplay.getWidth() / 2 - width / 2) + width > GameEngine.width) {
         left = GameEngine.width - width;
      }

      this.tooltip.setPosition(left, this.tipY + this.tipSize);
   }

   private Row buildItem(int kind) {
      AlignedSprite icon;
      (icon = new AlignedSprite(this.iconIds[this.slotLayout[kind][0]], 25)).setFrame(this.slotLayout[kind][1]);
      icon.setAlignment(1);
      String prefix = "";
      // A count prefix such as "3x " appears only for counts above 1.
      if (this.itemCounts[kind] > 1) {
         prefix = prefix + this.itemCounts[kind] + "x ";
      }

      String name = itemNames[kind];
      String description = itemDescriptions[kind];
      if (kind == 14) {
         name = this.playerName + name.substring(name.indexOf("]") + 1);
         // Keeps the description up to "[" and ends it with the player's name and a period.
         description = description.substring(0, description.indexOf("[")) + this.playerName + ".";
      }

      TextCell text;
      (text = new TextCell(prefix + name + "\n" + description, 1, this.font, null, 75)).setAlignment(4);
      return new Row(this.listView.getContentWidth(), new Cell[]{icon, text});
   }

   /**
    * Rebuilds the list with one row per kind held, item 14 first, with all rows set to the tallest
    * height (at least rowHeight). With nothing held, it shows a single text message instead.
    */
   public final void layoutList() {
      this.maxRowHeight = this.rowHeight;
      if (this.getTotalCount() > 0) {
         Row[] items = new Row[this.countKinds()];
         int count = 0;
         int listWidth = GameEngine.width;
         // More than two kinds leaves room for the 7-pixel scrollbar.
         if (this.countKinds() > 2) {
            listWidth = GameEngine.width - 7;
         }

         this.listView.setSize(listWidth - 2, GameEngine.spriteBounds[41][1] - 3 - 3);
         this.listView.clearItems();
         // item 14 always goes first
         if (this.itemCounts[14] > 0) {
            ++count;
            items[0] = this.buildItem(14);
            if (items[0].getHeight() > this.maxRowHeight) {
               this.maxRowHeight = items[0].getHeight();
            }
         }

         for(int kind = 0; kind < 16; ++kind) {
            if (this.itemCounts[kind] > 0 && kind != 14) {
               items[count] = this.buildItem(kind);
               if (items[count].getHeight() > this.rowHeight && items[count].getHeight() > this.maxRowHeight) {
                  this.maxRowHeight = items[count].getHeight();
               }

               items[count].setSize(items[count].getWidth(), 75);
               ++count;
            }
         }

         // Equal heights keep the rows aligned with the stripes paintList() draws.
         for(int row = 0; row < items.length; ++row) {
            items[row].setSize(items[row].getWidth(), this.maxRowHeight);
         }

         this.listView.setRows(items, 2);
         this.listView.setLooping(false);
         ListView.highlightColor = -10724001;
         this.listView.setPosition(0, GameEngine.panelY + 3);
         this.listView.setLayout(16);
      } else {
         this.listView.setSize(GameEngine.width - 7, GameEngine.spriteBounds[41][1]);
         this.listView.setText(GameEngine.texts[175], "", 1, this.font, null, 1);
         this.listView.setLayout(2);
         this.listView.setFooter(null);
         this.listView.setPosition(10, GameEngine.panelY + 3);
      }

      this.listView.setColors(-1, -1);
   }

   static int getMaxRowHeight(InventoryPanel panel) {
      return panel.maxRowHeight;
   }
}
