package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

/**
 * The icon wheel of the menus: ToggleItems on a circle of radius spacing around the centre, the
 * selected one at the top. Left and right keys or a sideways drag turn the wheel one item. After
 * setAnimated(false) it works as a plain ListView.
 */
public final class MenuView extends ListView
{
	/** [0] small, [1] medium and [2] large icon sheet; a ToggleItem names its sprites by index. */
	public static Sprite[] sprites = new Sprite[3];

	// a turn of one item takes four frames
	private static final int STEP = 25;

	private ToggleItem[] items;
	private int spacing;
	private int centerX, centerY;
	private boolean wheel;
	// wheel position in hundredths of an item; target is where it turns to
	private int position, target;
	private boolean dragging;
	private int dragX;

	public MenuView(int width, int height, int scrollSpriteId)
	{
		super(width, height, scrollSpriteId);
	}

	public static void loadSprites(int state)
	{
		// the race menu (state 18) only uses the medium and large icons
		if (state != 18)
			sprites[0] = Engine.createSprite(96);
		sprites[1] = Engine.createSprite(44);
		sprites[2] = Engine.createSprite(24);
	}

	public static void unloadSprites(int state)
	{
		sprites[0] = null;
		sprites[1] = null;
		sprites[2] = null;
	}

	public final void setIcons(ToggleItem[] items, int spacing, String[] labels, String title, int typeface, Font font, BitmapFont bitmapFont)
	{
		this.items = items;
		this.spacing = spacing;
		Row[] rows = new Row[items.length];
		for (int i = 0; i < items.length; i++)
		{
			items[i].setLabel(labels[i]);
			rows[i] = new Row(getContentWidth(), new Cell[] { items[i] });
		}
		setHeader(title, typeface, font, bitmapFont, 1);
		setRows(rows, 2);
		wheel = true;
		position = target = 0;
	}

	public final void setCenter(int x, int y)
	{
		centerX = x;
		centerY = y;
	}

	public final int getCenterY()
	{
		return centerY;
	}

	public final int getSpacing()
	{
		return spacing;
	}

	public final void setAnimated(boolean animated)
	{
		wheel = animated;
	}

	public final void setIcon(int[] frames, int index)
	{
		items[index].setFrameIndexes(frames);
	}

	public final void reset()
	{
		super.reset();
		position = target = 0;
	}

	public final void select(int index)
	{
		select(index, false);
	}

	public final void select(int index, boolean animate)
	{
		super.select(index);
		if (wheel && items != null)
			position = target = index * 100;
	}

	private void turn(int direction)
	{
		super.select((getSelectedIndex() + direction + items.length) % items.length);
		target += direction * 100;
	}

	public final boolean isMoving()
	{
		return wheel && position != target;
	}

	public final boolean isIdle()
	{
		return !isMoving();
	}

	/**
	 * A touch on the selected icon at the top of the wheel.
	 */
	public final boolean isSelectedIconHit(int x, int y)
	{
		if (!wheel || isMoving() || items == null)
			return false;
		int half = items[getSelectedIndex()].getAlternateHeight() >> 1;
		return Math.abs(x - centerX) <= half && Math.abs(y - (centerY - spacing)) <= half;
	}

	public final void handleKey(int key)
	{
		if (!wheel)
			super.handleKey(key);
		else if (key == 86)
			turn(1);
		else if (key == 88)
			turn(-1);
	}

	public final void pointerPressed(int x, int y)
	{
		if (!wheel)
			super.pointerPressed(x, y);
		dragging = true;
		dragX = x;
	}

	/**
	 * Every half spacing dragged sideways turns the wheel one item; dragging left brings the next.
	 */
	public final void pointerDragged(int x, int y)
	{
		if (!wheel)
			super.pointerDragged(x, y);
		else if (dragging && Math.abs(x - dragX) > spacing >> 1)
		{
			turn(x < dragX ? 1 : -1);
			dragX = x;
		}
	}

	public final void pointerReleased(int x, int y)
	{
		super.pointerReleased(x, y);
		dragging = false;
	}

	public final void update()
	{
		if (position < target)
			position = Math.min(position + STEP, target);
		else if (position > target)
			position = Math.max(position - STEP, target);
		else
			position = target = getSelectedIndex() * 100;
	}

	public final void paint(Graphics g)
	{
		if (!wheel)
		{
			super.paint(g);
			return;
		}
		int count = items.length;
		int[] xs = new int[count];
		int[] ys = new int[count];
		for (int i = 0; i < count; i++)
		{
			// item i sits (i - position) items clockwise from the top
			double angle = Math.PI / 2 - 2 * Math.PI * (i * 100 - position) / (count * 100);
			xs[i] = centerX + (int) (spacing * Math.cos(angle));
			ys[i] = centerY - (int) (spacing * Math.sin(angle));
		}
		// the icons further down are drawn first, so the top one lies over its neighbours
		boolean[] drawn = new boolean[count];
		for (int n = 0; n < count; n++)
		{
			int next = -1;
			for (int i = 0; i < count; i++)
			{
				if (!drawn[i] && (next < 0 || ys[i] > ys[next]))
					next = i;
			}
			drawn[next] = true;
			items[next].setState(next == getSelectedIndex() && !isMoving() ? 1 : 2);
			items[next].setPosition(xs[next] - (items[next].getWidth() >> 1), ys[next] - (items[next].getHeight() >> 1));
			items[next].paint(g);
		}
	}
}
