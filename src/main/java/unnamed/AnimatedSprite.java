/*
 * Cuts an image sheet into a grid of equal frames and draws the current one in one of eight
 * orientation codes. initFrames records each frame's top-left corner in row-major order along with
 * an identity frame sequence. setFrame and nextFrame move through that sequence, and paint maps
 * the sequence index to a frame and then to a sheet region. applyOrientation shifts x and y so the
 * reference point set by setReference stays in the same place on screen when the orientation
 * changes, and it swaps width and height for codes 4 to 7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Sprite    
{
	ImageCache sheet;

	int frameCount;
	
	private int[] frameXs;
	private int[] frameYs;
	private int frameWidth;
	private int frameHeight;

	int[] frameSequence;
	private int frameIndex;

	private int refX, refY;

	int offsetX, offsetY;
	int boundsWidth, boundsHeight;
	int orientation;

	
	public AnimatedSprite(ImageCache image)
	{
		super(image.getWidth(), image.getHeight());
		
		// Uses the whole image as a single frame.
		initFrames(image, image.getWidth(), image.getHeight(), false);
		
		resetOffsets();
		applyOrientation(0);
	}
	
	public AnimatedSprite (ImageCache image, int frameWidth, int frameHeight)
	{
		super(frameWidth, frameHeight);
		
		String errorString = "Sprite " + image.key + " (iw:" + image.getWidth() + ",ih:" + image.getHeight() + ", frameSize:"
			+ frameWidth + "," + frameHeight + ")";
		
		// The sheet must divide exactly into frames; a 64×32 image with 30-wide frames fails here.
		if ( frameWidth <= 0 || frameHeight <= 0 || image.getWidth() % frameWidth != 0 || image.getHeight() % frameHeight != 0 )
			throw new IllegalArgumentException(errorString);		

		initFrames(image, frameWidth, frameHeight, false);
		
		resetOffsets();
		applyOrientation(0);
	}
	
	public final void setReference(int refX, int refY)
	{
		this.refX = refX;
		this.refY = refY;
	}
	
	// Places the sprite so that its reference point lands on (x, y)
	public final void setRefPixelPosition(int x, int y)
	{
		// refX and refY are frame coordinates, so they are first mapped through the current
		// orientation.
		this.x = x - transformX(refX, refY, orientation);
		this.y = y - transformY(refX, refY, orientation);
	}
	
	public void setFrame ( int sequenceIndex )
	{
		if ( sequenceIndex < 0 || sequenceIndex >= frameSequence.length )
			throw new IndexOutOfBoundsException ( "setFrame frameSequence.length: " + frameSequence.length + ", sequenceIndex: "
												  + sequenceIndex + ", " + sheet.key );
		frameIndex = sequenceIndex;
	}
	
	public final int getFrameIndex()
	{
		return frameIndex;
	}
	
	public final int getFrameCount()
	{
		return frameCount;
	}
	
	public final int getSequenceLength ()
	{
		return frameSequence.length;
	}
	
	public void nextFrame()
	{
		// Wraps to the first entry: with four entries, index 3 goes to 0.
		frameIndex = (frameIndex + 1) % frameSequence.length;
	}

	
	public void paint ( Graphics g )
	{
		if ( g == null ) throw new NullPointerException();

		// Anchor 20 is Graphics.TOP | LEFT, so (x, y) is the top-left corner of the frame as
		// drawn.
		if( visible ) 
			sheet.drawRegion(g, frameXs[frameSequence[frameIndex]], 
					frameYs[frameSequence[frameIndex]], 
					frameWidth, frameHeight, 
					orientation, 
					x, y, 20);
	}
	
	
	public final void setOrientation(int orientation)
	{
		applyOrientation(orientation);
	}
	
	private void initFrames (ImageCache image, int frameWidth, int frameHeight, boolean processAlpha)
	{
		int sheetWidth = image.getWidth();
		int sheetHeight = image.getHeight();
		int cols = sheetWidth / frameWidth;
		int rows = sheetHeight / frameHeight;
		
		sheet = image;
		
		this.frameWidth  = frameWidth;
		this.frameHeight = frameHeight;
		
		// A 64×32 sheet with 32×16 frames gives 2 columns and 2 rows, with frame 1 at (32,0) and
		// frame 2 at (0,16).
		frameCount = cols * rows;
		frameXs = new int[frameCount];
		frameYs = new int[frameCount];
		
		frameIndex = 0;
		frameSequence = new int[frameCount];
		
		int frameNumber = 0;
		for( int y = 0; y < sheetHeight; y += frameHeight ) {
			for( int x = 0; x < sheetWidth; x += frameWidth) {
				frameXs[frameNumber] = x;
				frameYs[frameNumber] = y;
				frameSequence[frameNumber] = frameNumber;
				frameNumber++;
			}
		}
	}
	
	private void resetOffsets()
	{
		offsetX  = 0;
		offsetY  = 0;
		// Copies width and height as they stand before the constructors call applyOrientation(0).
		boundsWidth  = width;
		boundsHeight = height;
	}
	
	// Keeps the reference point in place and swaps the frame size for rotated orientations
	private void applyOrientation(int orientation)
	{
		// Moves the sprite by the reference point's position under the old orientation minus its
		// position under the new one. For 32×16 frames and reference (4,2), going from orientation
		// 0 to 2 maps x from 4 to 27, so x drops by 23.
		x += transformX(refX, refY, this.orientation) - transformX(refX, refY, orientation);
		y += transformY(refX, refY, this.orientation) - transformY(refX, refY, orientation);

		switch( orientation )
		{
		case 0:
		case 1:
			width = frameWidth;
			height = frameHeight;
			break;
		case 2:
		case 3:
			width = frameWidth;
			height = frameHeight;
			break;
		case 4:
		case 5:
			width = frameHeight;
			height = frameWidth;
			break;
		case 6:
			width = frameHeight;
			height = frameWidth;
			break;
		case 7:
			width = frameHeight;
			height = frameWidth;
			break;
		default:
			throw new IllegalArgumentException();
		}	
		this.orientation = orientation;
	}

	/**
	 * Returns where frame point (x, y) lands horizontally once the frame is drawn in the given
	 * orientation; codes 4 to 7 take this from the source y.
	 */
	private int transformX(int x, int y, int orientation)
	{
		switch( orientation )
		{
		case 0:
			return x;
		case 1:
			return x;
		case 2:
			return frameWidth - x - 1;
		case 3:
			return frameWidth - x - 1;
		case 4:
			return y;
		case 5:
			return frameHeight - y - 1;
		case 6:
			return y;
		case 7:
			return frameHeight - y - 1;
		default:
			throw new IllegalArgumentException();
		}	
	}
	
	private int transformY(int x, int y, int orientation)
	{
		switch( orientation )
		{
		case 0:
			return y;
		case 1:
			return frameHeight - y - 1;
		case 2:
			return y;
		case 3:
			return frameHeight - y - 1;
		case 4:
			return x;
		case 5:
			return x;
		case 6:
			return frameWidth - x - 1;
		case 7:
			return frameWidth - x - 1;
		default:
			throw new IllegalArgumentException();
		}	
	}
}
