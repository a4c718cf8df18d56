/*
 * Two-state menu cell that draws one of two entries from MenuView.sprites. setState picks the
 * state. paint sets the shared sprite's position and frame for that state, then draws it inside
 * the cell's clip. getWidth and getHeight report the chosen sprite's size, so the cell's size
 * follows the state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ToggleItem extends Cell
{
	private int[] spriteIndexes;
	private int[] frameIndexes;
	
	private boolean selected = false;
	
	private String  label;
	
	public ToggleItem(int spriteOn, int frameOn, int spriteOff, int frameOff, int maxLength)
	{
		super(100);
		// Slot 0 is used while unselected and slot 1 while selected.
		spriteIndexes = new int[] { spriteOn, spriteOff };
		frameIndexes  = new int[] { frameOn, frameOff };
	}
	
	public final void setLabel(String label)
	{
		this.label = label;
	}
	
	public final void setFrames(int spriteOn, int frameOn, int spriteOff, int frameOff) 
	{
		spriteIndexes = new int[] { spriteOn, spriteOff };
		frameIndexes  = new int[] { frameOn, frameOff };
	}
	
	public final void setFrameIndexes(int[] indexes)
	{
		// The array is kept by reference and read at indexes 0 and 1, so it needs at least two
		// entries.
		frameIndexes = indexes;
	}
	
	public final void paint(Graphics g)
	{		
		int clipX		= g.getClipX();
		int clipY		= g.getClipY();
		int clipWidth	= g.getClipWidth();
		int clipHeight	= g.getClipHeight();
		g.clipRect(getX(), getY(), getWidth(), getHeight());		

		int spriteIndex = spriteIndexes[0];
		int frameIndex = 0;

		if( selected ) {
			spriteIndex = spriteIndexes[1];
			frameIndex = 1;
		} 
		
		// The sprite is shared, so its position and frame are set again on every paint.
		MenuView.sprites[spriteIndex].setPosition(getX(), getY());
		MenuView.sprites[spriteIndex].setFrame(frameIndexes[frameIndex]);
		MenuView.sprites[spriteIndex].paint(g);
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);	
	}
	
	public final void setState(int state)
	{
		// 1 selects, 2 and 3 deselect, and any other value leaves the state as it is.
		switch( state )
		{
		case 1:
			selected = true;
			break;
		case 2:
			selected = false;
			break;
		case 3:
			selected = false;
			break;		
		}
	}
	
	public final void setData(Object data)
	{
	}
	
	public final int getWidth()
	{
		int spriteIndex = selected ? spriteIndexes[1] : spriteIndexes[0];
		return MenuView.sprites[spriteIndex].getWidth();
	}
	
	public final int getHeight()
	{
		int spriteIndex = selected ? spriteIndexes[1] : spriteIndexes[0];
		return MenuView.sprites[spriteIndex].getHeight();
	}
	
	public final int getAlternateHeight()
	{
		int spriteIndex = spriteIndexes[1];
		return MenuView.sprites[spriteIndex].getHeight();
	}
	
	public final String toString()
	{
		return label;
	}	
};
