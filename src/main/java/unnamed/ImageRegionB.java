package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ImageCache type 2: draws a region without transform.
 */
public final class ImageRegionB extends ImageRegionA
{
	private ImageRegionB(Image image)
	{
		super(image);
	}

	public static ImageRegionB create(String path)
	{
		return new ImageRegionB(read(path));
	}

	public final void draw(Graphics g, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY)
	{
		g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, 0, dstX, dstY, Graphics.TOP | Graphics.LEFT);
	}
}
