/*
 * Plays a Sprite's frame sequence on a tick basis and draws it. A caller starts it with start(),
 * calls advance() once per tick to step frames and count loops, and calls paint, paintAt or
 * paintAtXY to draw the current frame. Every constructor centres the reference pixel and leaves
 * the animation stopped, and setFrame and start both go through reset(). toUtf8 is a separate
 * static helper that turns a String into UTF-8 bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frame animation over a Sprite. state 1 means playing and 2 means stopped; start()
 * starts playback. A loop count of -1 never stops, because loopTick counts up from 0.
 */
public class Animation
{
    /**
     * Ticks each frame stays on screen; advance() steps the frame once frameTick reaches this
     * value.
     */
    private int frameDuration;
    private int frameCount;
    private int loops;
    private int state;
    private Point position;
    private int frameTick;
    private int loopTick;
    private int currentFrame;
    private boolean visible;
    private boolean hidden;
    private Sprite sprite;
    /**
     * -1 wraps the sequence back to frame 0; any other value is the frame index that the sequence
     * wraps to.
     */
    private int loopStartFrame;
    /**
     * Set by show() and cleared by the next paint of an invisible animation, so each request
     * allows one draw.
     */
    private boolean showRequested;

    /**
     * Always 3 ticks per frame and endless looping. After the last frame it wraps to frame 1
     * rather than 0.
     */
    public Animation( Sprite sprite, int loopCount, int frameTime, int startFrame )
    {
        this.position = null;
        this.state = 2;
        this.sprite = sprite;
        // Centring the reference pixel makes setRefPixelPosition place the sprite's middle; a
        // 32x16 sprite gets the pixel (16,8).
        this.sprite.defineReferencePixel( this.sprite.getWidth() / 2, this.sprite.getHeight() / 2 );
        this.frameDuration = 3;
        this.frameCount = this.sprite.getFrameSequenceLength();
        this.loops = -1;
        this.loopStartFrame = 1;
        this.visible = true;
        this.reset();
    }

    /**
     * No position is stored, so this animation is placed by paintAt or paintAtXY rather than by
     * getBounds.
     */
    public Animation( Sprite sprite, int loopCount, int frameTime )
    {
        this.position = null;
        this.state = 2;
        this.sprite = sprite;
        this.sprite.defineReferencePixel( this.sprite.getWidth() / 2, this.sprite.getHeight() / 2 );
        this.frameDuration = frameTime;
        this.frameCount = this.sprite.getFrameSequenceLength();
        this.loops = loopCount;
        this.loopStartFrame = -1;
        this.visible = true;
        this.reset();
    }

    /**
     * With isVisible false, paint draws nothing until show() is called.
     */
    public Animation( Sprite sprite, int x, int y, int loopCount, int frameTime, boolean isVisible )
    {
        this.position = new Point( x, y, 1 );
        this.state = 2;
        this.sprite = sprite;
        this.sprite.defineReferencePixel( this.sprite.getWidth() / 2, this.sprite.getHeight() / 2);
        this.sprite.setRefPixelPosition( x, y );
        this.frameDuration = frameTime;
        this.frameCount = this.sprite.getFrameSequenceLength();
        this.loops = loopCount;
        this.loopStartFrame = -1;
        this.visible = isVisible;
        this.reset();
    }

    /**
     * The third argument is ignored and loops is fixed at 1, so the sequence plays once and stops
     * at its first wrap.
     */
    public Animation( Sprite sprite, Point pos, int unused, int frameTime )
    {
        this.position = pos;
        this.state = 2;
        this.sprite = sprite;
        this.sprite.defineReferencePixel( this.sprite.getWidth() / 2, this.sprite.getHeight() / 2 );
        this.sprite.setRefPixelPosition( pos.getX(), pos.getY() );
        this.frameDuration = frameTime;
        this.frameCount = this.sprite.getFrameSequenceLength();
        this.loops = 1;
        this.loopStartFrame = -1;
        this.visible = true;
        this.reset();
    }

    private void reset()
    {
        this.loopTick = 0;
        // Starts at -1, so the first frame lasts one tick longer. With a duration of 3, the first
        // step comes on the 4th advance and later steps every 3rd.
        this.frameTick = -1;
        this.currentFrame = 0;
        this.hidden = false;
    }

    public final boolean isPlaying()
    {
        return this.state == 1;
    }

    public final int getCurrentFrame()
    {
        return this.currentFrame;
    }

    public final void start()
    {
        this.reset();
        this.state = 1;
    }

    public final void show()
    {
        this.showRequested = true;
    }

    /**
     * Resetting the counters gives the chosen frame the longer first interval; the playing state
     * is left unchanged.
     */
    public final void setFrame( int frame )
    {
        this.reset();
        this.currentFrame = frame;
        this.sprite.setFrame( this.currentFrame );
    }

	/**
	 * Needs a constructor that stored a position. Halving the width drops odd pixels: width 15 at
	 * x 100 gives 93 to 107.
	 */
	public final Point[] getBounds()
	{
		int posX = this.position.getX();
		int posY = this.position.getY();
		int topLeftX = posX - this.sprite.getWidth()/2;
		int topLeftY = posY - this.sprite.getHeight()/2;
		int bottomRightX = posX + this.sprite.getWidth()/2;
		int bottomRightY = posY + this.sprite.getHeight()/2;
		Point topLeft = new Point(topLeftX, topLeftY);
		Point bottomRight = new Point(bottomRightX, bottomRightY);

		return new Point[] {topLeft, bottomRight};
	}
	
	/**
	 * Does nothing unless playing.
	 */
	public final void advance()
	{
		if (!this.isPlaying())
		{
			return;
		}
		
		++this.frameTick;
		
		// With a duration of 3, frameTick runs 0, 1, 2 and the frame steps when it reaches 3.
		if(this.frameTick >= this.frameDuration)
		{
			this.frameTick = 0;
			
			if(this.loopStartFrame == -1)
			{
				++this.currentFrame;
				if(this.currentFrame == this.frameCount)
				{
					this.currentFrame = 0;
				}
			}
			else
			{
				// With loopStartFrame 1 and four frames the order is 0, 1, 2, 3, 1, 2, 3, and
				// frame 0 never comes back.
				++this.currentFrame;
				if(this.currentFrame == this.frameCount)
				{
					this.currentFrame = this.loopStartFrame;
				}
			}
			
			this.sprite.setFrame(this.currentFrame);
			
			// One loop is counted each time the sequence wraps. With loops 1, playback stops at
			// the first wrap.
			if(this.currentFrame == 0 || ((this.loopStartFrame != -1) && (this.currentFrame == this.loopStartFrame)))
			{
				++this.loopTick;
				if(this.loopTick == this.loops)
				{
					// Stopping leaves currentFrame on the wrap frame, so later paints keep showing
					// that frame.
					this.state = 2;
				}
			}
			
		}
		
	}
	
	
	
	public final void paint(Graphics g)
	{
		// An invisible animation draws only once for each show() call.
		if (!this.visible)
		{
			if (!this.showRequested)
			{
				return;
			}
			this.showRequested = false;
		}
		
		if (!this.hidden)
		{
			this.sprite.paint(g);
		}
	}
	
	public final void paintAt(Graphics g, Point pos)
	{
		this.paintAtXY(g, pos.getX(), pos.getY()); 
	}
	
	/**
	 * The reference position set here persists, so a later paint() draws at this spot too.
	 */
	public final void paintAtXY(Graphics g, int xPos, int yPos)
	{
		if (!this.visible)
		{
			if (!this.showRequested)
			{
				return;
			}
			this.showRequested = false;
		}
		
		if (!this.hidden)
		{
			this.sprite.setRefPixelPosition(xPos, yPos);
			this.sprite.paint(g);
		}
	}
	
	public Animation() {}

    /**
     * Each UTF-16 unit is encoded on its own into 1 to 3 bytes, so a surrogate pair becomes two
     * 3-byte sequences. 'é' (U+00E9) gives C3 A9, and '€' (U+20AC) gives E2 82 AC.
     */
    public static byte[] toUtf8(String text)
    {
        ByteArrayOutputStream utf8 = new ByteArrayOutputStream();

        try
        {
            int size = text.length();
            int charIndex = 0;

            for (; charIndex < size; ++charIndex)
            {
                char c = 0;

                // A Java char already lies within 0 to 0xFFFF, so the mask leaves its value
                // unchanged.
                if ((c = (char) (0 | text.charAt(charIndex) & 0xFFFF)) >= 0
                    && c < 128)
                {
                    utf8.write((byte) c);
                }
                else if (c > 127 && c < 2048)
                {
                    // For U+00E9, 0xE9 >>> 6 is 3, giving 0xC3, and 0xE9 & 0x3F is 0x29, giving
                    // 0xA9.
                    byte highByte = (byte) (0xC0 | c >>> 6 & 0x1F);
                    byte lowByte = (byte) (0x80 | c & 0x3F);
                    utf8.write(highByte);
                    utf8.write(lowByte);
                }
                else if (c > 2047 && c < 65536)
                {
                    // For U+20AC, >>> 12 gives 2 (0xE2), >>> 6 then & 0x3F gives 2 (0x82), and &
                    // 0x3F gives 0x2C (0xAC).
                    byte msb = (byte) (0xE0 | c >>> 12 & 0xF);
                    byte midByte = (byte) (0x80 | c >>> 6 & 0x3F);
                    byte lsb = (byte) (0x80 | c & 0x3F);
                    utf8.write(msb);
                    utf8.write(midByte);
                    utf8.write(lsb);
                }
                else if (c > 65535 && c < 1048575)
                {
                    byte msb = (byte) (0xF0 | c >>> 18 & 0x7);
                    byte highMid = (byte) (0x80 | c >>> 12 & 0x3F);
                    byte lowMid = (byte) (0x80 | c >>> 6 & 0x3F);
                    byte lsb = (byte) (0x80 | c & 0x3F);
                    utf8.write(msb);
                    utf8.write(highMid);
                    utf8.write(lowMid);
                    utf8.write(lsb);
                }
            }

            utf8.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // An empty string skips the loop and returns an empty array.
        return utf8.toByteArray();
    }
}
