/*
 * Wraps its text into lines on every resize, so the constructor and setData both go through
 * setSize. Row sizes itself by preferredHeight, which is the line count times one line's height.
 * paint shifts the block by the alignment bits and draws each line.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the cell width ("\n" breaks a line). Typeface 1 draws with the system font, 2
 * with the bitmap font.
 */
public class TextCell extends Cell
{
	private String text;
	private String[] lines;
	private final int typeface;
	private final Font font;
	private final BitmapFont bitmapFont;
	// text colour per state: [1] selected, [2] normal
	private final int[] colors = { -1, -1, -1 };

	public TextCell(String text, int typeface, Font font, BitmapFont bitmapFont, int widthPercent)
	{
		super(widthPercent);
		this.typeface = typeface;
		this.font = font;
		this.bitmapFont = bitmapFont;
		setAlignment(4);
		setData(text);
	}

	public final void setColors(int color, int state)
	{
		// Any state other than 1 sets the normal colour, and slot 0 is never used.
		colors[state == 1 ? 1 : 2] = color;
	}

	public final void setData(Object data)
	{
		text = (String) data;
		setSize(getWidth(), getHeight());
	}

	public final void setSize(int width, int height)
	{
		// Lines depend on the width, so they are rebuilt before the superclass stores the new
		// size.
		lines = ListView.wrap(text, width, font, typeface == 2 ? bitmapFont : null);
		super.setSize(width, height);
	}

	final int preferredHeight()
	{
		return lines.length * lineHeight();
	}

	private int lineHeight()
	{
		return typeface == 2 ? bitmapFont.getBaseline() : font.getHeight();
	}

	public final void paint(Graphics g)
	{
		int a = getAlignment();
		int y = getY();
		// Bit 2 centres the block: a 30-pixel cell with two 10-pixel lines starts 5 pixels down.
		// Bit 0x40 puts it at the bottom.
		if ((a & 2) != 0)
			y += (getHeight() - preferredHeight()) >> 1;
		else if ((a & 0x40) != 0)
			y += getHeight() - preferredHeight();
		int x = getX();
		int anchor = Graphics.TOP | Graphics.LEFT;
		if ((a & 1) != 0)
		{
			x += getWidth() >> 1;
			anchor = Graphics.TOP | Graphics.HCENTER;
		}
		else if ((a & 8) != 0)
		{
			x += getWidth();
			anchor = Graphics.TOP | Graphics.RIGHT;
		}
		g.setColor(colors[state == 1 ? 1 : 2]);
		for (int i = 0; i < lines.length; i++, y += lineHeight())
		{
			if (typeface == 2)
				bitmapFont.drawString(g, lines[i], x, y, anchor);
			else
			{
				g.setFont(font);
				g.drawString(lines[i], x, y, anchor);
			}
		}
	}

	public final String toString()
	{
		return text;
	}
}
