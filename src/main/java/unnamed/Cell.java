package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a Row. Its width is a percentage of the row width; Row places and sizes it.
 * Alignment uses the Graphics anchor bits: 1 HCENTER, 4 LEFT, 8 RIGHT, 2 VCENTER, 0x40 bottom.
 */
public abstract class Cell
{
	int widthPercent;
	int state = 2;
	boolean checked;

	private int x, y, width, height;
	private int alignment;

	public Cell(int widthPercent)
	{
		this.widthPercent = widthPercent;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	// the height the content needs at the current width
	int preferredHeight()
	{
		return height;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	public final int getAlignment()
	{
		return alignment;
	}

	/**
	 * Re-applies the alignment, whose offsets depend on the size.
	 */
	public void updateLayout()
	{
		setAlignment(alignment);
	}

	// 1 selected, 2 and 3 not selected
	public void setState(int state)
	{
		this.state = state;
	}

	public final boolean isChecked()
	{
		return checked;
	}

	public abstract void paint(Graphics g);

	public abstract void setData(Object data);
}
