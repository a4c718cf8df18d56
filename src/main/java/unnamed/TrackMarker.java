/*
 * Draws an animated marker of arrow sprites across a track segment given by a direction vector and
 * a centre point, and tells where points lie relative to it. The constructor and setVector sort
 * the vector's angle into one of four directions used by isAhead, and measure gives a point's
 * distance along the vector. updateFrame has to be called regularly. When idle it cycles how many
 * arrow copies draw shows, and after setAnimating(true) it blinks the marker until isFinished. The
 * pickup and length are stored for callers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TrackMarker {
    /**
     * startOffset and stepSize scale with sprite width against a 21-pixel base: width 21 gives 60
     * and 15, and width 14 gives 40 and 10.
     */
    private final int startOffset;
    private final int stepSize;

    /**
     * A value from 0 to 3 set by computeDirection and read only by isAhead.
     */
    private int direction;
    private Vector2 vector;
    private Point center;
    private int length;
    private boolean animating;
    private boolean visible;
    private Sprite sprite;
    private byte flipCount;
    private int copyCount;
    /**
     * Starts at 0, so the first idle updateFrame steps at once.
     */
    private long lastStepTime;
    private long startTime;
    private Pickup pickup = null;
    private Vector2 tempVector;
    private Point tempPoint;

    public TrackMarker(Vector2 vector, Point center, int halfLength, Sprite sprite)
    {
        this.vector = vector;
        this.center = center;
        length = halfLength;
        this.sprite = sprite;
        visible = true;
        tempVector = new Vector2();
        tempPoint = new Point();

        computeDirection();
        startOffset = (60 * sprite.getWidth()) / 21;
        stepSize = (15 * sprite.getWidth()) / 21;
    }

    public final void release()
    {
        // draw reads the sprite, so it must not be called after release.
        sprite = null;
        pickup = null;
    }

    public final void setAnimating(boolean flag)
    {
        animating = flag;

        if (flag)
        {
            flipCount = 0;
            // All three copies per side show while blinking, since updateFrame leaves copyCount
            // alone in that mode.
            copyCount = 3;
            startTime = System.currentTimeMillis();
        }
        else
        {
            // Stopping mid-blink makes the marker visible again.
            visible = true;
        }
    }

    public final long measure(Point from)
    {
        // Moving the centre against the part of the offset that lies along the vector's normal
        // leaves a remaining offset, from the point to tempPoint, that runs along the vector; its
        // length is the distance along the track.
        tempVector.set(from, center);
        tempVector = vector.getNormal().project(tempVector);
        tempVector.multiply(-1L);
        tempPoint.set(center.getX() + tempVector.getX(),
                center.getY() + tempVector.getY());
        tempVector.set(from, tempPoint);

        long distance = tempVector.getLength();

        // negative when the point is off-axis or past the vector's length
        if (unnamed.Bootstrap.angleDelta(tempVector.angle() - vector.angle()) > 20 ||
                distance > vector.getLength())
            distance = -distance;

        return distance;
    }

    public final void draw(Graphics g)
    {
        if (visible)
        {
            // Frame 1 while blinking, frame 0 otherwise.
            if (animating)
                sprite.setFrame(1);
            else
                sprite.setFrame(0);

            int posX;
            int posY;
            if (isHorizontal())
            {
                // Horizontal layout: the first row starts startOffset left of centre and steps
                // right. The second row uses transform 2 (TRANS_MIRROR), with its right edge
                // startOffset right of centre, and steps left. With centre x 100 and width 21,
                // copies sit at 40, 55, 70 and mirrored at 139, 124, 109.
                posX = center.getX() - startOffset;
                posY = center.getY() - (sprite.getHeight() >> 1);

                sprite.setTransform(0);

                for (int i = 0; i < copyCount; i++)
                {
                    sprite.setPosition(posX, posY);
                    sprite.paint(g);
                    posX += stepSize;
                }

                sprite.setTransform(2);
                posX = center.getX() + startOffset - sprite.getWidth();

                for (int i = 0; i < copyCount; i++)
                {
                    sprite.setPosition(posX, posY);
                    sprite.paint(g);
                    posX -= stepSize;
                }
            }
            else
            {
                posX = center.getX() - (sprite.getWidth() >> 1);
                posY = center.getY() - startOffset;

                // The vertical layout uses transforms 5 and 6 (TRANS_ROT90 and TRANS_ROT270) with
                // the same spacing along y.
                sprite.setTransform(5);

                for (int i = 0; i < copyCount; i++)
                {
                    sprite.setPosition(posX, posY);
                    sprite.paint(g);
                    posY += stepSize;
                }

                sprite.setTransform(6);
                posY = center.getY() + startOffset - sprite.getHeight();

                for (int i = 0; i < copyCount; i++)
                {
                    sprite.setPosition(posX, posY);
                    sprite.paint(g);
                    posY -= stepSize;
                }
            }
        }
    }

    public final Vector2 getVector()
    {
        return vector;
    }

    public final Point getCenter()
    {
        return center;
    }

    public final Pickup getPickup()
    {
        return pickup;
    }

    public final int getLength()
    {
        return length;
    }

    public final boolean isFinished()
    {
        // While animating, flipCount grows once per visibility flip, so 6 flips mean three full
        // blinks.
        return flipCount >= 6;
    }

    public final boolean isAhead(Point point)
    {
        boolean ahead = false;
        // Values follow computeDirection: 0 comes from near 180 degrees, 1 from near 0, 2 from
        // near 90, and 3 from anything else.
        switch (direction)
        {
        case 0: // '\0'
            ahead = point.x > center.x;
            break;

        case 1: // '\001'
            ahead = point.x < center.x;
            break;

        case 2: // '\002'
            ahead = point.y > center.y;
            break;

        case 3: // '\003'
            ahead = point.y < center.y;
            break;
        }

        return ahead;
    }

    public final boolean isHorizontal()
    {
        int angle = vector.angle();
        // The tolerance here is 20, wider than the 10 in computeDirection; angle - 180 - 90 is
        // angle - 270.
        return unnamed.Bootstrap.angleDelta(angle - 90) < 20 || unnamed.Bootstrap.angleDelta(angle - 180 - 90) < 20;
    }

    public final void setPickup(Pickup pickup)
    {
        this.pickup = pickup;
    }

    public final void setLength(int newLength)
    {
        length = newLength;
    }

    public final void setVector(Vector2 newVector)
    {
        vector = newVector;
        // direction depends on the vector, so it is recomputed here.
        computeDirection();
    }

    /**
     * When idle, copyCount grows by one every 100 ms or more and wraps from 4 to 0, so draw shows
     * 0 to 3 copies per side in a cycle.
     */
    public final void updateFrame()
    {
        long time = System.currentTimeMillis();
        if (!animating)
        {
            if (time - lastStepTime > 100L)
            {
                copyCount++;
                lastStepTime = time;
            }
            if (copyCount > 3)
            {
                copyCount = 0;
                return;
            }
        }
        else
        {
            boolean shown;
            // Visibility follows 200 ms windows from startTime: 450 ms elapsed is window 2, even,
            // so shown; 650 ms is window 3, so hidden.
            if (((time - startTime) / 200L) % 2L == 0L)
                shown = true;
            else
                shown = false;
            // Only changes are counted, so repeated calls within one window don't bring isFinished
            // closer.
            if (shown != visible)
            {
                visible = shown;
                flipCount++;
            }
        }
    }

    public final String toString()
    {
        return (new StringBuffer()).append("center=").append(center).append(" vector=").append(vector).append(" angle=").append(vector.angle()).toString();
    }

    private void computeDirection()
    {
        int angle = vector.angle();
        // Checked in the order 0, 90, 180 with tolerance 10; anything else, including angles near
        // 270 or between the bands, becomes 3.
        if (unnamed.Bootstrap.angleDelta(angle) < 10)
        {
            direction = 1;
            return;
        }
        if (unnamed.Bootstrap.angleDelta(angle - 90) < 10)
        {
            direction = 2;
            return;
        }
        if (unnamed.Bootstrap.angleDelta(angle - 180) < 10)
        {
            direction = 0;
            return;
        } else
        {
            direction = 3;
            return;
        }
    }
}
