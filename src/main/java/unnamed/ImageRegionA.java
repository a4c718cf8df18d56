package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image resource of ImageCache; type 1 is drawn by ImageCache itself through image.
 */
public class ImageRegionA
{
	public final Image image;

	ImageRegionA(Image image)
	{
		this.image = image;
	}

	static Image read(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(path);
		}
	}

	public static ImageRegionA create(String path)
	{
		return new ImageRegionA(read(path));
	}

	public final int getWidth()
	{
		return image.getWidth();
	}

	public final int getHeight()
	{
		return image.getHeight();
	}
}
