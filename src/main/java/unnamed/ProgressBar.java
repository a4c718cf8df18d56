/*
 * Draws a loading indicator as a line of text followed by zero to three animated dots, with a
 * framed bar below it. With kind 1 the bar fills to the progress percentage; otherwise it shows a
 * knob that moveKnob bounces between the ends. Position and size are offset by an anchor, and the
 * constructor grows the size to fit the text. start() launches a thread running run(), which
 * cycles the dot count about every 333 ms until setProgress writes a value of 100 or more.
 */
package unnamed;

import com.lannolor.agave.Engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ProgressBar implements Runnable
{
	// Mode values
	private static final int TEXT_BAR     = 1;
	private static final int IMAGE_BAR    = 2;

	private int mode;

	public int posX, posY;
	public int width;
	private int height;
	public int kind;

	private int knobWidth;
	private int knobX;
	private int direction;

	private int textColor = 0xFF000000;
	private int borderColor = 0xFF000000;
	private int fillColor = 0xFF17A9E7;

	public Font font;
	private BitmapFont textRenderer;
	private int typeface;

	private int offsetX, offsetY;
	private int anchor;

	private StringBuffer text;
	private int padding = 5;
	/**
	 * Marked volatile because setProgress writes it on the caller's thread while the run loop
	 * reads it on its own thread.
	 */
	private volatile int progress;

	private int dotCount;
	private long lastTick;
	private int textWidth;
	private int ellipsisWidth;
	private int dotWidth;
	private int lineHeight;

	public ProgressBar( int width, int height, int kind, String text, int typeface, Font font, BitmapFont renderer )
	{
		this.width = width;
		this.height = height;
		this.kind = kind;

		this.mode = TEXT_BAR;
		this.text = new StringBuffer( text );

		this.font = font;
		this.textRenderer = renderer;
		this.typeface = typeface;
		
		// 1 measures with the system font, anything else with the bitmap font
		if( typeface == 1 )
		{
			this.textWidth = this.font.stringWidth( this.text.toString() );
			this.ellipsisWidth = this.font.stringWidth( "..." );
			this.dotWidth = this.font.stringWidth( "." );
			this.lineHeight = this.font.getHeight(); 
		}
		else
		{
			this.textWidth = this.textRenderer.measure( this.text.toString() );
			this.ellipsisWidth = this.textRenderer.measure( "..." );
			this.dotWidth = this.textRenderer.measure( "." );
			this.lineHeight = this.textRenderer.getBaseline(); 
		}

		this.setAnchor( Graphics.VCENTER | Graphics.HCENTER );

		// The minimum size is text plus ellipsis plus two paddings wide, and two lines plus three
		// paddings high. For example, textWidth 60, ellipsisWidth 12 and padding 5 need width 82;
		// lineHeight 12 needs height 39.
		if( width < this.textWidth + this.ellipsisWidth + ( 2*this.padding ) || height < ( 3*this.padding ) + ( 2*this.lineHeight ) )
			this.setSize( Math.max( width, this.textWidth + this.ellipsisWidth + ( 2*this.padding ) ), Math.max( height, ( 3*this.padding ) + ( 2*this.lineHeight ) ) );
		
		// Taken from the width argument, so it does not follow any growth made just above.
		this.knobWidth = width / 6;

		this.direction = 1;
	}

	public final void start()
	{
		// Resetting progress before the thread starts keeps the run loop from exiting immediately
		// after an earlier run that reached 100.
		this.progress = 0;
		if( this.mode == TEXT_BAR )
			(new Thread(this)).start();
	}

	public final void centerKnob()
	{
		// Puts the knob's left edge padding pixels in from posX - width/2, the bar's left end when
		// anchored HCENTER, and sets it moving right.
		this.knobX = this.posX - (this.width/2) + this.padding + (this.knobWidth/2);
		this.direction = 1;
	}

	public final void setPadding( int padding )
	{
		this.padding = padding;
	}

	public final void resetColors( int border, int text, int fill )
	{
		this.borderColor = border;
		this.fillColor = fill;
		this.textColor = text;
	}

	public final void setSize( int width, int height )
	{
		this.width = width;
		this.height = height;
		// The anchor offsets depend on width and height, so they are recomputed here. setPosition
		// then places the knob again for the new width.
		this.setAnchor( this.anchor );
		this.setPosition( this.posX, this.posY );
	}
	
	public void setPosition( int x, int y )
	{
		this.posX = x;
		this.posY = y;
		this.knobX = this.posX - (this.width/2) + this.padding + (this.knobWidth/2);
	}

	public final void setAnchor( int anchor )
	{
		this.offsetX = 0;
		this.offsetY = 0;
		
		// HCENTER takes precedence over RIGHT, and VCENTER over BOTTOM. For example, width 100
		// centered gives offsetX -50, so posX is the middle of the bar.
		if( ( anchor & Graphics.HCENTER ) != 0)
			this.offsetX = -(this.width>>1);
		else if( ( anchor & Graphics.RIGHT ) != 0 )
			this.offsetX = -this.width;
		
		if ( ( anchor & Graphics.VCENTER ) != 0)
			this.offsetY = -(this.height>>1);
		else if ( ( anchor & Graphics.BOTTOM ) != 0 )
			this.offsetY = -this.height;

		this.anchor = anchor;
	}

	public final boolean setProgress( int progress, String stage )
	{
		this.progress = progress;
		// The stage text is not used, and the method always returns false.
		return false;
	}

	public void moveKnob()
	{
		// Each call moves the knob 6 pixels. When it crosses an edge set 3 pixels inside the
		// padding, it is clamped to that edge and reverses direction.
		int rightEdge = this.posX + (this.width/2) - this.padding - 3;
		int leftEdge = this.posX - (this.width/2) + this.padding + 3;
		
		this.knobX += (this.direction)*(6);

		if( this.direction > 0 )
		{
			if( (this.knobX + this.knobWidth/2) > rightEdge )
			{
				this.knobX = rightEdge - (this.knobWidth/2);
				this.direction = -this.direction;
			}
		}
		else if( (this.knobX - this.knobWidth/2) < leftEdge )
		{
			this.knobX = leftEdge + (this.knobWidth/2);
			this.direction = -this.direction;
		}
	}

	public void paint(Graphics g)
	{
		switch ( mode )
		{
			case TEXT_BAR:
				int x;
				g.setFont( this.font );
				g.setColor( this.textColor );
				// Centers the text together with room for three dots. The dots are then drawn
				// after the text, spaced dotWidth apart.
				x = (this.width - this.textWidth - this.ellipsisWidth)/2;
				this.drawText( g, text.toString(), this.posX + this.offsetX + x, this.posY + this.offsetY + this.padding, 0, this.typeface );

				// animated dots after the text
				x += this.textWidth;
				int i;
				for (i=0; i<this.dotCount; i++)
					this.drawText( g, ".", this.posX + this.offsetX + x + (i*this.dotWidth), this.posY + this.offsetY + this.padding, 0, this.typeface );

				// bar frame below the text
				int barWidth = this.width - (2*this.padding);
				int barHeight = this.lineHeight;
				// The bar starts below the text line, separated by one padding above the text and
				// one between text and bar.
				int barY = this.posY + this.offsetY + (2*this.padding) + this.lineHeight;

				g.setColor( this.borderColor );
				g.drawRect( this.posX + this.offsetX + this.padding, barY, barWidth, barHeight );

				if (this.kind == 1)
				{
					g.setColor( this.fillColor );
					// The fill is inset 2 pixels inside the frame. For example, barWidth 90 at
					// progress 50 fills (87*50)/100 = 43 pixels.
					g.fillRect( this.posX + this.offsetX + this.padding + 2, barY+2, ( (barWidth-3) * this.progress)/100, barHeight-3 );
				}
				else{
					g.setColor( this.fillColor );
					g.fillRect( this.knobX - this.knobWidth/2, barY + 2, this.knobWidth, barHeight - 3 );
				}

				break;

			case IMAGE_BAR:
				AnimatedSprite mImageProgress = null;
				x = (this.width - mImageProgress.getWidth())>>1;
				int y = (this.height - mImageProgress.getHeight())>>1;

				// draw the image
				mImageProgress.setPosition( this.posX + this.offsetX + x, this.posY + this.offsetY + y );
				mImageProgress.paint( g );

				g.setColor( this.borderColor );
				g.drawRect( this.posX + this.offsetX + x - 1, this.posY + this.offsetY + y - 1, mImageProgress.getWidth() + 1, mImageProgress.getHeight() + 1 );

				int progressWidth = ( this.progress * mImageProgress.getWidth() )/100;
				g.setColor( this.fillColor );
				g.fillRect( this.posX + this.offsetX + x + progressWidth, this.posY + this.offsetY + y, mImageProgress.getWidth() - progressWidth, mImageProgress.getHeight() );

				// draw the text
				this.drawText( g, text.toString(), mImageProgress.getX() + (mImageProgress.getWidth()>>1), mImageProgress.getY() + (mImageProgress.getHeight()>>1), Graphics.VCENTER | Graphics.HCENTER, 2);
				
				break;
		}
	}

	// typeface 2 draws with the bitmap font, 1 with the system font
	public final void drawText( Graphics g, String text, int x, int y, int justify, int typeface )
	{
		// Typefaces other than 1 and 2 draw nothing. The system-font path adds
		// Engine.getTextOffsetY to y.
		if( typeface == 2 )
			this.textRenderer.drawString( g, text, x, y, justify );
		else if( typeface == 1 )
		{
			g.setFont( this.font );
			g.drawString( text, x, y + Engine.getTextOffsetY(), justify );
		}
	}
	
	public void run()
	{
		// This loop spins without sleeping and ends only once progress reaches 100. lastTick
		// starts at 0, so the first pass advances the dots at once, and dotCount then cycles 1, 2,
		// 3, 0.
		while( progress < 100 )
		{
			if( System.currentTimeMillis() - lastTick > 333 )
			{
				dotCount ++;
				this.dotCount %= 4;
				lastTick = System.currentTimeMillis();
			}
		}
	}
}
