package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image resource of ImageCache; type 1 is drawn by ImageCache itself through image.
 */
public class ImageRegion
{
	public final Image image;

	ImageRegion(Image image)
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

	public static ImageRegion create(String path)
	{
		return new ImageRegion(read(path));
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
