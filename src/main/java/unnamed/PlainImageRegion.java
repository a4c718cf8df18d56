/*
 * Copies a source rectangle of the loaded image to a destination point, with no rotation or
 * mirroring.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ImageCache type 2: draws a region without transform.
 */
public final class PlainImageRegion extends ImageRegion
{
	private PlainImageRegion(Image image)
	{
		super(image);
	}

	public static PlainImageRegion create(String path)
	{
		return new PlainImageRegion(read(path));
	}

	public final void draw(Graphics g, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY)
	{
		// Transform 0 keeps the region's orientation, and the anchor puts its top-left corner at
		// dstX, dstY.
		g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, 0, dstX, dstY, Graphics.TOP | Graphics.LEFT);
	}
}
