package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Cells side by side. A cell gets its percentage of the row width; the row is as tall as its
 * tallest cell unless setSize gives a height.
 */
public class Row
{
	final Cell[] cells;
	private int x, y, width, height;
	private boolean fixedHeight;

	public Row(int width, Cell[] cells)
	{
		this.cells = cells;
		this.width = width;
		layout();
	}

	public final Cell getCell(int index)
	{
		return cells[index];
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

	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		fixedHeight = true;
		layout();
	}

	public final void setPosition(int x, int y)
	{
		for (int i = 0; i < cells.length; i++)
			cells[i].setPosition(cells[i].getX() + x - this.x, cells[i].getY() + y - this.y);
		this.x = x;
		this.y = y;
	}

	public final void setChecked(boolean checked)
	{
		for (int i = 0; i < cells.length; i++)
			cells[i].checked = checked;
	}

	final void setState(int state)
	{
		for (int i = 0; i < cells.length; i++)
			cells[i].setState(state);
	}

	/**
	 * Narrows the row to at most max pixels, so a row made as wide as a padded box fits inside it.
	 */
	final void fitWidth(int max)
	{
		if (width > max)
		{
			width = max;
			layout();
		}
	}

	final void layout()
	{
		int natural = 0;
		for (int i = 0; i < cells.length; i++)
		{
			cells[i].setSize(width * cells[i].widthPercent / 100, cells[i].getHeight());
			natural = Math.max(natural, cells[i].preferredHeight());
		}
		if (!fixedHeight)
			height = natural;
		int cellX = x;
		for (int i = 0; i < cells.length; i++)
		{
			cells[i].setSize(cells[i].getWidth(), height);
			cells[i].setPosition(cellX, y);
			cellX += width * cells[i].widthPercent / 100;
		}
	}

	final void paint(Graphics g)
	{
		for (int i = 0; i < cells.length; i++)
			cells[i].paint(g);
		if (cells.length > 0 && cells[0].checked)
		{
			// check mark: a filled square at the right end of the row
			int size = Math.min(height, 12);
			g.fillRect(x + width - size - 2, y + ((height - size) >> 1), size, size);
		}
	}
}
