/*
 * Loads an image through ImageRegion's read and draws any rectangle of it with a Sprite transform.
 * The region is anchored top-left at the destination point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ImageCache type 3: draws a region with a Sprite transform.
 */
public final class TransformedImageRegion extends ImageRegion
{
	private TransformedImageRegion(Image image)
	{
		super(image);
	}

	public static TransformedImageRegion create(String path)
	{
		return new TransformedImageRegion(read(path));
	}

	public final void draw(Graphics g, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int dstX, int dstY)
	{
		g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, dstX, dstY, Graphics.TOP | Graphics.LEFT);
	}
}
