package unnamed;

import javax.microedition.lcdui.Graphics;

import com.lannolor.deathrace.Damageable;
import com.lannolor.deathrace.Projectile;
import com.lannolor.deathrace.RaceCanvas;

/**
 * A fixed obstacle. Levels 14 and 15 can be destroyed and then play a collapse animation. Every
 * other level keeps health 999, which onProjectile never lowers.
 */
public final class Building implements Placeable, Damageable
{
    private static final int DESTROYED = 1;
    private static final int COLLAPSING = 2;

    private final Point topLeft;
    private final Point bottomRight;
    private Point[] corners;
    private Point[] baseCorners;
    private Heading[] offsets;
    private Point[] bounds;
    private Heading extent;
    private Heading center;
    private final Heading velocity;
    private long time;
    private int level;
    private int state;
    private boolean alive;
    private int id;
    private int score;
    private int health;
    private AnimatedSprite sprite;
    private AnimatedSprite overlay;
    private BulletList projectiles;
    private Animation animation;
    private Pickup listener;
    private boolean active;

    static {
        Engine.init(1);
    }

    public Building(int topX, int topY, int level, int widthX, int widthY, int top,
                     int bottom, int index, AnimatedSprite sprite)
    {
        topLeft = new Point(topX, topY);
        bottomRight = new Point(topX + widthX, topY + widthY);
        this.level = level;
        this.id = index;
        this.sprite = sprite;

        this.sprite.setReference(sprite.getWidth() / 2, sprite.getHeight() / 2);
        this.sprite.setPosition(topX, topY);

        // setup collision box
        int w = top;
        // The top and bottom arguments serve as the collision box's width and height. The halves
        // use integer division, so a width of 5 gives offsets of -2 and 2.
        int h = bottom;
        Heading[] originOffsets = new Heading[4];
        originOffsets[0] = new Heading(-w / 2, -h / 2);
        originOffsets[1] = new Heading(-w / 2, h / 2);
        originOffsets[2] = new Heading(w / 2, h / 2);
        originOffsets[3] = new Heading(w / 2, -h / 2);

        originOffsets[0].normalize();
        originOffsets[1].normalize();
        originOffsets[2].normalize();
        originOffsets[3].normalize();
        offsets = originOffsets;

        extent = new Heading(top, bottom);
        baseCorners = new Point[4];
        // baseCorners must be built before the loop below rotates offsets by id. They hold the
        // unrotated box around topLeft.
        baseCorners[0] = topLeft.translate(offsets[0]);
        baseCorners[1] = topLeft.translate(offsets[1]);
        baseCorners[2] = topLeft.translate(offsets[2]);
        baseCorners[3] = topLeft.translate(offsets[3]);

        for(int i = 0; i < offsets.length; i++) {
            offsets[i] = offsets[i].rotate(this.id);
        }

        corners = new Point[4];
        // The rotated corners are placed around bottomRight, not topLeft.
        corners[0] = bottomRight.translate(offsets[0]);
        corners[1] = bottomRight.translate(offsets[1]);
        corners[2] = bottomRight.translate(offsets[2]);
        corners[3] = bottomRight.translate(offsets[3]);

        center = new Heading(corners[1], corners[0]);
        bounds = computeBounds();
        offsets[0].computeLength();
        time = offsets[0].getLength();
        state = 0;
        alive = true;

        velocity = new Heading();
        this.projectiles = new BulletList();

        // A health of 999 marks a building that projectiles cannot hurt.
        switch (level) {
        case 10:
            this.score = 45;
            this.health = 999;
            break;
        case 14:
        case 15:
            this.score = 45;
            this.health = 15;
            break;
        default:
            this.score = 5;
            this.health = 999;
            break;
        }

        // Only levels 14 and 15 get a collapse animation. destroy() and tick() touch the animation
        // only on those levels, because no other level can be destroyed.
        switch (level) {
        case 14:
        case 15: {
            AnimatedSprite animSprite = RaceCanvas.getSprite(81);
            this.animation = new Animation(animSprite, this.topLeft, 1, 3);
            break;
        }
        default:
            this.animation = null;
        }
    }

    public final void setOverlay(AnimatedSprite overlay, int n1, int n2) {
        // The sprite's reference point is its centre, so this is the sprite's top-left. n1 and n2
        // are offsets from there.
        int n3 = this.topLeft.getX() - this.sprite.getWidth() / 2;
        int n4 = this.topLeft.getY() - this.sprite.getHeight() / 2;

        int n5 = n3 + n1;
        int n6 = n4 + n2;
        this.overlay = overlay;
        this.overlay.place(n5, n6);
    }

    public final void setListener(Pickup pickup) {
        this.listener = pickup;
    }

    /**
     * Any id not listed throws BuildingTypeException instead of returning a default.
     */
    public static int typeFromId(byte animationId) throws BuildingTypeException {
        switch(animationId) {
        case 30:
            return 0;
        case 31:
            return 1;
        case 32:
            return 2;
        case 33:
            return 3;
        case 59:
            return 9;
        case 69:
            return 4;
        case 71:
            return 5;
        case 72:
            return 6;
        case 74:
            return 7;
        case 76:
            return 8;
        case 89:
            return 13;
        case 93:
            return 10;
        case 94:
            return 11;
        case 95:
            return 12;
        case 99:
            return 14;
        case 100:
            return 15;
        default:
            throw new BuildingTypeException("No building type for id="+animationId);
        }
    }

    public final int getKind() {
        return 1;
    }

    public final int getSubKind() {
        return 0;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getId() {
        return this.id;
    }

    public final long getLifetime() {
        return 9999999L;
    }

    public final long getTime() {
        return this.time;
    }

    public final Heading getSize() {
        return this.extent;
    }

    public final Point[] getCorners(boolean transformed) {
        return this.corners;
    }

    public final void setRotation(int degrees) {
    }

    public final Point getTopLeft() {
        return this.topLeft;
    }

    public final int getMaxHealth() {
        return 99999;
    }

    public final int getArmor() {
        return 0;
    }

    public final int getShield() {
        return 0;
    }

    public final void setOrigin(Point a) {
    }

    public final void setGroup(int group) {
    }

    public final void setSlot(int slot) {
    }

    public final void setDepth(int depth) {
    }

    public final void setLayer(int layer) {
    }

    /**
     * Only reached on levels 14 and 15, the only levels with an animation. A pickup is added only
     * when a listener is set.
     */
    private void destroy()
    {
        this.state = DESTROYED;
        this.alive = false;
        this.animation.finish();

        if((this.level == 14 || this.level == 15) && this.listener != null) {
            Hud.getInstance().addPickup(listener, 0);
        }
    }

    public final boolean isAlive() {
        return this.alive;
    }

    private boolean isDestroyed() {
        if(this.state == DESTROYED) {
            return true;
        }

        return false;
    }

    public final boolean isCollapsing() {
        if(state == COLLAPSING) {
            return true;
        }

        return false;
    }

    private Point[] computeBounds()
    {
        Point p1 = new Point(corners[0]);
        Point p2 = new Point(corners[0]);
        
        // p1 and p2 both start at corners[0], so no value can be both below p1 and above p2. This
        // makes else-if enough to track both the minimum and the maximum.
        for(int n2 = 0; n2 < corners.length; n2++) {
            Point corner = corners[n2];
            
            // corner x is less than point 1
            if(corner.x < p1.x) {
                p1.x = corner.x;                     
            }
            // else corner x is greater than point 2
            else if(corner.x > p2.x) {
                p2.x = corner.x;
            }
            
            if(corner.y < p1.y) {
                p1.y = corner.y;
            }
            else if(corner.y > p2.y) {
                p2.y = corner.y;
            }
        }
        
        return new Point[] { p1, p2 };
    }

    public final Point[] getBounds() {
        return this.bounds;
    }

    public final BulletList hitTest(Query query)
    {
        int x1 = this.topLeft.getX();
        int y1 = this.topLeft.getY();
        int w = this.sprite.getWidth();
        int h = this.sprite.getHeight();

        // The rectangle is centred on topLeft with the sprite's size. For example, x 100 with
        // width 5 spans 98 to 102.
        int left = x1 - w / 2;
        int top = y1 - h / 2;
        int right = x1 + w / 2;
        int bottom = y1 + h / 2;
        
        return query.findInRect(left, top, right, bottom, true);
    }

    public final int getRange() {
        int range;
        switch (this.level) {
        case 14:
        case 15:
            range = 0;
            break;
        default:
            range = 10;
        }
        return range;
    }

    /**
     * The damage amount is ignored. Levels 14 and 15 are destroyed at once and return true; other
     * levels return false.
     */
    public final boolean takeDamage(int damage, boolean immediate)
    {
        int n3 = 0;
        int c = this.level;
        switch (c) {
            case 14:
            case 15:
            {
                this.destroy();
                n3 = 1;
                break;
            }
        }
        
        return n3 != 0;
    }

    public final void setPrioritySource(Damageable damageable) {
    }

    public final void onProjectile(Projectile projectile, Point point)
    {
        // A destroyed building ignores projectiles, and their hit() is not called.
        if(!this.alive) {
            return;
        }
        
        // The projectile is kept here so tick() can update it and drawAll() can draw it until it
        // expires.
        this.projectiles.add(projectile);
        if(this.health != 999) {
            this.health -= projectile.getDamage();
            if(this.health <= 0) {
                this.destroy();
            }
        }

        projectile.hit(point);
    }

    public final void tick()
    {
        if(this.isDestroyed()) {
            this.animation.advance();
            if(!this.animation.isFinished()) {
                this.state = COLLAPSING;
            }
        }

        // tick projectiles
        for (int i = 0; i < this.projectiles.count; i++) {
            Projectile projectile = (Projectile)this.projectiles.get(i);
            projectile.update();
            if(projectile.isExpired()) {
                projectile.release();
                this.projectiles.remove(projectile);
                i--;
            }
        }
    }

    public final void activate()
    {
        this.active = true;
    }
    
    public final void drawOverlay(Graphics g) {
        if(!this.active) {
            return;
        }
        
        if(overlay != null) {
            overlay.paint(g);
        }
    }

    public final void drawBase(Graphics g)
    {
        if(!this.active) {
            return;
        }
            
        if(!this.isDestroyed()) {
            sprite.paint(g);
        }
    }

    public final void drawAll(Graphics g)
    {
        if(!this.active) {
            return;
        }
        
        // Clearing active means activate() is needed again before each frame. drawOverlay and
        // drawBase also check this flag, so they must run before drawAll.
        this.active = false;

        if(this.isDestroyed()) {
            this.animation.paint(g);
        }
    
        int count = this.projectiles.count;
        int i = 0;
        while(true) {
            if(i >= count) {
                break;
            }
            
            Projectile projectile = (Projectile)this.projectiles.get(i);
            projectile.paint(g);
            ++i;
        }
    }

    public final Heading getVelocity() {
        return this.velocity;
    }

    public final Heading getCenter() {
        return this.center;
    }
    
    public final int getScore() {
        return this.score;
    }
}
