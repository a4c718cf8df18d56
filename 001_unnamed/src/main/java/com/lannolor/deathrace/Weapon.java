package com.lannolor.deathrace;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Interval;
import unnamed.SpriteEffect;
import unnamed.Vec;

/**
 * Weapon of one of five types (0 to 4). It turns shots into Bullet objects, runs the muzzle flash
 * effect, and for type 4 adds a follow-up burning phase.
 */
public final class Weapon {

  private static final byte NORMAL = 1;
  private static final byte FIRING = 2;

  private final int type;
  private int state, reloadTime, cooldown, ammo, angle, burnTicks;
  private long delay;
  private Sprite sprite;
  private SpriteEffect effect;
  private boolean fired, burning;
  private static final int[] COLORS = {-1, -277568, -1566706};

  public Weapon(int type) {
    this.type = type;
    state = NORMAL;
    switch (type) {
      case 0:
        reloadTime = 15;
        // The delay is baseDelay * 4 / 5, and setDelay then scales it by 64. For example, a
        // baseDelay of 100 gives 80, stored as 5120.
        setDelay((Game.baseDelay << 2) / 5);
        break;
      case 1:
        reloadTime = 3;
        setDelay((Game.baseDelay << 2) / 5);
        break;
      case 2:
        reloadTime = 15;
        setDelay((Game.baseDelay << 2) / 5);
        break;
      case 3:
        reloadTime = 20;
        setDelay((Game.baseDelay << 2) / 5);
        break;
      case 4:
        reloadTime = 15;
        setDelay(Game.baseDelay);
        break;
    }
    // ammo starts at 0, so it becomes Integer.MAX_VALUE. hasAmmo stays true for about 2^31 shots.
    ammo += Integer.MAX_VALUE;
    cooldown = 0;
    burnTicks = 0;
  }

  public final void loadResources() {
    sprite = Game.getSprite(59);
    sprite.defineReferencePixel(sprite.getWidth() / 2, sprite.getHeight() / 2);
    switch (type) {
      case 0:
      case 1: {
        Sprite fxSprite = Game.getSprite(158);
        effect = new SpriteEffect(fxSprite, 1, 2);
      } break;
      case 2:
      case 3: {
        Sprite fxSprite = Game.getSprite(125);
        effect = new SpriteEffect(fxSprite, 1, 1);
      } break;
      case 4: {
        Sprite fxSprite = Game.getSprite(124);
        effect = new SpriteEffect(fxSprite, 1, 1);
      } break;
      default:
        throw new IllegalArgumentException("No fx for weapon type=" + type);
    }
  }

  public final void release() {
    sprite = null;
    effect = null;
  }

  private void setDelay(long delay) {
    // Shifting left by 6 multiplies by 64.
    this.delay = delay << 6;
  }

  public final void reset() {
    state = NORMAL;
    fired = false;
    // loadResources must have run first, because effect is null until then and after release.
    effect.start();
  }

  public final void setFrame(int[] framePair) {
    sprite.setTransform(framePair[0]);
    sprite.setFrame(framePair[1]);
  }

  public final long getDelay() {
    return delay;
  }

  public final boolean hasAmmo() {
    return (ammo > 0);
  }

  public final boolean isReady() {
    return (cooldown == 0);
  }

  public final boolean isBurning() {
    return burning;
  }

  public final void setAngle(int angle) {
    this.angle = angle;
  }

  public final Enemy shoot(Interval muzzle, Vec dir, Shot shot) {
    fired = true;
    // Burning shots cost no ammo, start no cooldown and leave the flash alone. Only type 4 ever
    // sets burning.
    if (burning == false) {
      cooldown = reloadTime;
      ammo--;
      // A shot during a running flash shows frame 1 instead of restarting the effect.
      switch (state) {
        case FIRING:
          effect.setFrame(1);
          break;
        default:
          effect.start();
          break;
      }
      state = FIRING;
      Interval firePoint = getFirePoint(muzzle, dir);
      switch (type) {
        case 0:
          return new Bullet(1, shot, firePoint, dir, delay, angle);
        case 1:
          return new Bullet(2, shot, firePoint, dir, delay, angle);
        case 2:
          return new Bullet(3, shot, firePoint, dir, delay, angle);
        case 3:
          return new Bullet(4, shot, firePoint, dir, delay, angle);
        case 4:
          return new Bullet(5, shot, firePoint, dir, delay, angle, COLORS[0]);
        default:
          throw new IllegalArgumentException("No bullet for weapon type=" + type);
      }
    }
    Interval firePoint = getFirePoint(muzzle, dir);
    switch (type) {
      case 4:
        // While burning, burnTicks is 2 and then 1, which selects COLORS[1] and then COLORS[2].
        // The first shot uses COLORS[0].
        return new Bullet(5, shot, firePoint, dir, delay, -1, COLORS[3 - burnTicks]);
      default:
        throw new IllegalArgumentException("No burning for weapon type=" + type);
    }
  }

  public final int getType() {
    return type;
  }

  public static Interval getFirePoint(Interval muzzle, Vec dir) {
    // The fire point is the muzzle moved forward by half of dir.
    Vec halfDir = dir.divide(2L);
    return muzzle.add(halfDir);
  }

  public final void update() {
    switch (state) {
      case FIRING:
        effect.update();
        if (effect.isActive() == false) {
          state = NORMAL;
        }
        break;
    }
    // fired is set by shoot and cleared at the end of every update. Burning therefore starts and
    // advances only on ticks that had a shot, so a type 4 weapon burns for two more firing ticks.
    if (fired) {
      if (burning) {
        burnTicks--;
        if (burnTicks == 0) {
          burning = false;
        }
      } else if (type == 4) {
        burning = true;
        burnTicks = 2;
      }
    }
    // After a shot, isReady turns true again after reloadTime updates.
    if (cooldown > 0) {
      cooldown--;
    }
    fired = false;
  }

  public final void paint(Graphics g, Interval ref) {
    int refX = ref.getX();
    int refY = ref.getY();
    sprite.setRefPixelPosition(refX, refY);
    sprite.paint(g);
  }

  public final void paintEffect(Graphics g, Interval ref, Vec dir) {
    if (state == FIRING) {
      Interval firePoint = getFirePoint(ref, dir);
      effect.paint(g, firePoint.getX(), firePoint.getY());
    }
  }
}
