package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

/**
 * A box of rows: an optional header row on top, the body rows (5 pixels apart) that scroll inside
 * the box, and an optional footer row at the bottom. The body is a word-wrapped text (setText), a
 * list of strings (setItems) or rows given by the caller (setRows). In a selectable list the
 * selected row is drawn on a highlightColor bar.
 */
public class ListView
{
	private static final int GAP = 5;

	public static int highlightColor = 0xFF5C5D5F;
	/** Fill behind every box that shows a text (setText); 0 = none. */
	public static int backgroundColor;
	/** Line drawn in the gap between body rows; 0 = none. */
	public static int separatorColor;

	private int x, y, width, height;
	private int padding;
	private int scrollSpriteId;
	private Sprite scrollBar;
	private Row header;
	private Row footer;
	private Row[] rows = new Row[0];
	private boolean selectable;
	private boolean textMode;
	private boolean looping = true;
	private int layout = 16;
	private int selected;
	private int scrollY;
	private int viewTop, viewBottom, contentHeight;
	private int textColor = -1, selectedTextColor = -1;
	private int background;
	private boolean dragging;
	private int lastY;

	public ListView(int width, int height, int scrollSpriteId)
	{
		this.width = width;
		this.height = height;
		this.scrollSpriteId = scrollSpriteId;
		updateLayout();
	}

	public final void setScrollSprite(int spriteId)
	{
		scrollSpriteId = spriteId;
		if (scrollBar != null)
			load();
	}

	public final void load()
	{
		scrollBar = Engine.createSprite(scrollSpriteId);
	}

	public final void unload()
	{
		scrollBar = null;
	}

	public void reset()
	{
		selected = 0;
		scrollY = 0;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
		updateLayout();
	}

	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		updateLayout();
	}

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final int getContentWidth()
	{
		return width - 2 * padding;
	}

	public final void setPadding(int padding)
	{
		this.padding = padding;
		updateLayout();
	}

	public final void setText(String text, String title, int typeface, Font font, BitmapFont bitmapFont, int align)
	{
		setHeader(title, typeface, font, bitmapFont, align);
		TextCell cell = new TextCell(text, typeface, font, bitmapFont, 100);
		cell.setAlignment(align);
		setRows(new Row[] { new Row(getContentWidth(), new Cell[] { cell }) }, 3);
		textMode = true;
	}

	public final void setItems(String[] items, String title, int typeface, Font font, BitmapFont bitmapFont, int align)
	{
		setHeader(title, typeface, font, bitmapFont, align);
		Row[] list = new Row[items.length];
		for (int i = 0; i < items.length; i++)
		{
			TextCell cell = new TextCell(items[i], typeface, font, bitmapFont, 100);
			cell.setAlignment(align);
			list[i] = new Row(getContentWidth(), new Cell[] { cell });
		}
		setRows(list, 2);
	}

	/**
	 * mode 2: the rows are a selectable list; 3: static rows that only scroll.
	 */
	public final void setRows(Row[] rows, int mode)
	{
		this.rows = rows;
		for (int i = 0; i < rows.length; i++)
			rows[i].fitWidth(getContentWidth());
		selectable = mode == 2;
		textMode = false;
		selected = 0;
		scrollY = 0;
		setColors(textColor, selectedTextColor);
	}

	public final Row[] getRows()
	{
		return rows;
	}

	public final Row getRow(int index)
	{
		return rows[index];
	}

	/**
	 * Empties the box: no header, no rows.
	 */
	public final void clearItems()
	{
		header = null;
		setRows(new Row[0], 3);
	}

	/**
	 * A null title removes the header.
	 */
	public final void setHeader(String title, int typeface, Font font, BitmapFont bitmapFont, int align)
	{
		header = null;
		if (title != null)
		{
			TextCell cell = new TextCell(title, typeface, font, bitmapFont, 100);
			cell.setAlignment(align);
			header = new Row(getContentWidth(), new Cell[] { cell });
		}
		updateLayout();
	}

	public final Row getHeader()
	{
		return header;
	}

	public final void setFooter(Row row)
	{
		footer = row;
		updateLayout();
	}

	public final void setCellText(int row, int cell, String text)
	{
		Cell target = rows[row].getCell(cell);
		if (target instanceof ToggleItem)
			((ToggleItem) target).setLabel(text);
		else
			target.setData(text);
		rows[row].layout();
		updateLayout();
	}

	/**
	 * Text colours of the body cells, kept for the rows set later. The selected colour is used on
	 * the selected row of a selectable list.
	 */
	public final void setColors(int textColor, int selectedTextColor)
	{
		this.textColor = textColor;
		this.selectedTextColor = selectedTextColor;
		for (int i = 0; i < rows.length; i++)
		{
			for (int k = 0; rows[i] != null && k < rows[i].cells.length; k++)
			{
				if (rows[i].cells[k] instanceof TextCell)
				{
					((TextCell) rows[i].cells[k]).setColors(textColor, 2);
					((TextCell) rows[i].cells[k]).setColors(selectedTextColor, 1);
				}
			}
		}
		updateLayout();
	}

	/**
	 * 16 puts the body at the top of the box, 2 centres it vertically when it is shorter.
	 */
	public final void setLayout(int layout)
	{
		this.layout = layout;
		updateLayout();
	}

	public final void setLooping(boolean looping)
	{
		this.looping = looping;
	}

	public final void setBackgroundColor(int color)
	{
		background = color;
	}

	public static String[] wrapText(String text, int width, Font font)
	{
		return wrap(text, width, font, null);
	}

	/**
	 * Breaks at "\n" and between words so each line fits width; a word wider than width gets a line
	 * of its own. Measures with bitmapFont when it is given, else with font.
	 */
	static String[] wrap(String text, int width, Font font, BitmapFont bitmapFont)
	{
		Vector lines = new Vector();
		int start = 0;
		while (true)
		{
			int end = text.indexOf('\n', start);
			String paragraph = text.substring(start, end < 0 ? text.length() : end);
			String line = "";
			int from = 0;
			while (from <= paragraph.length())
			{
				int space = paragraph.indexOf(' ', from);
				String word = paragraph.substring(from, space < 0 ? paragraph.length() : space);
				String joined = line.length() == 0 ? word : line + " " + word;
				int w = bitmapFont != null ? bitmapFont.measure(joined) : font.stringWidth(joined);
				if (w > width && line.length() > 0)
				{
					lines.addElement(line);
					joined = word;
				}
				line = joined;
				if (space < 0)
					break;
				from = space + 1;
			}
			lines.addElement(line);
			if (end < 0)
				break;
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public final int getSelectedIndex()
	{
		return selected;
	}

	public void select(int index)
	{
		selected = index;
	}

	public final String getSelectedText()
	{
		return rows.length == 0 ? null : rows[selected].getCell(0).toString();
	}

	/**
	 * The body row under screen y, or -1.
	 */
	public final int indexAt(int y)
	{
		if (y < viewTop || y >= viewBottom)
			return -1;
		for (int i = 0; i < rows.length; i++)
		{
			if (rows[i] != null && y >= rows[i].getY() + scrollY && y < rows[i].getY() + scrollY + rows[i].getHeight())
				return i;
		}
		return -1;
	}

	/**
	 * 0 at the top, negative when scrolled down: a row is drawn at its getY() plus this.
	 */
	public final int getScrollY()
	{
		return scrollY;
	}

	public final void scrollDown()
	{
		scrollBy(((viewBottom - viewTop) >> 3) + 1);
	}

	protected final void scrollBy(int dy)
	{
		scrollTo(dy - scrollY);
	}

	protected final void scrollTo(int offset)
	{
		scrollY = -Math.max(0, Math.min(offset, contentHeight - (viewBottom - viewTop)));
	}

	public void selectNext()
	{
		if (!selectable)
			scrollDown();
		else if (selected < rows.length - 1 || looping)
			showRow(selected = (selected + 1) % rows.length);
	}

	public void selectPrevious()
	{
		if (!selectable)
			scrollBy(-((viewBottom - viewTop) >> 3) - 1);
		else if (selected > 0 || looping)
			showRow(selected = (selected + rows.length - 1) % rows.length);
	}

	// scrolls just enough to show the row
	private void showRow(int index)
	{
		int top = rows[index].getY() - viewTop;
		if (top + scrollY < 0)
			scrollTo(top);
		else if (top + rows[index].getHeight() + scrollY > viewBottom - viewTop)
			scrollTo(top + rows[index].getHeight() - (viewBottom - viewTop));
	}

	public void handleKey(int key)
	{
		if (rows.length == 0)
			return;
		if (key == 85)
			selectPrevious();
		else if (key == 87)
			selectNext();
	}

	/**
	 * A press selects the row under it; dragging scrolls.
	 */
	public void pointerPressed(int x, int y)
	{
		if (x < this.x || x >= this.x + width || y < this.y || y >= this.y + height)
			return;
		dragging = true;
		lastY = y;
		if (selectable && indexAt(y) >= 0)
			selected = indexAt(y);
	}

	public void pointerDragged(int x, int y)
	{
		if (dragging)
		{
			scrollBy(lastY - y);
			lastY = y;
		}
	}

	public void pointerReleased(int x, int y)
	{
		dragging = false;
	}

	/**
	 * Places header, footer and body rows in the box.
	 */
	public final void updateLayout()
	{
		int left = x + padding;
		viewTop = y + padding;
		viewBottom = y + height - padding;
		if (header != null)
		{
			header.setPosition(left, viewTop);
			viewTop += header.getHeight() + GAP;
		}
		if (footer != null)
		{
			footer.setPosition(left, viewBottom - footer.getHeight());
			viewBottom -= footer.getHeight() + GAP;
		}
		contentHeight = -GAP;
		for (int i = 0; i < rows.length; i++)
		{
			if (rows[i] != null)
				contentHeight += rows[i].getHeight() + GAP;
		}
		int rowY = viewTop;
		if ((layout & 2) != 0 && contentHeight < viewBottom - viewTop)
			rowY += (viewBottom - viewTop - contentHeight) >> 1;
		for (int i = 0; i < rows.length; i++)
		{
			if (rows[i] != null)
			{
				rows[i].setPosition(left, rowY);
				rowY += rows[i].getHeight() + GAP;
			}
		}
		scrollTo(-scrollY);
	}

	/**
	 * Per-frame step; a plain list has nothing to animate (MenuView turns its wheel here).
	 */
	public void update()
	{
	}

	public void paint(Graphics g)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int fill = background != 0 ? background : textMode ? backgroundColor : 0;
		if (fill != 0)
		{
			g.setColor(fill);
			g.fillRect(x, y, width, height);
		}
		if (header != null)
			header.paint(g);
		if (footer != null)
			footer.paint(g);
		g.clipRect(x, viewTop, width, viewBottom - viewTop);
		g.translate(0, scrollY);
		for (int i = 0; i < rows.length; i++)
		{
			Row row = rows[i];
			if (row == null || row.getY() + scrollY >= viewBottom || row.getY() + row.getHeight() + scrollY < viewTop)
				continue;
			if (selectable && i == selected)
			{
				g.setColor(highlightColor);
				g.fillRect(row.getX(), row.getY(), row.getWidth(), row.getHeight());
			}
			row.setState(selectable && i == selected ? 1 : 2);
			row.paint(g);
			if (separatorColor != 0 && i < rows.length - 1)
			{
				int lineY = row.getY() + row.getHeight() + (GAP >> 1);
				g.setColor(separatorColor);
				g.drawLine(row.getX(), lineY, row.getX() + row.getWidth(), lineY);
			}
		}
		g.translate(0, -scrollY);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		int view = viewBottom - viewTop;
		if (contentHeight > view)
		{
			if (scrollBar == null)
				load();
			// the knob is as long as the visible share of the body and moves with the scroll
			int knob = Math.max(scrollBar.getHeight(), view * view / contentHeight);
			int knobY = viewTop + (view - knob) * -scrollY / (contentHeight - view);
			for (int k = 0; k < knob; k += scrollBar.getHeight())
			{
				scrollBar.setPosition(x + width - scrollBar.getWidth(), knobY + k);
				scrollBar.paint(g);
			}
		}
	}
}
