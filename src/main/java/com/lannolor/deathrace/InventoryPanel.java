/*
 * Game events reach this panel through onHit and onDestroyed, which turn hits and kills into item
 * kinds through award; award counts each kind in itemCounts and appends it to queue. Each update
 * call times the head of the queue for 2500 ms, steps a rising tire animation, reveals the cursor
 * and tooltip, and then moves on to the next kind, while paint draws that state. layoutList and
 * paintList turn itemCounts into one list row per owned kind, and key and pointer input is
 * forwarded to that list. hitFlags and destroyedFlags run parallel to the opponents list given to
 * reset and share its indices.
 */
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
 * item list. Call show() before reset(), and reset() before any pickup, because both rely on the
 * sprites and counts they create.
 */
public final class InventoryPanel {
   /**
    * Y at which the cursor icon sits, and the line the rising tire must pass before the cursor and
    * tooltip appear.
    */
   private final int baseY;
   private final int rowHeight;
   /**
    * Tallest row height found by layoutList, never below rowHeight; every row and every background
    * stripe uses it.
    */
   private int maxRowHeight;
   /**
    * Item kind on screen, used to index iconFrames, itemNames and itemDescriptions.
    */
   private int current;
   private int playerKills;
   /**
    * Counts the player's own destruction and the first destruction of each opponent.
    */
   private int destroyedCount;
   private int textColor;
   /**
    * Integer item kinds waiting to be shown; the head is the one on screen.
    */
   private ObjectList queue;
   /**
    * Time in ms at which the head item started showing; setPaused shifts it so paused time does
    * not count.
    */
   private long shownAt;
   /**
    * True from reset until the first hit between the player and an opponent is settled; while it
    * is true, a hit by the player awards kind 0.
    */
   private boolean firstStrikePending;
   private int iconX;
   private int iconY;
   // per item kind: which cursor sprite sheet to use and which frame of it
   private final int[][] iconFrames = new int[][]{{0, 2}, {0, 7}, {0, 6}, {1, 6}, {1, 3}, {0, 4}, {0, 1}, {1, 0}, {0, 0}, {1, 5}, {1, 4}, {0, 3}, {1, 7}, {1, 1}, {1, 2}, {0, 8}};
   /**
    * One Boolean per opponent, set once that opponent hits the player; a kill made while the flag
    * is still false earns kind 1.
    */
   private ObjectList hitFlags;
   /**
    * One Boolean per opponent, set on its first destruction so that later destructions are not
    * counted again.
    */
   private ObjectList destroyedFlags;
   private ObjectList opponents;
   private Car player;
   private Font font;
   private String playerName;
   private ObjectList pendingFlags;
   private ObjectList doneFlags;
   private static String[] itemNames;
   private static String[] itemDescriptions;
   /**
    * Sprite ids matching icons[0] and [1], so iconFrames[k][0] picks the same sheet for the
    * popup cursor and the list icon.
    */
   private final int[] iconSheets = new int[]{60, 61};
   private Sprite[] icons;
   private Sprite tireAnim;
   private byte[] itemCounts;
   private ListView listView;
   private ListView tooltip;
   /**
    * Pixels the tire moves up on each update call while it rises.
    */
   private int riseStep = 15;
   /**
    * Y of tire frame 0; frames 1 and 2 are stacked below it, tireHeight apart.
    */
   private int tireY;
   /**
    * Phase of the tire animation, from 0 to 5, as stepped in update.
    */
   private int animStep;
   private int tireHeight;
   /**
    * paint draws tire frames from tireFrom down to tireTo + 1.
    */
   private int tireFrom = 2;
   private int tireTo = 2;
   private long pausedAt;
   private boolean paused;
   /**
    * Set by stop() and cleared by reset; while set, update leaves the shown item in place.
    */
   private boolean stopped;
   private int tipY;
   private int tipX;
   private int tipSize;
   private boolean tipVisible;
   private Sprite arrowSprite;

   public InventoryPanel() {
      // Sizes scale with the screen. At height 320: rowHeight 75, baseY 65, riseStep 15. A
      // 240-wide portrait screen gives iconX 180.
      this.rowHeight = 15 * GameEngine.height / 64;
      if (GameEngine.width > GameEngine.height) {
         this.iconX = GameEngine.width * 5 / 6;
      } else {
         this.iconX = GameEngine.width * 3 / 4;
      }

      this.hitFlags = new ObjectList();
      this.queue = new ObjectList();
      this.destroyedFlags = new ObjectList();
      this.pendingFlags = new ObjectList();
      this.doneFlags = new ObjectList();
      this.baseY = 65 * GameEngine.height / 320;
      this.riseStep = 15 * GameEngine.height / 320;
      if (this.listView == null) {
         this.listView = new ListScroller(this, GameEngine.width - 7, GameEngine.height, 151);
      }

      this.tooltip = new ListView(100, 100, 151);
      // Reads the name tables from GameEngine.texts, so those texts must already be loaded.
      initNames();
   }

   public final void show() {
      this.icons = new Sprite[2];
      this.icons[0] = GameEngine.loadSprite(60);
      this.icons[1] = GameEngine.loadSprite(61);
      this.tireAnim = GameEngine.loadSprite(95);
      this.tireHeight = this.tireAnim.getHeight();
      this.iconY = this.baseY;
      // The frame is drawn 2 pixels outside the icon on every side, so tipX and tipY are 2 less
      // than the icon position and tipSize is 4 more than its width.
      this.tipSize = this.icons[0].getWidth() + 4;
      this.arrowSprite = GameEngine.loadSprite(142);
      this.tipX = this.iconX - 2;
      this.tipY = this.iconY - 2;
      // iconFrames[current][0] picks which of the two sheets holds the current kind.
      this.icons[this.iconFrames[this.current][0]].setPosition(this.iconX, this.iconY);
      this.listView.load();
      this.tooltip.load();
   }

   /**
    * After this, icons is null, and award, paint and reset fail until show() runs
    * again.
    */
   public final void hide() {
      this.queue.clear();
      this.destroyedFlags.clear();
      this.opponents.clear();
      this.icons[0] = null;
      this.icons[1] = null;
      this.icons = null;
      this.tireAnim = null;
      this.listView.unload();
      this.tooltip.unload();
   }

   public final void setTextColor(int textColor) {
      this.textColor = textColor;
   }

   public final void award(int kind) {
      switch (kind) {
         case 0:
            // Kind 0 also ends firstStrikePending, then falls through to the path every kind
            // takes.
            this.firstStrikePending = false;
         default:
            // Only an idle panel switches to the new kind at once, hiding both cursors until the
            // animation in update reveals them; otherwise the kind waits in the queue.
            if (this.queue.size == 0) {
               this.current = kind;
               this.tipVisible = false;
               this.icons[0].setVisible(false);
               this.icons[1].setVisible(false);
               this.icons[this.iconFrames[this.current][0]].setFrame(this.iconFrames[this.current][1]);
               this.updateTooltip();
            }

            this.queue.add(new Integer(kind));
            ++this.itemCounts[kind];
            // Every award restarts the 2500 ms timer, so the item now on screen stays longer when
            // more items arrive.
            this.shownAt = System.currentTimeMillis();
      }
   }

   public final void reset(ObjectList opponents, Car player, Font font) {
      this.queue.clear();
      this.destroyedCount = 0;
      this.opponents = opponents;
      this.player = player;
      this.font = font;
      this.destroyedFlags.clear();
      this.hitFlags.clear();
      this.pendingFlags.clear();
      this.doneFlags.clear();
      int index = 0;

      // One false hit flag and one false destroyed flag per opponent, so the lists match opponents
      // index for index.
      for(int row = 0; row < opponents.size; ++row) {
         this.hitFlags.add(new Boolean(false));
         this.destroyedFlags.add(new Boolean(false));
      }

      this.firstStrikePending = true;
      this.playerKills = 0;
      // One counter per item kind, matching the 16 entries of iconFrames, itemNames and
      // itemDescriptions.
      this.itemCounts = new byte[16];

      for(index = 0; index < this.icons.length; ++index) {
         this.icons[index].setPosition(this.iconX, this.iconY);
      }

      // The tire starts 4 pixels in from the icon's left edge, just below it.
      this.tireAnim.setPosition(this.iconX + 4, this.iconY + this.icons[0].getWidth());
      // The tire animation restarts from two thirds of the way down the screen; at height 320,
      // tireY is 213.
      this.tireY = 2 * GameEngine.height / 3;
      this.animStep = 0;
      this.stopped = false;
   }

   public final boolean isDestroyed(Car target) {
      // target must be in opponents, because its index picks the flag.
      int index = this.opponents.indexOf(target, 0);
      return (Boolean)this.destroyedFlags.get(index);
   }

   public final void onKey(int keyCode, int mode) {
      switch (mode) {
         case 0:
            // In mode 0, keypad 2 and 8 (MIDP KEY_NUM2 and KEY_NUM8) also send codes 85 and 87 to
            // the list before the raw key is forwarded; other modes ignore keys.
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

   public final void addOpponent() {
      // Must be paired with the new car being appended to the end of opponents, or flags and cars
      // stop sharing indices.
      this.hitFlags.add(new Boolean(false));
      this.destroyedFlags.add(new Boolean(false));
   }

   public final void removeOpponent(Car target) {
      // Call this while target is still in opponents, because its index must be found before the
      // car leaves that list.
      int index = this.opponents.indexOf(target, 0);
      this.destroyedFlags.removeAt(index);
      this.hitFlags.removeAt(index);
   }

   public final void stop() {
      this.stopped = true;
   }

   /**
    * Draws nothing unless a pickup is queued. After animStep reaches 5, only the cursor and
    * tooltip remain.
    */
   public final void paint(Graphics g) {
      if (this.queue.size > 0) {
         if (this.animStep < 5) {
            // Draws frames from tireFrom down to just above tireTo. For example, tireTo -1
            // draws frames 2, 1, 0, tireTo 1 draws frame 2 only, and tireTo 2 draws nothing.
            for(int row = this.tireFrom; row > this.tireTo; --row) {
               this.tireAnim.setFrame(row);
               this.tireAnim.setPosition(this.iconX + 4, this.tireY + row * this.tireHeight);
               this.tireAnim.paint(g);
            }
         }

         // The cursor is painted on every call; its visible flag, set in award and update, decides
         // whether it actually shows.
         this.icons[this.iconFrames[this.current][0]].paint(g);
         if (this.tipVisible) {
            // Two nested rectangles in two colours frame the cursor.
            g.setColor(15790240);
            g.drawRect(this.tipX, this.tipY, this.tipSize - 1, this.tipSize - 1);
            g.setColor(15303692);
            g.drawRect(this.tipX + 1, this.tipY + 1, this.tipSize - 3, this.tipSize - 3);
            // Transform 0 draws the arrow as loaded, to the left of the frame; transform 2
            // (Sprite.TRANS_MIRROR) mirrors it for the right side.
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
      // With no items, the list shows the empty-list text set up by layoutList.
      if (this.getTotalCount() == 0) {
         this.listView.paint(g);
      } else {
         int rowY = this.listView.getX() + this.listView.getHeight() - 5;
         int stripeHeight = this.maxRowHeight + 5;

         // alternate row background stripes
         for(int row = 0; row < this.listView.getRows().length; ++row) {
            if (row % 2 == 0) {
               g.setColor(54, 72, 84);
               g.fillRect(0, rowY, GameEngine.width, stripeHeight);
            }

            rowY += stripeHeight;
         }

         // With more than three rows, a track is filled in the 7-pixel strip at the right edge of
         // the screen.
         if (this.listView.getRows().length > 3) {
            g.setColor(-14735316);
            g.fillRect(GameEngine.width - 7, GameEngine.panelY + 3, 7, GameEngine.spriteBounds[41][1] - 6);
         }

         // Layout and position are applied again on each paint before drawing.
         this.listView.updateLayout();
         this.listView.setPosition(0, GameEngine.panelY + 3);
         this.listView.paint(g);
      }
   }

   public final int getTotalCount() {
      // A total of zero makes layoutList and paintList show the empty-list text.
      int total = 0;

      for(int kind = 0; kind < this.itemCounts.length; ++kind) {
         total += this.itemCounts[kind];
      }

      return total;
   }

   private int countKinds() {
      // Number of kinds owned at least once, which is the number of rows layoutList builds.
      int kinds = 0;

      for(int kind = 0; kind < this.itemCounts.length; ++kind) {
         if (this.itemCounts[kind] > 0) {
            ++kinds;
         }
      }

      return kinds;
   }

   /**
    * Counts each opponent only on its first destruction, tracked by destroyedFlags. Queues awards
    * only when the projectile's source is the player.
    */
   public final void onDestroyed(Car target, Projectile projectile) {
      // The player's own destruction only raises destroyedCount and awards nothing.
      if (target == this.player) {
         ++this.destroyedCount;
      } else {
         // The first such hit queues kind 0 and ends firstStrikePending.
         if (projectile.getSource() == this.player && this.firstStrikePending) {
            this.award(0);
         }

         int index = this.opponents.indexOf(target, 0);
         if (!(Boolean)this.destroyedFlags.get(index)) {
            this.destroyedFlags.setAt(new Boolean(true), index);
            ++this.destroyedCount;
            if (projectile.getSource() == this.player) {
               ++this.playerKills;
               if (!(Boolean)this.hitFlags.get(index)) {
                  // Kind 1 appears only while this target has not yet been marked in hitFlags by
                  // onHit().
                  this.award(1);
               }

               // Weapon type picks a further award: types 0 and 1 give kind 3, type 2 gives kind
               // 2, type 3 gives kind 5, type 4 gives kind 15, and any other type gives none.
               switch(this.player.getWeapon().getWeaponType()) {
                  case 0:
                  case 1:
                     this.award(3);
                     return;
                  case 2:
                     this.award(2);
                     return;
                  case 3:
                     this.award(5);
                     return;
                  case 4:
                     this.award(15);
               }

            }
         }
      }
   }

   /**
    * For other targets, this only settles firstStrikePending. For the player, it marks the
    * projectile's source in hitFlags if that source is in opponents.
    */
   public final void onHit(Car target, Projectile projectile) {
      if (target != this.player) {
         if (this.firstStrikePending) {
            if (projectile.getSource() == this.player) {
               this.award(0);
            } else {
               this.firstStrikePending = false;
            }
         }
      } else {
         // Only hits from a car in opponents set hitFlags; a source outside that list changes
         // nothing.
         if (this.opponents.indexOf(projectile.getSource(), 0) != -1) {
            this.firstStrikePending = false;
            this.hitFlags.setAt(new Boolean(true), this.opponents.find(projectile.getSource()));
         }

      }
   }

   /**
    * Acts only on a real change, so repeated pause calls do not move pausedAt.
    */
   public final void setPaused(boolean paused) {
      // For example, shownAt 500, paused at 1000 and resumed at 4000 moves shownAt to 3500, so 500
      // ms still count as elapsed.
      if (this.paused != paused) {
         this.paused = paused;
         if (paused) {
            this.pausedAt = System.currentTimeMillis();
         } else {
            // shift the timer so the paused time does not count
            this.shownAt += System.currentTimeMillis() - this.pausedAt;
         }

      }
   }

   public final void setPlayerName(String playerName) {
      this.playerName = playerName;
   }

   public final void update() {
      // Does nothing while the queue is empty or after stop().
      if (this.queue.size > 0 && !this.stopped) {
         // After 2500 ms the shown item is dropped, and the animation restarts from the bottom for
         // the next one.
         if (System.currentTimeMillis() - this.shownAt > 2500L) {
            this.icons[this.iconFrames[this.current][0]].setVisible(false);
            this.tipVisible = false;
            this.iconY = this.baseY;
            // The head of the queue is the item just shown. Only if more remain does current
            // change.
            this.queue.removeAt(0);
            if (this.queue.size > 0) {
               this.current = (Integer)this.queue.first();
               this.updateTooltip();
            }

            this.shownAt = System.currentTimeMillis();
            this.tireY = 2 * GameEngine.height / 3;
            this.animStep = 0;
            // If the queue is now empty, current keeps the old kind, but paint draws nothing
            // without a queued item.
            this.icons[this.iconFrames[this.current][0]].setFrame(this.iconFrames[this.current][1]);
         }

         // Phases 0 and 1 reveal frames one at a time. Phase 2 scrolls up until above baseY,
         // then shows cursor and tooltip. Phases 3 and 4 keep scrolling until the bottom row
         // clears baseY. Phase 5 stops drawing.
         switch(this.animStep) {
            case 0:
               this.tireTo = 1;
               ++this.animStep;
               break;
            case 1:
               this.tireTo = 0;
               ++this.animStep;
               break;
            case 2:
               this.tireTo = -1;
               // At height 320, tireY falls 213, 198 and so on, and first drops below 65 on the
               // tenth step, at 63.
               this.tireY -= this.riseStep;
               if (this.tireY < this.baseY) {
                  this.icons[this.iconFrames[this.current][0]].setVisible(true);
                  this.tipVisible = true;
                  ++this.animStep;
               }
               break;
            case 3:
               this.tireTo = 0;
               if (this.tireY + this.tireHeight > this.baseY) {
                  this.tireY -= this.riseStep;
               }

               ++this.animStep;
               break;
            case 4:
               this.tireTo = 1;
               if (this.tireY + this.tireHeight > this.baseY) {
                  this.tireY -= this.riseStep;
               } else {
                  this.animStep = 5;
               }
         }

         // Once the tire is above baseY, this overrides the phase's tireTo, so paint draws only
         // frame 2, the lowest.
         if (this.tireY < this.baseY) {
            this.tireTo = 1;
         }

      }
   }

   public static void initNames() {
      // The tables are static, so every panel shares them, and their entries follow the same kind
      // order as iconFrames.
      itemNames = new String[]{GameEngine.texts[176], GameEngine.texts[177], GameEngine.texts[178], GameEngine.texts[179], GameEngine.texts[180], GameEngine.texts[181], GameEngine.texts[182], GameEngine.texts[183], GameEngine.texts[184], GameEngine.texts[185], GameEngine.texts[186], GameEngine.texts[187], GameEngine.texts[188], GameEngine.texts[189], GameEngine.texts[190], GameEngine.texts[284]};
      itemDescriptions = new String[]{GameEngine.texts[192], GameEngine.texts[193], GameEngine.texts[194], GameEngine.texts[195], GameEngine.texts[196], GameEngine.texts[197], GameEngine.texts[198], GameEngine.texts[199], GameEngine.texts[200], GameEngine.texts[201], GameEngine.texts[202], GameEngine.texts[203], GameEngine.texts[204], GameEngine.texts[205], GameEngine.texts[191], GameEngine.texts[285]};
   }

   private void updateTooltip() {
      String label = itemNames[this.current];
      if (this.current == 14) {
         // item 14 shows the player's name in place of the bracketed part
         label = this.playerName + label.substring(label.indexOf("]") + 1);
      }

      // The base width is the frame plus three arrow widths; only a single-word label wider than
      // that widens the tooltip, so labels containing a space keep the base width.
      int width = this.tipSize + 3 * this.arrowSprite.getWidth();
      if (label.indexOf(" ") == -1 && this.font.stringWidth(label) > width) {
         width = this.font.stringWidth(label);
      }

      this.tooltip.setSize(width, 100);
      this.tooltip.setText(label, "", 1, this.font, null, 17);
      this.tooltip.setColors(this.textColor, this.textColor);
      this.tooltip.setFooter(null);
      this.tooltip.setLayout(16);
      int left;
      // Centres on tireAnim and clamps only the right edge. For example, center 194 with width
      // 100 on a 240 screen gives 144, clamped to 140.
      if ((left = this.tireAnim.getX() + this.tireAnim.getWidth() / 2 - width / 2) + width > GameEngine.width) {
         left = GameEngine.width - width;
      }

      // The tooltip sits directly under the frame.
      this.tooltip.setPosition(left, this.tipY + this.tipSize);
   }

   private Row buildItem(int kind) {
      AlignedSprite icon;
      (icon = new AlignedSprite(this.iconSheets[this.iconFrames[kind][0]], 25)).setFrame(this.iconFrames[kind][1]);
      icon.setAlignment(1);
      String prefix = "";
      // Counts above one get a prefix; for example, a count of 3 puts "3x " before the name.
      if (this.itemCounts[kind] > 1) {
         prefix = prefix + this.itemCounts[kind] + "x ";
      }

      String name = itemNames[kind];
      String description = itemDescriptions[kind];
      if (kind == 14) {
         name = this.playerName + name.substring(name.indexOf("]") + 1);
         // The description of kind 14 keeps the text before "[" and ends with the player's name
         // and a full stop.
         description = description.substring(0, description.indexOf("[")) + this.playerName + ".";
      }

      TextCell text;
      (text = new TextCell(prefix + name + "\n" + description, 1, this.font, null, 75)).setAlignment(4);
      // Each row holds the icon cell followed by the text cell and is as wide as the list's
      // content.
      return new Row(this.listView.getContentWidth(), new Cell[]{icon, text});
   }

   public final void layoutList() {
      // Starts again from rowHeight on every call, so a list of shorter items can shrink the rows
      // again.
      this.maxRowHeight = this.rowHeight;
      if (this.getTotalCount() > 0) {
         Row[] items = new Row[this.countKinds()];
         int count = 0;
         int listWidth = GameEngine.width;
         // More than two kinds narrow the list by 7 pixels, leaving the right-hand strip that
         // paintList fills.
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

               // Each row first gets height 75, then the loop below sets every row to
               // maxRowHeight; for example, rows 60 and 90 high with rowHeight 75 all end up 90
               // high.
               items[count].setSize(items[count].getWidth(), 75);
               ++count;
            }
         }

         for(int row = 0; row < items.length; ++row) {
            items[row].setSize(items[row].getWidth(), this.maxRowHeight);
         }

         this.listView.setRows(items, 2);
         this.listView.setLooping(false);
         // highlightColor is static, so this sets the highlight for every ListView.
         ListView.highlightColor = -10724001;
         this.listView.setPosition(0, GameEngine.panelY + 3);
         this.listView.setLayout(16);
      } else {
         // With no items, the list shows the single text texts[175] instead of rows.
         this.listView.setSize(GameEngine.width - 7, GameEngine.spriteBounds[41][1]);
         this.listView.setText(GameEngine.texts[175], "", 1, this.font, null, 1);
         this.listView.setLayout(2);
         this.listView.setFooter(null);
         this.listView.setPosition(10, GameEngine.panelY + 3);
      }

      this.listView.setColors(-1, -1);
   }

   /**
    * Static accessor for maxRowHeight, the height layoutList gives every row.
    */
   static int getMaxRowHeight(InventoryPanel panel) {
      return panel.maxRowHeight;
   }
}
