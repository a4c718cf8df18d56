/*
 * Holds one map building: its sprite, a rotated collision box, a score and, for types 14 and 15,
 * health, flames and an optional pickup. The constructor derives all geometry once: corners around
 * position, rotated corners around boxCenter, an edge, axis-aligned bounds and a radius. A hit
 * stores the projectile, which the building updates and draws until it finishes, and may lower
 * health. destroy sets state 1 and plays the flames, and tick or update moves state to 2 when they
 * end. Drawing needs a visible flag that show or activate sets and that drawAll or render clears
 * each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.deathrace.Collidable;
import com.lannolor.deathrace.Damageable;
import com.lannolor.deathrace.GameEngine;
import com.lannolor.deathrace.Projectile;
import com.lannolor.deathrace.Race;

/**
 * Represents a building.
 */
public final class Building implements Obstacle, Collidable
{
    static
    {
        unnamed.Bootstrap.init(1);
    }

    // Positioning

    private final Point position;

    /**
     * position shifted by the offset arguments; it is the centre of the rotated collision box,
     * while the sprite stays centred on position.
     */
    private final Point boxCenter;

    /**
     * Rotated box corners in the order built in the constructor; getCorners returns this array
     * itself, so a caller that changes it changes the building's box.
     */
    private Point worldCorners[];

    private Point localCorners[];

    private Vector2 localOffsets[];

    /**
     * Two points from computeBounds that hold the minimum and the maximum x and y of worldCorners.
     */
    private Point bounds[];

    /**
     * Created once and never reassigned here; getForce, getOffset and getVelocity all return it.
     */
    private final Vector2 force;

    /**
     * Returned by getTicks, getLifetime and getTime.
     */
    private long radius;

    // Members

    private int buildingType;

    // 0 = standing, 1 = exploding, 2 = exploded
    private int state;

    /**
     * Cleared by destroy; once it is false, hit, takeHit and onProjectile ignore further
     * projectiles.
     */
    private boolean alive;

    // Identity

    private int angle;

    // Scoring

    private int score;

    // Damage

    private int health;

    // Graphics

    private Sprite sprite;

    /**
     * Optional overlay placed by placeDamage or setOverlay and drawn only when set.
     */
    private Sprite damageSprite;

    /**
     * Projectiles that struck the building, kept here for update and drawing until each reports
     * isDone.
     */
    private ObjectList projectiles;

    /**
     * Only types 14 and 15 get an animation, and those are also the only types that can reach
     * destroy, which starts it.
     */
    private Animation flames;

    /**
     * Box width and height before rotation; getWidth and getHeight cast its parts back to int.
     */
    private Vector2 size;

    /**
     * Vector between worldCorners[1] and worldCorners[0]; getEdgeVec and getCenter return it as
     * well.
     */
    private Vector2 edge;

    // Listeners

    private Pickup pickup;

    // Rendering

    private boolean visible;

    /**
     * Construct a building.
     */
    public Building(final int x,
            final int y,
            final int type,
            final int offsetX,
            final int offsetY,
            final int width,
            final int height,
            final int angle,
            final Sprite sprite)
    {
        // Store positional members
        position = new Point(x, y);
        // World corners are built around boxCenter, local corners around position.
        boxCenter = new Point(x + offsetX, y + offsetY);
        buildingType = type;
        this.angle = angle;
        this.sprite = sprite;

        // Center sprite on position
        this.sprite.defineReferencePixel(this.sprite.getWidth() / 2, this.sprite.getHeight() / 2);
        // With the reference pixel at the sprite centre, position is where the sprite's centre is
        // drawn.
        this.sprite.setRefPixelPosition(x, y);

        // Create local offset vectors
        localOffsets = new Vector2[4];
        // Integer division drops odd remainders: a width of 25 gives halfWidth 12, so the box
        // spans 24.
        final int halfWidth = width / 2;
        final int halfHeight = height / 2;
        localOffsets[0] = new Vector2(-halfWidth, -halfHeight);
        localOffsets[1] = new Vector2(-halfWidth, halfHeight);
        localOffsets[2] = new Vector2(halfWidth, halfHeight);
        localOffsets[3] = new Vector2(halfWidth, -halfHeight);
        for (int i = 0; i < localOffsets.length; i++)
        {
            localOffsets[i].toFixed();
        }

        // Create local point array
        size = new Vector2(width, height);
        localCorners = new Point[4];
        localCorners[0] = position.add(localOffsets[0]);
        localCorners[1] = position.add(localOffsets[1]);
        localCorners[2] = position.add(localOffsets[2]);
        localCorners[3] = position.add(localOffsets[3]);

        // Rotate local offsets
        for (int i = 0; i < localOffsets.length; i++)
        {
            // The angle is the rotation argument. localCorners were built above and stay unrotated;
            // only world corners and edge use the rotated offsets.
            localOffsets[i] = localOffsets[i].rotate(this.angle);
        }

        // Create world point array
        worldCorners = new Point[4];
        worldCorners[0] = boxCenter.add(localOffsets[0]);
        worldCorners[1] = boxCenter.add(localOffsets[1]);
        worldCorners[2] = boxCenter.add(localOffsets[2]);
        worldCorners[3] = boxCenter.add(localOffsets[3]);
        // Edge vector between the first two corners
        edge = new Vector2(worldCorners[1], worldCorners[0]);
        // Has to run after worldCorners is filled, because computeBounds reads it.
        bounds = computeBounds();

        // Set radius
        localOffsets[0].computeLength();
        // Needs computeLength first. radius is the distance from boxCenter to worldCorners[0].
        radius = localOffsets[0].getLength();

        // Initial state
        state = 0;
        alive = true;
        force = new Vector2();

        // Damage
        projectiles = new ObjectList();
        // Health 999 marks a building that hits can't wear down. Only types 14 and 15 get 15, so
        // for example three hits of damage 5 bring one to 0 and destroy it. Type 10 keeps 999 but
        // scores 45 like types 14 and 15, and every other type scores 5.
        switch (type)
        {
        case 10:
            score = 45;
            health = 999;
            break;
        case 14:
        case 15:
            score = 45;
            health = 15;
            break;
        default:
            score = 5;
            health = 999;
            break;
        }

        // Initialize effects
        switch (buildingType)
        {
        case 14:
        case 15:
            final Sprite crashSprite = GameEngine
                    .loadSprite(57);
            // The flames are placed at position, the sprite centre, not at boxCenter.
            flames = new Animation(crashSprite, position, 1, 3);
            break;
        default:
            flames = null;
            break;
        }
    }

    public final void placeDamage(Sprite damage,
            final int dx,
            final int dy)
    {
        // Finds the sprite's top-left from its centre: position (100, 50) with a 40x20 sprite and
        // dx 5, dy 3 puts the overlay at (85, 43).
        int x = position.getX() - sprite.getWidth() / 2;
        int y = position.getY() - sprite.getHeight() / 2;
        y += dy;
        x += dx;
        damageSprite = damage;
        damageSprite.setPosition(x, y);
    }

    public final void setPickup(final Pickup pickup)
    {
        this.pickup = pickup;
    }

    // Map id to building type
    public static int typeFromId(final byte id)
            throws BuildingException
    {
        // Any id outside the 16 listed throws BuildingException; for example, id 59 maps to type 9
        // and id 93 to type 10.
        switch (id)
        {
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
        }
        throw new BuildingException(
                "No building type for id=" + id);
    }

    public final int getKind()
    {
        return 1;
    }

    public final int getSubKind()
    {
        return 0;
    }

    public final int getType()
    {
        return buildingType;
    }

    public final int getId()
    {
        // Returns the rotation angle given to the constructor, as getAngle does.
        return angle;
    }

    public final long getMaxTicks()
    {
        return 9999999L;
    }

    public final long getTicks()
    {
        return radius;
    }

    public final Vector2 getSize()
    {
        return size;
    }

    public final Point[] getCorners(final boolean flipped)
    {
        // flipped is ignored, and the rotated world corners are returned either way.
        return worldCorners;
    }

    public final void onSpawn(final int cycles)
    {
    }

    public final Point getPosition()
    {
        return position;
    }

    public final int getMaxHealth()
    {
        return 99999;
    }

    public final int getArmor()
    {
        return 0;
    }

    public final int getPriority()
    {
        return 0;
    }

    public final Vector2 getForce()
    {
        return force;
    }

    public final Vector2 getEdge()
    {
        return edge;
    }

    public final int getScore()
    {
        return score;
    }

    public final void onMove(final Point previous)
    {
    }

    public final void onScore(final int score)
    {
    }

    public final void onLevel(final int level)
    {
    }

    public final void onTimer(final int timer)
    {
    }

    public final void onRound(final int round)
    {
    }

    /**
     * Start destruction process.
     */
    private void destroy()
    {
        // alive goes false at once, while state stays at 1 until the flame animation finishes.
        state = 1;
        alive = false;
        flames.start();
        switch (buildingType)
        {
        case 14:
        case 15:
            if (pickup != null)
            {
                // Only types 14 and 15 notify, and only when a pickup is set.
                Race.getInstance().dispatch(pickup, 0);
            }
            break;
        }
    }

    public final boolean isAlive()
    {
        return alive;
    }

    /**
     * Check if the building is exploding
     * 
     * @return true if destroying, false otherwise
     */
    private boolean isExploding()
    {
        return state == 1;
    }

    /**
     * Check if the building has finished destroying.
     * 
     * @return true if destroyed, false otherwise
     */
    public final boolean isDestroyed()
    {
        return state == RUBBLE;
    }

    /**
     * Compute building bounds in world space.
     */
    private Point[] computeBounds()
    {
        // Both points start at the first corner. A value below p1 can't also be above p2, so the
        // else-if still finds both extremes; for example, corners (-10,-5), (-10,5), (10,5) and
        // (10,-5) give p1 (-10,-5) and p2 (10,5).
        final Point p1 = new Point(worldCorners[0]);
        final Point p2 = new Point(worldCorners[0]);
        for (int i = 0; i < worldCorners.length; i++)
        {
            final Point point = worldCorners[i];
            if (point.x < p1.x)
            {
                p1.x = point.x;
            }
            else if (point.x > p2.x)
            {
                p2.x = point.x;
            }
            if (point.y < p1.y)
            {
                p1.y = point.y;
            }
            else if (point.y > p2.y)
            {
                p2.y = point.y;
            }
        }
        return new Point[] {
            p1, p2
        };
    }

    public final Point[] getBounds()
    {
        return bounds;
    }

    public final ObjectList queryRegion(final Scene scene)
    {
        // Queries the sprite's upright rectangle, not the rotated box: position (100, 50) with a
        // 40x20 sprite gives (80, 40) to (120, 60).
        final int cx = position.getX();
        final int cy = position.getY();
        final int width = sprite.getWidth();
        final int height = sprite.getHeight();
        return scene.query(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2, true);
    }

    public final int getRank()
    {
        switch (buildingType)
        {
        case 14:
        case 15:
            return 0;
        }
        return 10;
    }

    public final boolean triggerDestroy(final int amount,
            final boolean force)
    {
        // Ignores amount and force: types 14 and 15 are destroyed outright and return true, and
        // other types are left as they are and return false.
        switch (buildingType)
        {
        case 14:
        case 15:
            destroy();
            return true;
        }
        return false;
    }

    public final void onAttach(final Collidable collidable)
    {
    }

    public final void hit(final Projectile projectile,
            final Point position)
    {
        // Don't process projectiles once destroyed
        if (!alive)
        {
            return;
        }
        // Add projectile to collision list
        projectiles.add(projectile);
        // Reduce health
        if (health != 999)
        {
            // Damage is subtracted as given, and the hit that takes health to 0 or below still
            // gets its impact call after destroy.
            health -= projectile.getDamage();
            if (health <= 0)
            {
                destroy();
            }
        }
        // Notify the projectile of the impact point
        projectile.impact(position);
    }

    public final void tick()
    {
        // Update explosion animation
        if (isExploding())
        {
            flames.advance();
            // At state 2, drawBody draws the sprite again and drawAll stops drawing the flames.
            if (!flames.isPlaying())
            {
                state = RUBBLE;
            }
        }
        // Update projectiles
        for (int i = 0; i < projectiles.size; i++)
        {
            final Projectile projectile = (Projectile) projectiles.get(i);
            projectile.update();
            // Remove finished projectiles
            if (projectile.isDone())
            {
                projectile.release();
                projectiles.remove(projectile);
                // Stepping i back after a removal makes the loop check slot i again instead of
                // moving past it.
                i--;
            }
        }
    }

    public final void show()
    {
        // Has to be called before each frame's drawing, because drawAll clears the flag.
        visible = true;
    }

    public final void drawDamage(final Graphics g)
    {
        if (!visible)
        {
            return;
        }
        if (damageSprite != null)
        {
            damageSprite.paint(g);
        }
    }

    public final void drawBody(final Graphics g)
    {
        if (!visible)
        {
            return;
        }
        // The sprite is hidden only while exploding, and drawAll draws the flames in its place.
        if (!isExploding())
        {
            sprite.paint(g);
        }
    }

    public final void drawAll(final Graphics g)
    {
        // Only draw after show() was called
        if (!visible)
        {
            return;
        }
        // Because the flag is cleared here, drawDamage and drawBody have to run before drawAll in
        // a frame, or they draw nothing until show is called again.
        visible = false;

        // Render explosion
        if (isExploding())
        {
            flames.paint(g);
        }
        // Render projectiles
        final int size = projectiles.size;
        for (int i = 0; i < size; i++)
        {
            final Projectile projectile = (Projectile) projectiles.get(i);
            projectile.paint(g);
        }
    }

    public final int getWidth()
    {
        return (int) size.dx;
    }

    public final int getHeight()
    {
        return (int) size.dy;
    }

  /**
   * The state after the flame animation ends, tested by isDestroyed and isRubble.
   */
  private static final byte RUBBLE = 2;

  public final void setOverlay(Sprite overlay, int xOffset, int yOffset) {
    // Places the overlay relative to the sprite's top-left corner, which is derived from position
    // and the sprite size.
    int left = position.getX() - (sprite.getWidth() / 2);
    int top = position.getY() - (sprite.getHeight() / 2);
    left += xOffset;
    top += yOffset;
    this.damageSprite = overlay;
    this.damageSprite.setPosition(left, top);
  }

  public final int getGroup() {
    return 0;
  }

  public final int getAngle() {
    return angle;
  }

  public final long getCost() {
    return 9999999;
  }

  public final long getLifetime() {
    return radius;
  }

  public final void setStage(int col) {

  }

  public final Point getOrigin() {
    return position;
  }

  public final Vector2 getOffset() {
    return force;
  }

  public final Vector2 getEdgeVec() {
    return edge;
  }

  /**
   * Returns score, which is 45 for types 10, 14 and 15 and 5 otherwise.
   */
  public final int getRange() {
    return score;
  }

  public final void setTarget(Point target) {

  }

  public final void setTeam(int team) {

  }

  public final void setSpeed(int speed) {

  }

  public final void setDamage(int damage) {

  }

  public final void setLevel(int level) {

  }

  public final boolean isRubble() {
    return (state == RUBBLE);
  }

  public final Point[] getBoundingBox() {
    return bounds;
  }

  /**
   * Collects the objects of the grid that lie within the sprite's area.
   */
  public final ObjectList getObjectsInBounds(Scene grid) {
    int centerX = position.getX();
    int centerY = position.getY();
    int spriteWidth = sprite.getWidth();
    int spriteHeight = sprite.getHeight();
    return grid.query(centerX - spriteWidth / 2, centerY - spriteHeight / 2,
        centerX + spriteWidth / 2, centerY + spriteHeight / 2, true);
  }

  /**
   * Gives the same result as getRank.
   */
  public final int getCategory() {
    switch (this.buildingType) {
      case 14:
      case 15:
        return 0;
      default :
        return 10;
    }
  }

  /**
   * Same as triggerDestroy, and both arguments are ignored.
   */
  public final boolean interact(int value, boolean flag) {
    switch (this.buildingType) {
      case 14:
      case 15:
        destroy();
        return true;
    }
    return false;
  }

  public final void addListener(Collidable targetable) {

  }

  public final void takeHit(Projectile projectile, Point where) {
    // Once destroyed, hits are ignored entirely and projectile.onHit is not called.
    if (!alive) {
      return;
    }
    // The projectile is kept here for update and render until it reports finished.
    projectiles.add(projectile);
    if (health != 999) {
      health -= projectile.getDamage();
      if (health <= 0) {
        destroy();
      }
    }
    projectile.impact(where);
  }

  /**
   * Same steps as tick.
   */
  public final void update() {
    if (isExploding()) {
      flames.advance();
      if (!flames.isPlaying()) {
        state = RUBBLE;
      }
    }
    for (int i = 0; i < projectiles.size; i++) {
      Projectile projectile = (Projectile) projectiles.get(i);
      projectile.update();
      if (projectile.isDone()) {
        projectile.release();
        projectiles.remove(projectile);
        i--;
      }
    }
  }

  /**
   * Same as drawDamage.
   */
  public final void paintOverlay(Graphics g) {
    if (visible == false) {
      return;
    }
    if (damageSprite != null) {
      damageSprite.paint(g);
    }
  }

  /**
   * Same as drawBody.
   */
  public final void paintBase(Graphics g) {
    if (visible == false) {
      return;
    }
    if (!isExploding()) {
      sprite.paint(g);
    }
  }

  /**
   * Same as drawAll, including clearing visible.
   */
  public final void render(Graphics g) {
    if (visible == false) {
      return;
    }
    visible = false;
    if (isExploding()) {
      flames.paint(g);
    }
    int count;
    count = this.projectiles.size;
    for (int i = 0; i < count; i++) {
      Projectile projectile;
      (projectile = (Projectile) this.projectiles.get(i)).paint(g);
    }
  }

    /**
     * Equal to RUBBLE, so isCollapsing answers the same as isDestroyed and isRubble.
     */
    private static final int COLLAPSING = 2;

    /**
     * Returns the building type, as getType does.
     */
    public final int getLevel() {
        return this.buildingType;
    }

    public final long getTime() {
        return this.radius;
    }

    public final void setRotation(int degrees) {
    }

    public final Point getTopLeft() {
        return this.position;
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

    public final boolean isCollapsing() {
        if(state == COLLAPSING) {
            return true;
        }

        return false;
    }

    /**
     * Queries the same sprite rectangle as queryRegion and getObjectsInBounds.
     */
    public final ObjectList hitTest(Scene scene)
    {
        int x1 = this.position.getX();
        int y1 = this.position.getY();
        int w = this.sprite.getWidth();
        int h = this.sprite.getHeight();

        int left = x1 - w / 2;
        int top = y1 - h / 2;
        int right = x1 + w / 2;
        int bottom = y1 + h / 2;
        
        return scene.query(left, top, right, bottom, true);
    }

    /**
     * Same outcome as triggerDestroy: damage and immediate are ignored, and the result is true
     * only for types 14 and 15.
     */
    public final boolean takeDamage(int damage, boolean immediate)
    {
        int destroyed = 0;
        switch (this.buildingType) {
            case 14:
            case 15:
            {
                this.destroy();
                destroyed = 1;
                break;
            }
        }
        
        return destroyed != 0;
    }

    public final void setPrioritySource(Damageable damageable) {
    }

    /**
     * Same steps as hit and takeHit.
     */
    public final void onProjectile(Projectile projectile, Point point)
    {
        if(!this.alive) {
            return;
        }
        
        this.projectiles.add(projectile);
        if(this.health != 999) {
            this.health -= projectile.getDamage();
            if(this.health <= 0) {
                this.destroy();
            }
        }

        projectile.impact(point);
    }

    /**
     * Same as show.
     */
    public final void activate()
    {
        this.visible = true;
    }
    
    /**
     * Same as drawDamage.
     */
    public final void drawOverlay(Graphics g) {
        if(!this.visible) {
            return;
        }
        
        if(damageSprite != null) {
            damageSprite.paint(g);
        }
    }

    /**
     * Same as drawBody.
     */
    public final void drawBase(Graphics g)
    {
        if(!this.visible) {
            return;
        }
            
        if(!this.isExploding()) {
            sprite.paint(g);
        }
    }

    public final Vector2 getVelocity() {
        return this.force;
    }

    /**
     * Returns edge, the vector between the first two world corners, not a centre point.
     */
    public final Vector2 getCenter() {
        return this.edge;
    }
}
