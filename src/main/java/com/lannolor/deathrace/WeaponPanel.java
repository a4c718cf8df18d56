/*
 * Tracks combat events during a race and turns them into 16 kinds of award messages. onHit and
 * onDestroyed decide which ids to award, and award counts each id and queues it. update moves on
 * to the next queued id every 2.5 s and drives a tire animation that rises to reveal the icon;
 * paintPopup draws the head of the queue with a text popup. After the race, buildSummary turns the
 * counts into icon-and-text rows of a scrolling list, which paintSummary draws. load must run
 * before reset and award, which use its sprites, and hitFlags and destroyedFlags stay parallel by
 * index to the opponents list.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

import unnamed.AlignedSprite;
import unnamed.Cell;
import unnamed.ListView;
import unnamed.ObjectList;
import unnamed.Row;
import unnamed.TextCell;

public final class WeaponPanel
{
	/**
	 * Height the tire must rise above before the icon appears; 50 px on a 320 px tall screen.
	 */
	private final int baseY;
	/**
	 * Smallest summary row height, 15/64 of the screen height.
	 */
	private final int minRowHeight;
	// icon sheet index and frame for each of the 16 messages
	private final int[][] iconFrames = { { 0, 2 }, { 0, 7 }, { 0, 6 }, { 1, 6 }, { 1, 3 }, { 0, 4 }, { 0, 1 }, { 1, 0 }, { 0, 0 }, { 1, 5 }, { 1, 4 },
			{ 0, 3 }, { 1, 7 }, { 1, 1 }, { 1, 2 }, { 0, 8 } };
	/**
	 * Height of the tallest summary row, set by buildSummary and read by WeaponScrollList through
	 * getRowHeight.
	 */
	private int rowHeight;
	/**
	 * Start time of the shown popup; setPaused moves it forward by the paused time.
	 */
	private long shownAt;
	/**
	 * Queued message ids as Integers; the head is the one on screen, and a non-empty queue means a
	 * popup is active.
	 */
	private ObjectList queue;
	/**
	 * Id of the shown message, used as the index into iconFrames and titles.
	 */
	private int current;
	/**
	 * Set by reset, cleared when award 0 is given or when a listed opponent hits the player, so
	 * award 0 needs the player to strike first.
	 */
	private boolean firstStrikePending;
	/**
	 * For each opponent, whether it has hit the player; killing one that never did earns award 1.
	 */
	private ObjectList hitFlags;
	/**
	 * For each opponent, whether it is already destroyed, so each one counts once.
	 */
	private ObjectList destroyedFlags;
	private int playerKills;
	/**
	 * Counts destroyed opponents plus each time the player's own car is destroyed.
	 */
	private int destroyedCount;
	private ObjectList opponents;
	private Car player;
	private Font font;
	private String playerName;
	private ObjectList reserveList;
	private ObjectList extraList;
	private int textColor;
	private static String[] titles;
	private static String[] descriptions;
	/**
	 * Sprite ids of the two icon sheets, chosen by the first column of iconFrames; they match the
	 * ids loaded in load.
	 */
	private final int[] iconSheets = { 66, 68 };
	private Sprite frame;
	private Sprite[] icons;
	private Sprite tireAnim;
	private int iconX;
	private int iconY;
	/**
	 * Pixels the tire rises per update; the constructor rescales it to 15 px per 320 px of screen
	 * height.
	 */
	private int riseStep = 15;
	/**
	 * Top y of the tire stack; each frame i is drawn i tire heights below it.
	 */
	private int tireY;
	/**
	 * Rise animation state from 0 to 5; paintPopup stops drawing the tire at 5.
	 */
	private int animStep;
	private int tireHeight;
	/**
	 * paintPopup draws frames tireFrom down to tireTo+1: tireTo 1 draws frame 2, tireTo 0 draws
	 * frames 2 and 1, and tireTo -1 draws all three.
	 */
	private int tireFrom = 2;
	private int tireTo = 2;
	/**
	 * Times each id was awarded in this race; being bytes, a count past 127 wraps negative.
	 */
	private byte[] counts;
	private ListView summaryList;
	private ListView popup;
	private long pausedAt;
	private boolean paused;
	private boolean stopped;

	public WeaponPanel() {
		this.minRowHeight = 15 * Engine.height / 64;
		if (Engine.width > Engine.height) {
			// The icon column sits at 5/6 of the width in landscape and at 3/4 in portrait, e.g. x
			// 180 on a 240 px wide portrait screen.
			this.iconX = Engine.width * 5 / 6;
		}
		else {
			this.iconX = Engine.width * 3 / 4;
		}
		this.hitFlags = new ObjectList();
		this.queue = new ObjectList();
		this.destroyedFlags = new ObjectList();
		this.reserveList = new ObjectList();
		this.extraList = new ObjectList();
		this.baseY = 50 * Engine.height / 320;
		this.riseStep = 15 * Engine.height / 320;
		if (this.summaryList == null) {
			this.summaryList = new WeaponScrollList(this, Engine.width - 7, Engine.height, 149);
		}
		this.popup = new ListView(100, 100, 149);
		// Rebuilds the shared static title and description tables each time a panel is
		// constructed.
		loadTexts();
	}

	public final void load() {
		this.icons = new Sprite[2];
		this.icons[0] = GameEngine.loadSprite(66);
		this.icons[1] = GameEngine.loadSprite(68);
		this.tireAnim = GameEngine.loadSprite(95);
		this.tireHeight = this.tireAnim.getHeight();
		this.iconY = this.baseY;
		this.frame = GameEngine.loadSprite(93);
		// Centres the frame over the icon and places it 7 px above iconY, through the -4 here and
		// the -3 on the next line.
		this.frame.setPosition(this.iconX + this.icons[0].getWidth() / 2 - this.frame.getWidth() / 2, this.iconY - 4);
		this.frame.setPosition(this.frame.getX(), this.frame.getY() - 3);
		this.icons[this.iconFrames[this.current][0]].setPosition(this.iconX, this.iconY);
		this.summaryList.load();
		this.popup.load();
	}

	public final void unload() {
		this.queue.clear();
		this.destroyedFlags.clear();
		// opponents is the list reset received, so this empties the caller's list too.
		this.opponents.clear();
		this.frame = null;
		this.icons[0] = null;
		this.icons[1] = null;
		this.icons = null;
		this.tireAnim = null;
		this.summaryList.unload();
		this.popup.unload();
	}

	public final void setTextColor(final int textColor) {
		this.textColor = textColor;
	}

	// queues a message popup; when nothing is queued it is shown at once
	public final void award(final int id) {
		// Awarding id 0 also closes the first-strike window, so it is given at most once per
		// reset.
		switch (id) {
			case 0: {
				this.firstStrikePending = false;
				break;
			}
		}
		// Only an id that arrives at an empty queue is prepared here; later ids are prepared by
		// update when they reach the head. Icons and frame stay hidden until the rise animation
		// reveals them.
		if (this.queue.size == 0) {
			this.current = id;
			this.frame.setVisible(false);
			this.icons[0].setVisible(false);
			this.icons[1].setVisible(false);
			this.icons[this.iconFrames[this.current][0]].setFrame(this.iconFrames[this.current][1]);
			this.preparePopup();
		}
		// The shown id is queued as well, so the head of the queue is always the one on screen.
		this.queue.add(new Integer(id));
		++this.counts[id];
		// Each award, even a queued one, restarts the 2.5 s timer of the message on screen.
		this.shownAt = System.currentTimeMillis();
	}

	public final void reset(final ObjectList opponents, final Car player, final Font font) {
		this.queue.clear();
		this.destroyedCount = 0;
		this.opponents = opponents;
		this.player = player;
		this.font = font;
		this.destroyedFlags.clear();
		this.hitFlags.clear();
		this.reserveList.clear();
		this.extraList.clear();
		// Creates one false hit and destroyed flag for each opponent, keeping both lists aligned
		// with opponents.
		for (int i = 0; i < opponents.size; ++i) {
			this.hitFlags.add(new Boolean(false));
			this.destroyedFlags.add(new Boolean(false));
		}
		this.firstStrikePending = true;
		this.playerKills = 0;
		this.counts = new byte[16];
		this.frame.setPosition(this.iconX + this.icons[0].getWidth() / 2 - this.frame.getWidth() / 2, this.iconY - 4);
		this.frame.setPosition(this.frame.getX(), this.frame.getY() - 3);
		for (int i = 0; i < this.icons.length; ++i) {
			this.icons[i].setPosition(this.iconX, this.iconY);
		}
		this.tireAnim.setPosition(this.iconX + 4, this.iconY + this.icons[0].getWidth());
		// The tire starts at two thirds of the screen height and rises toward baseY.
		this.tireY = 2 * Engine.height / 3;
		this.animStep = 0;
		this.stopped = false;
	}

	/**
	 * opponent must be in opponents, because its flag is found by its index there.
	 */
	public final boolean isDestroyed(final Car opponent) {
		final int index = this.opponents.indexOf(opponent, 0);
		return ((Boolean) this.destroyedFlags.get(index)).booleanValue();
	}

	public final void keyEvent(final int key, final int type) {
		switch (type) {
			// Keys 50 and 56 are first sent to the list as 85 and 87, and then every key is also
			// passed through unchanged.
			case 0: {
				if (key == 50) {
					this.summaryList.handleKey(85);
				}
				if (key == 56) {
					this.summaryList.handleKey(87);
				}
				this.summaryList.handleKey(key);
				break;
			}
		}
	}

	public final void pointerPressed(final int x, final int y) {
		this.summaryList.pointerPressed(x, y);
	}

	public final void pointerDragged(final int x, final int y) {
		this.summaryList.pointerDragged(x, y);
	}

	public final void pointerReleased(final int x, final int y) {
		this.summaryList.pointerReleased(x, y);
	}

	public final void addOpponent() {
		// The new car must be appended to the end of opponents so that its flags share its index.
		this.hitFlags.add(new Boolean(false));
		this.destroyedFlags.add(new Boolean(false));
	}

	/**
	 * Must run while opponent is still in opponents, since its index is looked up there.
	 */
	public final void removeOpponent(final Car opponent) {
		final int index = this.opponents.indexOf(opponent, 0);
		this.destroyedFlags.removeAt(index);
		this.hitFlags.removeAt(index);
	}

	public final void stop() {
		this.stopped = true;
	}

	public final void paintPopup(final Graphics graphics) {
		// Nothing is drawn while the queue is empty; the text popup appears only once update has
		// made the frame visible.
		if (this.queue.size > 0) {
			if (this.animStep < 5) {
				// The tire frames are stacked downward from tireY until the animation reaches step
				// 5.
				for (int i = this.tireFrom; i > this.tireTo; --i) {
					this.tireAnim.setFrame(i);
					this.tireAnim.setPosition(this.iconX + 4, this.tireY + i * this.tireHeight);
					this.tireAnim.paint(graphics);
				}
			}
			this.icons[this.iconFrames[this.current][0]].paint(graphics);
			this.frame.paint(graphics);
			if (this.frame.isVisible()) {
				this.popup.paint(graphics);
			}
		}
	}

	public final void paintSummary(final Graphics graphics) {
		// With no awards, the list shows only the placeholder text set by buildSummary.
		if (this.getTotalCount() == 0) {
			this.summaryList.paint(graphics);
			return;
		}
		// Stripes start 5 px above the list and follow its scroll, one every rowHeight+5 px, the
		// same step WeaponScrollList scrolls by.
		int y = this.summaryList.getY() + this.summaryList.getScrollY() - 5;
		final int period = this.rowHeight + 5;
		// striped background behind every other row
		for (int i = 0; i < this.summaryList.getRows().length; ++i) {
			if (i % 2 == 0) {
				graphics.setColor(54, 72, 84);
				graphics.fillRect(0, y, Engine.width, period);
			}
			y += period;
		}
		// With more than three rows, a dark 7 px column is filled down the right edge, 408 px tall
		// like the list height.
		if (this.summaryList.getRows().length > 3) {
			graphics.setColor(-14735316);
			graphics.fillRect(Engine.width - 7, GameEngine.panelY + 3, 7, 408);
		}
		this.summaryList.updateLayout();
		this.summaryList.setPosition(0, GameEngine.panelY + 3);
		this.summaryList.paint(graphics);
	}

	public final int getTotalCount() {
		int total = 0;
		for (int i = 0; i < this.counts.length; ++i) {
			total += this.counts[i];
		}
		return total;
	}

	/**
	 * Counts the distinct ids earned, which is the number of summary rows.
	 */
	private int getKindCount() {
		int kinds = 0;
		for (int i = 0; i < this.counts.length; ++i) {
			if (this.counts[i] > 0) {
				++kinds;
			}
		}
		return kinds;
	}

	public final void onDestroyed(final Car destroyed, final Projectile projectile) {
		// A destroyed player car is counted but earns nothing.
		if (destroyed == this.player) {
			++this.destroyedCount;
			return;
		}
		// A first strike that is also a kill earns award 0 before the kill awards.
		if (projectile.getSource() == this.player && this.firstStrikePending) {
			this.award(0);
		}
		final int index = this.opponents.indexOf(destroyed, 0);
		// An opponent that is already destroyed is ignored, so repeated reports award nothing.
		if (!((Boolean) this.destroyedFlags.get(index)).booleanValue()) {
			this.destroyedFlags.setAt(new Boolean(true), index);
			++this.destroyedCount;
			if (projectile.getSource() == this.player) {
				++this.playerKills;
				if (!((Boolean) this.hitFlags.get(index)).booleanValue()) {
					this.award(1);
				}
				// The weapon type adds one more award: types 0 and 1 give 3, type 2 gives 2, type
				// 3 gives 5, type 4 gives 15, and other types give none. For example, a type 2
				// kill of an opponent that never hit the player queues 1 and then 2.
				switch (this.player.getWeapon().getWeaponType()) {
					case 0:
					case 1: {
						this.award(3);
						return;
					}
					case 2: {
						this.award(2);
						return;
					}
					case 3: {
						this.award(5);
						return;
					}
					case 4: {
						this.award(15);
						break;
					}
				}
			}
		}
	}

	public final void onHit(final Car target, final Projectile projectile) {
		if (target != this.player) {
			if (this.firstStrikePending && projectile.getSource() == this.player) {
				this.award(0);
				return;
			}
		}
		else {
			// Only a hit from a car in opponents closes the first-strike window and marks that
			// car.
			final int index = this.opponents.indexOf(projectile.getSource(), 0);
			if (index != -1) {
				this.firstStrikePending = false;
				this.hitFlags.setAt(new Boolean(true), this.opponents.find(projectile.getSource()));
			}
		}
	}

	public final void setPaused(final boolean paused) {
		// A repeated call with the same value does nothing, so pausedAt keeps the start of the
		// first pause.
		if (this.paused == paused) {
			return;
		}
		this.paused = paused;
		if (paused) {
			this.pausedAt = System.currentTimeMillis();
			return;
		}
		// the paused time does not count towards the popup display time
		this.shownAt += System.currentTimeMillis() - this.pausedAt;
	}

	public final void setPlayerName(final String playerName) {
		this.playerName = playerName;
	}

	// moves to the next queued popup after 2.5 s and animates the rising icon
	public final void update() {
		if (this.queue.size > 0 && !this.stopped) {
			// When the head has been shown for 2.5 s it is dropped and the next one, if any, is
			// prepared; the timer and the animation restart either way.
			if (System.currentTimeMillis() - this.shownAt > 2500L) {
				this.icons[this.iconFrames[this.current][0]].setVisible(false);
				this.frame.setVisible(false);
				this.iconY = this.baseY;
				this.queue.removeAt(0);
				if (this.queue.size > 0) {
					this.current = ((Integer) this.queue.first()).intValue();
					this.preparePopup();
				}
				this.shownAt = System.currentTimeMillis();
				this.tireY = 2 * Engine.height / 3;
				this.animStep = 0;
				this.icons[this.iconFrames[this.current][0]].setFrame(this.iconFrames[this.current][1]);
			}
			// Steps 0 and 1 widen the tire stack one frame per update. Step 2 draws all three
			// frames and rises until tireY passes above baseY, then reveals icon and frame. Steps
			// 3 and 4 narrow the stack while its bottom is still below baseY. On a 320 px tall
			// screen, tireY starts at 213 and step 2 takes 11 updates, ending at 48.
			switch (this.animStep) {
				case 0: {
					this.tireTo = 1;
					++this.animStep;
					break;
				}
				case 1: {
					this.tireTo = 0;
					++this.animStep;
					break;
				}
				case 2: {
					this.tireTo = -1;
					this.tireY -= this.riseStep;
					if (this.tireY < this.baseY) {
						this.icons[this.iconFrames[this.current][0]].setVisible(true);
						this.frame.setVisible(true);
						++this.animStep;
					}
					break;
				}
				case 3: {
					this.tireTo = 0;
					if (this.tireY + this.tireHeight > this.baseY) {
						this.tireY -= this.riseStep;
					}
					++this.animStep;
					break;
				}
				case 4: {
					this.tireTo = 1;
					if (this.tireY + this.tireHeight > this.baseY) {
						this.tireY -= this.riseStep;
						break;
					}
					this.animStep = 5;
					break;
				}
			}
			// Once the tire is above baseY, only its top frame is drawn.
			if (this.tireY < this.baseY) {
				this.tireTo = 1;
			}
		}
	}

	public static void loadTexts() {
		// Entries follow the message id, not the text index: id 14's description is text 191, and
		// id 15 uses texts 284 and 285.
		titles = new String[] { Engine.texts[176], Engine.texts[177], Engine.texts[178], Engine.texts[179], Engine.texts[180], Engine.texts[181], Engine.texts[182],
				Engine.texts[183], Engine.texts[184], Engine.texts[185], Engine.texts[186], Engine.texts[187], Engine.texts[188], Engine.texts[189], Engine.texts[190],
				Engine.texts[284] };
		descriptions = new String[] { Engine.texts[192], Engine.texts[193], Engine.texts[194], Engine.texts[195], Engine.texts[196], Engine.texts[197], Engine.texts[198],
				Engine.texts[199], Engine.texts[200], Engine.texts[201], Engine.texts[202], Engine.texts[203], Engine.texts[204], Engine.texts[205], Engine.texts[191],
				Engine.texts[285] };
	}

	private void preparePopup() {
		String s = titles[this.current];
		// message 14 starts with a bracketed placeholder replaced by the player name
		if (this.current == 14) {
			s = this.playerName + s.substring(s.indexOf("]") + 1);
		}
		// The width is the frame width plus three times the gap to the right screen edge, e.g. a
		// 50 px frame at x 170 on a 240 px screen gives 110. A single word wider than that widens
		// the popup to fit it.
		int width = this.frame.getWidth() + 3 * (Engine.width - this.frame.getX() - this.frame.getWidth());
		if (s.indexOf(" ") == -1 && this.font.stringWidth(s) > width) {
			width = this.font.stringWidth(s);
		}
		this.popup.setSize(width, 100);
		this.popup.setText(s, "", 1, this.font, null, 17);
		this.popup.setColors(this.textColor, this.textColor);
		this.popup.setFooter(null);
		this.popup.setLayout(16);
		// The popup is centred under the tire column, pulled left if it would pass the right
		// screen edge, and placed just below the frame.
		int x = this.tireAnim.getX() + this.tireAnim.getWidth() / 2 - width / 2;
		if (x + width > Engine.width) {
			x = Engine.width - width;
		}
		this.popup.setPosition(x, this.frame.getY() + this.frame.getHeight());
	}

	/**
	 * Builds one summary row: an icon cell and a text cell with the title and description on two
	 * lines, prefixed with a count such as "3x " only when the id was earned more than once. For
	 * id 14, the player name replaces the title up to "]", and the description is cut at "[" and
	 * ends with the name.
	 */
	private Row createItem(final int index) {
		final AlignedSprite icon = new AlignedSprite(this.iconSheets[this.iconFrames[index][0]], 25);
		icon.setFrame(this.iconFrames[index][1]);
		icon.setAlignment(1);
		String prefix = "";
		if (this.counts[index] > 1) {
			prefix = prefix + this.counts[index] + "x ";
		}
		String title = titles[index];
		String description = descriptions[index];
		if (index == 14) {
			title = this.playerName + title.substring(title.indexOf("]") + 1);
			description = description.substring(0, description.indexOf("[")) + this.playerName + ".";
		}
		final TextCell text = new TextCell(prefix + title + "\n" + description, 1, this.font, null, 75);
		text.setAlignment(4);
		return new Row(this.summaryList.getContentWidth(), new Cell[] { icon, text });
	}

	public final void buildSummary() {
		this.rowHeight = this.minRowHeight;
		if (this.getTotalCount() > 0) {
			final Row[] items = new Row[this.getKindCount()];
			int count = 0;
			int width = Engine.width;
			// With more than two kinds, 7 px are left free for the dark column that paintSummary
			// draws.
			if (this.getKindCount() > 2) {
				width = Engine.width - 7;
			}
			this.summaryList.setSize(width - 2, 408);
			this.summaryList.clearItems();
			// Id 14 always takes the first row; the others follow in id order.
			if (this.counts[14] > 0) {
				++count;
				items[0] = this.createItem(14);
				if (items[0].getHeight() > this.rowHeight) {
					this.rowHeight = items[0].getHeight();
				}
			}
			for (int i = 0; i < 16; ++i) {
				if (this.counts[i] > 0 && i != 14) {
					items[count] = this.createItem(i);
					if (items[count].getHeight() > this.minRowHeight && items[count].getHeight() > this.rowHeight) {
						this.rowHeight = items[count].getHeight();
					}
					items[count].setSize(items[count].getWidth(), 75);
					++count;
				}
			}
			// Every row is given the tallest height, so the uniform stepping in paintSummary and
			// WeaponScrollList stays aligned.
			for (int i = 0; i < items.length; ++i) {
				items[i].setSize(items[i].getWidth(), this.rowHeight);
			}
			this.summaryList.setRows(items, 2);
			this.summaryList.setLooping(false);
			// highlightColor is static, so this changes it for every ListView.
			ListView.highlightColor = -10724001;
			this.summaryList.setPosition(0, GameEngine.panelY + 3);
			this.summaryList.setLayout(16);
		}
		else {
			// With no awards, the list holds text 175 instead of rows.
			this.summaryList.setSize(Engine.width - 7, 414);
			this.summaryList.setText(Engine.texts[175], "", 1, this.font, null, 1);
			this.summaryList.setLayout(2);
			this.summaryList.setFooter(null);
			this.summaryList.setPosition(10, GameEngine.panelY + 3);
		}
		this.summaryList.setColors(-1, -1);
	}

	static int getRowHeight(final WeaponPanel panel) {
		return panel.rowHeight;
	}
}
