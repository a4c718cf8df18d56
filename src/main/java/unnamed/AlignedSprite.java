/*
 * Shows one sprite inside a layout cell that starts two pixels wider and taller than the sprite,
 * and places it by alignment bits. setAlignment turns the bits into pixel offsets, setSize and
 * setData recompute them after any resize, and paint draws the chosen frame at those offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

public final class AlignedSprite extends Cell
{
	private int state  = 0;
	private int alignment = 0;
	private Sprite sprite;
	
	private int offsetX;
	private int offsetY;
	private int frame;
	
	public AlignedSprite(int spriteId, int widthPercent)
	{
		super(widthPercent);
		this.sprite = Engine.createSprite(spriteId);
		// The sprite must be assigned first, because setSize calls setAlignment, which reads the
		// sprite's size.
		setSize(this.sprite.getWidth() + 2, this.sprite.getHeight() + 2);
	}
	
	public AlignedSprite(Sprite sprite, int widthPercent)
	{
		super(widthPercent);
		this.sprite = sprite;
		setSize(this.sprite.getWidth() + 2, this.sprite.getHeight() + 2);		
	}
	
	public final void paint(Graphics g)
	{		
		int clipX		= g.getClipX();
		int clipY		= g.getClipY();
		int clipWidth	= g.getClipWidth();
		int clipHeight	= g.getClipHeight();
		// Narrows the clip to the cell so an offset sprite cannot draw outside it; the saved clip
		// is put back after drawing.
		g.clipRect(getX(), getY(), getWidth(), getHeight());		

		sprite.setFrame(frame);
		sprite.setPosition(getX() + offsetX, getY() + offsetY);
	    sprite.paint(g);
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);	
	}

	public final void setAlignment(int alignment)
	{
		super.setAlignment(alignment);
		
		// Bit 1 centres and bit 8 right-aligns horizontally, with bit 1 taking precedence; bit 2
		// centres and 0x40 bottom-aligns vertically; with neither, a 1-pixel margin is kept. For a
		// 50-wide cell and a 32-wide sprite, centred gives 9, right gives 17, default gives 1.
		offsetX = 1;
		offsetY = 1;
		
		if( (getAlignment() & 1) != 0 ) {
			offsetX = (getWidth() - sprite.getWidth()) >> 1;
		} else if( (getAlignment() & 8) != 0 ) {
			offsetX = getWidth() - 1 - sprite.getWidth();
		}
		
		if( (getAlignment() & 2) != 0 ) {
			offsetY = (getHeight() - sprite.getHeight()) >> 1;
		} else if((getAlignment() & 0x40) != 0 ) {
			offsetY = getHeight() - 1 - sprite.getHeight();
		}
	}
	
	public final void setSize(int width, int height)
	{
		super.setSize(width, height);
		setAlignment(getAlignment());
	}
	
	public final void setFrame(int frame)
	{
		this.frame = frame;
	}
	
	public final void setMode(int mode)
	{
	}
	
	public final void setData(Object data)
	{
		sprite = (Sprite) data;
		setSize(sprite.getWidth() + 2, sprite.getHeight() + 2);
		updateLayout();
	}
	
	public final String toString()
	{
		return sprite.toString();
	}
};
