/*
 * Keeps one shared entry per image path and draws sub-regions of it with off-screen culling. load,
 * and get which only calls it, returns the cached entry whose key equals the path. On a miss it
 * builds one with the region class chosen by Main.getImageType() and records the image's width and
 * height. evict drops an entry, so the next load rebuilds it. drawRegion checks the destination
 * against the translated screen size from Engine, then hands off to whichever region field matches
 * the same image type.
 */
package unnamed;

import com.lannolor.agave.Engine;
import com.lannolor.agave.Main;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ImageCache {
    /**
     * Shared by every caller and searched linearly by find, so a lookup takes longer as more paths
     * are cached.
     */
    private static Vector cache = new Vector();

    private int height;
    private int width;
    private TransformedImageRegion transformedRegion;
    /**
     * Only the field that matches the image type at load time is set. drawRegion reads the field
     * for the current type, so the type has to stay the same while entries are cached.
     */
    private ImageRegion region;
    private PlainImageRegion plainRegion;
    public String key;

    private ImageCache(String key, int width, int height, PlainImageRegion plainRegion)
    {
        this.key = key;
        this.width = width;
        this.height = height;
        this.plainRegion = plainRegion;
    }

    private ImageCache(String key, int width, int height, ImageRegion region)
    {
        this.key = key;
        this.width = width;
        this.height = height;
        this.region = region;
    }

    private ImageCache(String key, int width, int height, TransformedImageRegion transformedRegion)
    {
        this.key = key;
        this.width = width;
        this.height = height;
        this.transformedRegion = transformedRegion;
    }

    public static boolean evict(String resourcePath)
    {
        // Returns whether the entry located by find was removed from the shared vector.
        return cache.removeElement(find(resourcePath));
    }

    /**
     * Matching uses compareTo equal to 0, which is exact, case-sensitive string equality.
     */
    private static ImageCache find(String path)
    {
        Enumeration e = cache.elements();
        synchronized (cache)
        {
            ImageCache entry;
            do
            {
                if (!e.hasMoreElements())
                {
                    return null;
                }
                entry = (ImageCache)e.nextElement();
            } while (entry.key.compareTo(path) != 0);

            return entry;
        }
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getWidth()
    {
        return width;
    }

    public static ImageCache get(String path)
    {
        return load(path);
    }

    public static ImageCache load(String path)
    {
        ImageCache entry = find(path);
        if (entry == null)
        {
            switch (Main.getImageType())
            {
            case 1: // '\001'
            {
                // The size is read from one instance, and a second create call supplies the region
                // stored in the entry.
                ImageRegion image = ImageRegion.create(path);
                int width = image.getWidth();
                int height = image.getHeight();
                entry = new ImageCache(path, width, height, ImageRegion.create(path));
                break;
            }
            case 2: // '\002'
            {
                PlainImageRegion image = PlainImageRegion.create(path);
                int width = image.getWidth();
                int height = image.getHeight();
                entry = new ImageCache(path, width, height, PlainImageRegion.create(path));
                break;
            }
            case 3: // '\003'
            {
                TransformedImageRegion image = TransformedImageRegion.create(path);
                int width = image.getWidth();
                int height = image.getHeight();
                entry = new ImageCache(path, width, height, TransformedImageRegion.create(path));
                break;
            }
            }
            cache.addElement(entry);
        }
        return entry;
    }

    public final void drawRegion(Graphics g, int srcX, int srcY, int srcWidth, int srcHeight,
            int transform, int dstX, int dstY, int anchor)
    {
        // Negated translations give the visible area's top-left in drawing coordinates. With
        // translateX -100, x 100 is the left edge, so a region at dstX 50 with srcWidth 40 ends at
        // 90 and is skipped. The right edge is Engine.width - translateX.
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        if (dstX + srcWidth < -translateX)
        {
            return;
        }
        if (dstY + srcHeight < -translateY)
        {
            return;
        }
        if (dstY > Engine.height - translateY)
        {
            return;
        }
        if (dstX > Engine.width - translateX)
        {
            return;
        }
        // Type 1 always draws with anchor 20 (TOP | LEFT); type 2 takes no transform.
        switch (Main.getImageType())
        {
        case 1: // '\001'
            g.drawRegion(region.image, srcX, srcY, srcWidth, srcHeight,
                    transform, dstX, dstY, 20);
            break;

        case 2: // '\002'
            plainRegion.draw(g, srcX, srcY, srcWidth, srcHeight, dstX, dstY);
            break;

        case 3: // '\003'
            transformedRegion.draw(g, srcX, srcY, srcWidth, srcHeight,
                    transform, dstX, dstY);
            break;
        }
    }
}
