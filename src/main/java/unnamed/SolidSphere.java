/*
 * Acts as a fixed obstacle in the game scene that takes hits, holds the projectiles that strike it
 * and, for one type, explodes. The constructor centres the body sprite on the given point, derives
 * a bounding box from the sprite size, and sets delay, hit points and an optional explosion
 * animation from the type. typeFromId maps byte codes to these types. applyHit and triggerDestroy
 * may start the explosion, and update advances it and the held projectiles. show, draw, drawBody
 * and render paint one frame, with render clearing the visibility flag that show sets.
 */
package unnamed;

import com.lannolor.deathrace.Car;
import com.lannolor.deathrace.Damageable;
import com.lannolor.deathrace.Projectile;
import com.lannolor.deathrace.GameEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SolidSphere
    implements Updatable, Damageable
{

    private int state; // 0 = idle, 1 = exploding, 2 = dead
    private boolean active;
    private final int typeId;
    private final int points;
    private final Point position;
    /**
     * Built from the w and h arguments as passed, unlike the bounding box, which uses the sprite's
     * own size.
     */
    private final Point corner;
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Two corners, top-left then bottom-right, fixed at construction.
     */
    private Point bounds[];
    private final Sprite sprite;
    private Sprite overlay;
    private Animation effect;
    private int delay;
    /**
     * 999 marks a sphere that applyHit never damages; only type 13 starts with a finite count.
     */
    private int hits;
    private Vector2 tempVector;
    /**
     * Projectiles that have hit this sphere, kept so that update and render can run them until
     * they report done.
     */
    private ObjectList bullets;
    /**
     * Set by show and cleared by render, so each frame needs a show call, and render has to come
     * after draw and drawBody.
     */
    private boolean visible;

    static
    {
        unnamed.Bootstrap.init(3);
    }

    public SolidSphere(int x, int y, int type, int w, int h, int points, Sprite bodySprite)
    {
        position = new Point(x, y);
        corner = new Point(x + w, y + h);
        typeId = type;
        this.points = points;
        sprite = bodySprite;
        sprite.defineReferencePixel(sprite.getWidth() / 2,
                            sprite.getHeight() / 2);
        sprite.setRefPixelPosition(x, y);
        w = sprite.getWidth();
        h = sprite.getHeight();
        // The box is centred on (x, y) using integer halves: x 100 with a 40-pixel-wide sprite
        // gives left 60 and right 140.
        left = x - w / 2;
        top = y - h / 2;
        right = x + w / 2;
        bottom = y + h / 2;
        bounds = new Point[2];
        bounds[0] = new Point(left, top);
        bounds[1] = new Point(right, bottom);
        state = 0;
        active = true;
        tempVector = new Vector2();
        bullets = new ObjectList();
        switch (type)
        {
            case 12: // '\f'
                delay = 45;
                hits = 999;
                break;

            case 13: // '\r'
                delay = 15;
                hits = 15;
                break;

            default:
                delay = 15;
                hits = 999;
                break;
        }
        // Only type 13 gets an effect, and only type 13 can reach explode, through triggerDestroy
        // or through applyHit with its finite hits, so effect is set whenever explode runs.
        switch (type)
        {
            case 13: // '\r'
            {
                Sprite effectSprite = GameEngine.loadSprite(63);
                effect = new Animation(effectSprite, position, 1, 2);
                break;
            }

            default:
            {
                effect = null;
                break;
            }
        }
    }

    public final void setOverlay(Sprite overlaySprite, int offsetX, int offsetY)
    {
        // The overlay is placed relative to the sprite's top-left corner: position (100, 80), a 40
        // by 20 sprite and offset (5, -3) put it at (85, 67).
        int x = position.getX() - sprite.getWidth() / 2;
        int y = position.getY() - sprite.getHeight() / 2;
        x += offsetX;
        y += offsetY;
        overlay = overlaySprite;
        overlay.setPosition(x, y);
    }

    public static int typeFromId(byte id) throws BuildingException
    {
        switch (id)
        {
        default:
            break;

        case 36: // '$'
            return 0;

        case 37: // '%'
            return 1;

        case 63: // '?'
            return 5;

        case 64: // '@'
            return 6;

        case 65: // 'A'
            return 7;

        case 87: // 'W'
            return 8;

        case 88: // 'X'
            return 9;

        case 90: // 'Z'
            return 10;

        case 97: // 'a'
            return 11;

        case 34: // '"'
            return 12;

        case 98: // 'b'
            return 13;

        case 101: // 'e'
            return 14;
        }
        // Any id not in the switch falls out of it to this exception.
        throw new BuildingException((new StringBuffer()).append("No SolidSphere type for id=").append(id).toString());
    }

    public final int getPriority()
    {
        return 4;
    }

    public final int getKind()
    {
        return 1;
    }

    public final int getTypeId()
    {
        return typeId;
    }

    public final int getPoints()
    {
        return points;
    }

    public final Point getCorner()
    {
        return corner;
    }

    public final Point getPosition()
    {
        return position;
    }

    public final int getMaxDistance()
    {
        // 0x1869f is 99999.
        return 0x1869f;
    }

    public final int getOffsetX()
    {
        return 0;
    }

    public final int getOffsetY()
    {
        return 0;
    }

    public final Vector2 getVector()
    {
        return tempVector;
    }

    public final int getDelay()
    {
        return delay;
    }

    public final void moveTo(Point point)
    {
    }

    public final void onTimer(int i)
    {
    }

    public final void onShot(int i)
    {
    }

    public final void onLoad(int i)
    {
    }

    public final int getMaxHits()
    {
        return 10;
    }

    public final boolean triggerDestroy(int damage, boolean force)
    {
        // Other types ignore both arguments and report false.
        if (typeId == 13)
        {
            explode();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * For type 13 the damageable must be a Car or the cast throws; it then has its velocity
     * halved.
     */
    public final void attach(Damageable damageable)
    {
        if (typeId == 13)
        {
            // The forced 15-point destroy call comes before the cast, so it runs even when the
            // cast then fails.
            damageable.triggerDestroy(15, true);
            Car car = (Car)damageable;
            car.setVelocityX(car.getVelocityX() / 2);
            car.setVelocityY(car.getVelocityY() / 2);
        }
    }

    public final void applyHit(Projectile projectile, Point point)
    {
        // Once update has cleared active, hits are ignored, and the projectile is neither kept nor
        // told of the impact.
        if (!active)
        {
            return;
        }
        bullets.add(projectile);
        if (hits != 999)
        {
            // For example, 15 hits taking 10-damage shots: the first leaves 5, the second leaves
            // -5 and explodes.
            hits -= projectile.getDamage();
            if (hits <= 0)
            {
                explode();
            }
        }
        projectile.impact(point);
    }

    private void explode()
    {
        state = 1;
        effect.start();
    }

    public final boolean isActive()
    {
        return active;
    }

    private boolean isExploding()
    {
        return state == 1;
    }

    public final boolean isDead()
    {
        return state == 2;
    }

    public final Point[] getBounds()
    {
        return bounds;
    }

    public final ObjectList queryRegion(Scene scene)
    {
        int x = position.getX();
        int y = position.getY();
        int w = sprite.getWidth();
        int h = sprite.getHeight();
        return scene.query(x - w / 2, y - h / 2, x + w / 2, y + h / 2, true);
    }

    public final void update()
    {
        // active is cleared on the first update after explode, and state becomes 2 once the
        // animation stops playing.
        if (isExploding())
        {
            effect.advance();
            active = false;
            if (!effect.isPlaying())
            {
                state = 2;
            }
        }
        for (int i = 0; i < bullets.size; i++)
        {
            Projectile projectile = (Projectile)bullets.get(i);
            projectile.update();
            if (projectile.isDone())
            {
                projectile.release();
                bullets.remove(projectile);
                // Removal shifts later items down, so i steps back to visit the one now at this
                // index.
                i--;
            }
        }

    }

    public final void show()
    {
        visible = true;
    }

    public final void draw(Graphics g)
    {
        if (!visible)
        {
            return;
        }
        if (overlay != null)
        {
            overlay.paint(g);
        }
    }

    public final void drawBody(Graphics g)
    {
        if (!visible)
        {
            return;
        }
        // The body stops being drawn from the first update of an explosion onward.
        if (active)
        {
            sprite.paint(g);
        }
    }

    public final void render(Graphics g)
    {
        if (!visible)
        {
            return;
        }
        visible = false;
        // The explosion and the projectiles are painted here, apart from the overlay in draw and
        // the body in drawBody.
        if (isExploding())
        {
            effect.paint(g);
        }
        for (int i = 0; i < bullets.size; i++)
        {
            Projectile projectile = (Projectile)bullets.get(i);
            projectile.paint(g);
        }

    }
}
