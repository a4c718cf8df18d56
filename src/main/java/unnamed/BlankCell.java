package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An empty cell that only takes room.
 */
public final class BlankCell extends Cell
{
	public BlankCell(int height, int widthPercent)
	{
		super(widthPercent);
		setSize(0, height);
	}

	public final void paint(Graphics g)
	{
	}

	public final void setData(Object data)
	{
	}
}
