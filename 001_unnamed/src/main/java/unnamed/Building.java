package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.deathrace.Enemy;
import com.lannolor.deathrace.Game;
import com.lannolor.deathrace.Targetable;

/**
 * A fixed map structure with a rotated rectangular footprint. Only kinds 14 and 15 can be
 * destroyed, by damage or by interact.
 */
public final class Building implements Structure, Targetable {

  static {
    // Runs once, when the class is first initialized.
    Bootstrap.init(1);
  }

  private final Interval    origin;
  private final Interval    far;
  private Interval[]        corners;
  private Interval[]        localCorners;
  private Vec[]             vertices;
  private Interval[]        bounds;
  private Vec               size;
  private Vec               edge;
  private final Vec         offset;
  private long              lifetime;
  private int               kind;
  private int               state;
  private boolean           alive;
  private int               angle;
  private int               range;
  private int               health;
  private boolean           visible;
  private Sprite            sprite;
  private Sprite            overlay;
  private ObjectList        objects;
  private SpriteEffect      fx;
  private Callback          listener;

  private static final byte IDLE = 0;
  private static final byte DESTROYED = 1;
  private static final byte RUBBLE = 2;

  public Building(int x, int y, int kind, int dx, int dy, int width,
      int height, int angle, Sprite sprite) {
    int originX = x;
    int originY = y;
    int farX = x + dx;
    int farY = y + dy;
    origin = new Interval(originX, originY);
    far = new Interval(farX, farY);
    this.kind = kind;
    this.angle = angle;
    this.sprite = sprite;
    this.sprite.defineReferencePixel((this.sprite.getWidth() / 2), (this.sprite
        .getHeight() / 2));
    this.sprite.setRefPixelPosition(originX, originY);
    this.sprite.getWidth();
    this.sprite.getHeight();
    // Integer halving drops the remainder, so width 5 gives x from -2 to 2. The corner order is
    // (-,-), (-,+), (+,+), (+,-).
    Vec pt0 = new Vec(-width / 2, -height / 2);
    Vec pt1 = new Vec(-width / 2, height / 2);
    Vec pt2 = new Vec(width / 2, height / 2);
    Vec pt3 = new Vec(width / 2, -height / 2);
    pt0.toFixedPoint();
    pt1.toFixedPoint();
    pt2.toFixedPoint();
    pt3.toFixedPoint();
    vertices = new Vec[] { pt0, pt1, pt2, pt3 };
    size = new Vec(width, height);
    localCorners = new Interval[4];
    // Local corners use the unrotated vertices around origin, so they must be taken before the
    // rotation loop below.
    localCorners[0] = origin.add(vertices[0]);
    localCorners[1] = origin.add(vertices[1]);
    localCorners[2] = origin.add(vertices[2]);
    localCorners[3] = origin.add(vertices[3]);
    for (int i = 0; i < vertices.length; i++) {
      vertices[i] = vertices[i].rotate(angle);
    }
    corners = new Interval[4];
    // World corners use the rotated vertices around far, which is origin plus (dx, dy).
    corners[0] = far.add(vertices[0]);
    corners[1] = far.add(vertices[1]);
    corners[2] = far.add(vertices[2]);
    corners[3] = far.add(vertices[3]);
    // Runs along the height side, between corners 0 and 1.
    edge = new Vec(corners[1], corners[0]);
    // Needs corners to be filled in first.
    bounds = computeBounds();
    vertices[0].computeLength();
    // The length of the rotated vertex 0, which is half the footprint diagonal, in the units set
    // by toFixedPoint.
    lifetime = vertices[0].getLength();
    state = IDLE;
    alive = true;
    offset = new Vec();
    objects = new ObjectList();
    switch (kind) {
      case 10:
        range = 45;
        // 999 marks the building as indestructible: takeHit subtracts damage only when health
        // differs from 999.
        health = 999;
        break;
      case 14:
      case 15:
        range = 45;
        health = 15;
        break;
      default :
        range = 5;
        health = 999;
    }
    switch (kind) {
      case 14:
      case 15: {
        Sprite effectSprite = Game.getSprite(81);
        // Only kinds 14 and 15 get an effect. destroy can be reached only for those kinds, so fx
        // is never null there.
        fx = new SpriteEffect(effectSprite, origin, 1, 3);
      }
      break;
      default :
        fx = null;
    }
  }

  public final void setOverlay(Sprite overlay, int xOffset, int yOffset) {
    // Places the overlay relative to the sprite's top-left corner, which is derived from origin
    // and the sprite size.
    int left = origin.getX() - (sprite.getWidth() / 2);
    int top = origin.getY() - (sprite.getHeight() / 2);
    left += xOffset;
    top += yOffset;
    this.overlay = overlay;
    this.overlay.setPosition(left, top);
  }

  public final void setListener(Callback callback) {
    listener = callback;
  }

  public static int typeFromId(byte id)
      throws BuildingTypeException {
    switch (id) {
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
      default :
        throw new BuildingTypeException("No building type for id=" + id);
    }
  }

  public final int getPriority() {
    return 1;
  }

  public final int getGroup() {
    return 0;
  }

  public final int getKind() {
    return kind;
  }

  public final int getAngle() {
    return angle;
  }

  public final long getCost() {
    return 9999999;
  }

  public final long getLifetime() {
    return lifetime;
  }

  public final Vec getSize() {
    return size;
  }

  public final Interval[] getCorners(boolean local) {
    return corners;
  }

  public final void setStage(int col) {

  }

  public final Interval getOrigin() {
    return origin;
  }

  public final int getMaxHealth() {
    return 99999;
  }

  public final int getArmor() {
    return 0;
  }

  public final int getRank() {
    return 0;
  }

  public final Vec getOffset() {
    return offset;
  }

  public final Vec getEdgeVec() {
    return edge;
  }

  public final int getRange() {
    return range;
  }

  public final void setTarget(Interval target) {

  }

  public final void setTeam(int team) {

  }

  public final void setSpeed(int speed) {

  }

  public final void setDamage(int damage) {

  }

  public final void setLevel(int level) {

  }

  private void destroy() {
    state = DESTROYED;
    alive = false;
    fx.start();
    switch (kind) {
      case 14:
      case 15:
        // Kinds 14 and 15 notify the listener, and only when one is set.
        if (listener != null) {
          Notifier.getInstance().send(listener, 0);
        }
    }
  }

  public final boolean isAlive() {
    return alive;
  }

  private boolean isDestroyed() {
    return (state == DESTROYED);
  }

  public final boolean isRubble() {
    return (state == RUBBLE);
  }

  private Interval[] computeBounds() {
    Interval min = new Interval(corners[0]);
    Interval max = new Interval(corners[0]);
    // min and max both start at corners[0], so no coordinate can fall below min and above max at
    // once, and else-if is enough.
    for (int i = 0; i < corners.length; i++) {
      Interval corner = corners[i];
      if (corner.x < min.x) {
        min.x = corner.x;
      } else if (corner.x > max.x) {
        max.x = corner.x;
      }
      if (corner.y < min.y) {
        min.y = corner.y;
      } else if (corner.y > max.y) {
        max.y = corner.y;
      }
    }
    return new Interval[] { min, max };
  }

  public final Interval[] getBoundingBox() {
    return bounds;
  }

  /**
   * Collects the objects of the grid that lie within the sprite's area.
   */
  public final ObjectList getObjectsInBounds(SpatialGrid grid) {
    int centerX = origin.getX();
    int centerY = origin.getY();
    int spriteWidth = sprite.getWidth();
    int spriteHeight = sprite.getHeight();
    // The query area uses the sprite size, not the rotated footprint.
    return grid.collect(centerX - spriteWidth / 2, centerY - spriteHeight / 2,
        centerX + spriteWidth / 2, centerY + spriteHeight / 2, true);
  }

  public final int getCategory() {
    switch (this.kind) {
      case 14:
      case 15:
        return 0;
      default :
        return 10;
    }
  }

  public final boolean interact(int value, boolean flag) {
    switch (this.kind) {
      case 14:
      case 15:
        destroy();
        return true;
    }
    return false;
  }

  public final void addListener(Targetable targetable) {

  }

  public final void takeHit(Enemy enemy, Interval n) {
    // Once destroyed, hits are ignored entirely and enemy.onHit is not called.
    if (!alive) {
      return;
    }
    // The enemy is kept here for update and render until it reports finished.
    objects.add(enemy);
    if (health != 999) {
      health -= enemy.getDamage();
      if (health <= 0) {
        destroy();
      }
    }
    enemy.onHit(n);
  }

  public final void update() {
    if (isDestroyed()) {
      fx.update();
      if (!fx.isActive()) {
        state = RUBBLE;
      }
    }
    for (int i = 0; i < objects.size; i++) {
      Enemy enemy = (Enemy) objects.get(i);
      enemy.update();
      if (enemy.isFinished()) {
        enemy.release();
        objects.remove(enemy);
        // Steps back so the element shifted into slot i is not skipped.
        i--;
      }
    }
  }

  public final void show() {
    visible = true;
  }

  public final void paintOverlay(Graphics g) {
    if (visible == false) {
      return;
    }
    if (overlay != null) {
      overlay.paint(g);
    }
  }

  public final void paintBase(Graphics g) {
    if (visible == false) {
      return;
    }
    // The base sprite is hidden only while the destruction effect plays. In the RUBBLE state it is
    // painted again.
    if (!isDestroyed()) {
      sprite.paint(g);
    }
  }

  public final void render(Graphics g) {
    if (visible == false) {
      return;
    }
    // render clears visible, so show is needed each frame. paintBase and paintOverlay must be
    // called before render, or they draw nothing.
    visible = false;
    if (isDestroyed()) {
      fx.paint(g);
    }
    ObjectList objects;
    int count;
    count = (objects = this.objects).size;
    for (int i = 0; i < count; i++) {
      Enemy enemy;
      (enemy = (Enemy) this.objects.get(i)).paint(g);
    }
  }
}
