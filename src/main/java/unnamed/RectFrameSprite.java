/*
 * Animates a sprite sheet whose frames are rectangles listed in a data file of ints, four per
 * frame: source x, y, width and height. The static loader must be set with setLoader before any
 * instance is built. The constructor reads the list, derives the frame count and an identity frame
 * order, and paint cuts the current frame's rectangle out of the sheet. nextFrame and setFrame
 * move the frame and refresh the inherited offset and bounds fields from the copied list.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RectFrameSprite extends AnimatedSprite
{

    private int frameBounds[];
    private int frameBoundsCopy[];
    private int frame;
    private static com.lannolor.agave.ResourceLoader loader;

    public RectFrameSprite(ImageCache sheet, String framePath)
    {
        super(sheet);
        try
        {
            frameBounds = loader.readInts(framePath);
            frameBoundsCopy = new int[frameBounds.length];
            System.arraycopy(frameBounds, 0, frameBoundsCopy, 0, frameBounds.length);
            // For example, 12 ints give 3 frames, and a leftover of fewer than 4 ints is ignored.
            frameCount = frameBounds.length / 4;
            frameSequence = new int[frameCount];
            for (int i = 0; i < frameCount; i++)
            {
                frameSequence[i] = i;
            }
            frame = 0;
        }
        catch (IOException io)
        {
            io.printStackTrace();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    public static void setLoader(com.lannolor.agave.ResourceLoader loader)
    {
        RectFrameSprite.loader = loader;
    }

    public final void paint(Graphics g)
    {
        if (g == null)
        {
            throw new NullPointerException();
        }
        if (visible)
        {
            sheet.drawRegion(g, frameBounds[frameSequence[frame] * 4], frameBounds[(frameSequence[frame] * 4) + 1],
                             frameBounds[(frameSequence[frame] * 4) + 2], frameBounds[(frameSequence[frame] * 4) + 3],
                             orientation, x, y, 20);
        }
    }

    public final void nextFrame()
    {
        // Wraps around, so with 3 frames frame 2 goes to 0.
        frame = (frame + 1) % frameSequence.length;
        resetOffsets();
    }

    public final void setFrame(int i)
    {
        if (i < 0 || i >= frameCount)
        {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("setFrame index out of bound ").append(i).toString());
        }
        else
        {
            frame = i;
            resetOffsets();
            return;
        }
    }

    private void resetOffsets()
    {
        // Frame n's entries start at index n << 2 (n * 4), so frame 2 reads indices 8 to 11. These
        // fields are set only by nextFrame and setFrame, not by the constructor.
        offsetX = frameBoundsCopy[frameSequence[frame] << 2];
        offsetY = frameBoundsCopy[(frameSequence[frame] << 2) + 1];
        boundsWidth = frameBoundsCopy[(frameSequence[frame] << 2) + 2];
        boundsHeight = frameBoundsCopy[(frameSequence[frame] << 2) + 3];
    }
}
