package com.lannolor.deathrace;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.SaveStore;

import unnamed.ObjectList;
import unnamed.Pickup;
import unnamed.Point;
import unnamed.Vector2;

/**
 * A racing car: one of the player's three cars (model 0 car, 1 buggy, 2 taxi) or an opponent built
 * from a 6-byte profile {aim %, weapon power %, top speed, grip, acceleration, health %}. Angles are
 * degrees counter-clockwise with 90 pointing up; speeds are fixed point (pixels << 6) per tick.
 */
public final class Car implements Damageable {
	static final int RADIUS = 20;
	/** Sprites of the player models car3, buggy3, taxi3, then the opponents' nine variants. */
	private static final int[] SPRITES = {59, 54, 50, 61, 55, 49, 60, 53, 52, 58, 56, 51};
	/** Shop stats per player model at level 1: engine, nitro, weapon, armour, grip. */
	private static final int[][] BASE = {{40, 20, 20, 40, 50}, {50, 30, 20, 25, 60}, {30, 20, 30, 55, 40}};
	/** Sine of each whole degree, times 1024. */
	static final int[] SIN = new int[360];

	private final int model;
	private final byte[] profile;
	private final int[] levels = {1, 1, 1, 1};
	private final Point position = new Point();
	private final ObjectList hits = new ObjectList();
	private final Pickup[] effects = new Pickup[8];
	private final int[] effectTicks = new int[8];
	private Sprite sprite;
	private Sprite smoke;
	private Weapon weapon;
	private final Point previous = new Point();
	private int angle = 90;
	/** Velocity, raw fixed point per tick. */
	private int vx, vy;
	private int health = 100;
	private boolean damaged;
	/** Values of the slow zone the car is in (CarEntity.computeValues), else null. */
	int[] zone;
	/**
	 * Race state: next gate, laps done, finishing order (-1 racing), next road point, ticks to
	 * respawn, ticks an opponent still backs out of a crash.
	 */
	int gate, lap, place, point, respawn, reverse;
	/** Whether the car's next gate was still ahead of it on the last tick. */
	boolean ahead;

	static {
		for (int a = 0; a < 360; a++) {
			SIN[a] = (int) Math.floor(Math.sin(a * Math.PI / 180) * 1024 + 0.5);
		}
	}

	public Car(int model) {
		this(model, null);
	}

	/**
	 * An opponent: model 3 and up picks one of the opponents' sprites.
	 */
	Car(int model, byte[] profile) {
		this.model = model;
		this.profile = profile;
		reset();
	}

	static int cos(int a) {
		return SIN[(a + 90) % 360];
	}

	public final void loadSprites(int group) {
		sprite = GameEngine.loadSprite(SPRITES[model % SPRITES.length]);
		sprite.defineReferencePixel(sprite.getWidth() / 2, sprite.getHeight() / 2);
		if (group == 18) {
			smoke = GameEngine.loadSprite(92);
			smoke.defineReferencePixel(smoke.getWidth() / 2, smoke.getHeight() / 2);
			weapon = new Weapon(profile == null ? Math.min(4, levels[2] - 1) : Math.max(0, Math.min(4, profile[1] / 20 - 1)));
			weapon.loadResources();
			weapon.reset();
		}
	}

	public final void unloadSprites(int group) {
		sprite = null;
		if (group == 18 && weapon != null) {
			weapon.unloadResources();
			weapon = null;
			smoke = null;
		}
	}

	public final void save(SaveStore store, int slot) {
		store.put(levels[0] + "," + levels[1] + "," + levels[2] + "," + levels[3], slot);
	}

	public final void load(SaveStore store, int slot) {
		String s = store.getString(slot);
		for (int i = 0, from = 0; i < 4; i++) {
			int to = s.indexOf(',', from);
			levels[i] = Integer.parseInt(to < 0 ? s.substring(from) : s.substring(from, to));
			from = to + 1;
		}
		reset();
	}

	/**
	 * Full health, standing still, no effects or shots.
	 */
	public final void reset() {
		health = getMaxHealth();
		vx = vy = 0;
		zone = null;
		damaged = false;
		hits.clear();
		for (int i = 0; i < 8; i++) {
			effects[i] = null;
			effectTicks[i] = 0;
		}
	}

	public final void setDamaged(boolean damaged) {
		this.damaged = damaged;
	}

	/**
	 * Health in percent of getMaxHealth.
	 */
	public final int getHealth() {
		return health * 100 / getMaxHealth();
	}

	/**
	 * Maximum health in percent of a full bar: the armour level for the player, byte 5 for opponents.
	 */
	public final int getMaxHealth() {
		return profile != null ? profile[5] : 50 + 10 * levels[3];
	}

	public final Weapon getWeapon() {
		return weapon;
	}

	public final int[] getLevels() {
		return levels;
	}

	public final void setLevel(int index, int level) {
		levels[index] = level;
		health = getMaxHealth();
	}

	/**
	 * Shop stats 0..100: engine, nitro, weapon, armour (15 more per level above 1), grip.
	 */
	public final byte[] getDetailValues() {
		byte[] values = new byte[5];
		for (int i = 0; i < 5; i++) {
			values[i] = (byte) (BASE[model % 3][i] + (i < 4 ? (levels[i] - 1) * 15 : 0));
		}
		return values;
	}

	public final void placeAt(int x, int y, int angle) {
		position.set(x, y);
		previous.set(x, y);
		this.angle = angle;
	}

	public final Point getPosition() {
		return position;
	}

	public final int getAngle() {
		return angle;
	}

	/**
	 * Velocity x and y, raw fixed point per tick (SolidSphere halves them when a barrel blows up).
	 */
	public final int getVelocityX() {
		return vx;
	}

	public final int getVelocityY() {
		return vy;
	}

	public final void setVelocityX(int vx) {
		this.vx = vx;
	}

	public final void setVelocityY(int vy) {
		this.vy = vy;
	}

	/**
	 * Speed along the heading, raw fixed point per tick.
	 */
	final int getSpeed() {
		return (vx * cos(angle) - vy * SIN[angle]) >> 10;
	}

	final byte[] getProfile() {
		return profile;
	}

	final boolean isWrecked() {
		return health <= 0;
	}

	/**
	 * Top speed, turn rate in degrees and acceleration per tick, changed by the active turbo or slow
	 * pickups and by the slow zone the car is in.
	 */
	private int[] values() {
		int top = profile != null ? profile[2] << 4 : (8 + 2 * levels[0]) << 6;
		int turn = profile != null ? profile[3] / 4 : 5 + getDetailValues()[4] / 20;
		int[] v = {top, turn, turn, profile != null ? top * profile[4] / 600 : top * (4 + levels[1]) / 64};
		for (int i = 0; i < 8; i += 7) {
			if (effects[i] != null) {
				v = effects[i].computeValues(v[0], v[1], v[2], v[3]);
			}
		}
		if (zone != null) {
			v = new int[] {v[0] * zone[0] / 100, v[1], v[1] * zone[2] / zone[1], v[3]};
		}
		return v;
	}

	/**
	 * One tick of driving: steer +1 turns left, -1 right; throttle 1 speeds up, -1 brakes, 0 rolls
	 * out. Off the road the top speed is halved.
	 */
	final void drive(int steer, int throttle, boolean offRoad) {
		int[] v = values();
		int top = offRoad ? v[0] / 2 : v[0];
		int speed = getSpeed();
		if (speed != 0) {
			angle = (angle + steer * v[2] + 360) % 360;
		}
		if (throttle > 0) {
			speed = Math.min(Math.max(top, speed), speed + v[3]);
		} else if (throttle < 0) {
			speed = Math.max(-top / 3, speed - 2 * v[3]);
		} else {
			speed -= speed > 0 ? Math.min(speed, v[3] / 2) : Math.max(speed, -v[3] / 2);
		}
		if (speed > top) {
			speed = Math.max(top, speed - v[3]);
		}
		vx = speed * cos(angle) >> 10;
		vy = -speed * SIN[angle] >> 10;
		previous.set(position.x, position.y);
		position.x += vx;
		position.y += vy;
	}

	/**
	 * Back to where the last tick started, rolling back a quarter of the speed: a crash.
	 */
	final void bounce() {
		position.set(previous.x, previous.y);
		vx = -vx / 4;
		vy = -vy / 4;
		reverse = 10;
	}

	/**
	 * Shoved by dx, dy (raw fixed point) at half the speed: another car ran into it.
	 */
	final void push(long dx, long dy) {
		position.x += dx;
		position.y += dy;
		vx /= 2;
		vy /= 2;
	}

	private Vector2 aim() {
		// 20 pixels: the shot starts 40 pixels ahead and flies 20 pixels a tick.
		return new Vector2(cos(angle) * 20 >> 4, -SIN[angle] * 20 >> 4);
	}

	/**
	 * Fires when the trigger is held and the weapon is loaded; burning weapons fire their extra
	 * shots on their own. Returns the shot or null.
	 */
	final Projectile shoot(boolean trigger) {
		if (weapon != null && !isWrecked() && (weapon.isBurning() || trigger && weapon.isReady() && weapon.hasAmmo())) {
			weapon.setDirection(transform()[0]);
			return weapon.fire(position, aim(), this);
		}
		return null;
	}

	/**
	 * A collected pickup: repair heals at once, the others last for their duration.
	 */
	final void apply(Pickup pickup) {
		int type = pickup.getType();
		if (type == 2) {
			health = Math.min(getMaxHealth(), health + getMaxHealth() * pickup.getAmount() / 100);
			return;
		}
		effects[type] = pickup;
		effectTicks[type] = (pickup.getDuration() > 0 ? pickup.getDuration() : 5000) * GameEngine.ticksPerSecond / 1000;
		pickup.advanceAnims();
		if (type == 0) {
			int top = values()[0];
			vx = top * cos(angle) >> 10;
			vy = -top * SIN[angle] >> 10;
		}
	}

	/**
	 * Takes damage, less the shield's share.
	 */
	final void damage(int amount) {
		if (effects[1] != null) {
			amount = amount * (100 - effects[1].getAmount()) / 100;
		}
		health = Math.max(0, health - amount);
		damaged = health * 3 < getMaxHealth();
	}

	/**
	 * A shot hit the car at where: the car keeps the shot until its hit animation ends. A weapon
	 * pickup of the shooter adds its amount in percent to the damage.
	 */
	public final void hit(Projectile projectile, Point where) {
		hits.add(projectile);
		projectile.impact(where);
		Car source = projectile.getSource();
		damage(projectile.getDamage() * (100 + (source.effects[4] != null ? source.effects[4].getAmount() : 0)) / 100);
	}

	/**
	 * A barrel or a crash: amount points of damage.
	 */
	public final boolean triggerDestroy(int amount, boolean force) {
		damage(amount);
		return isWrecked();
	}

	final void update() {
		if (weapon != null) {
			weapon.update();
			if (effects[6] != null) {
				weapon.update();
			}
		}
		for (int i = 0; i < 8; i++) {
			if (effects[i] != null) {
				effects[i].updateAnims();
				effects[i].advanceFrame();
				if (--effectTicks[i] <= 0) {
					effects[i] = null;
				}
			}
		}
		for (int i = 0; i < hits.size; i++) {
			Projectile p = (Projectile) hits.get(i);
			p.update();
			if (p.isDone()) {
				p.release();
				hits.removeAt(i--);
			}
		}
	}

	/**
	 * Sprite transform and frame for the heading: frames hold 15-degree steps of a quarter turn
	 * (frame 0 points up), the transform turns the quarter clockwise.
	 */
	private int[] transform() {
		int r = (450 - angle) % 360;
		return new int[] {new int[] {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270}[r / 90], r % 90 / 15};
	}

	public final void paint(Graphics g) {
		int[] transform = transform();
		int x = position.getX();
		int y = position.getY();
		sprite.setTransform(transform[0]);
		sprite.setFrame(transform[1]);
		sprite.setRefPixelPosition(x, y);
		sprite.paint(g);
		if (weapon != null) {
			weapon.applyTransform(transform);
			weapon.drawSprite(g, position);
			weapon.drawEffect(g, position, aim());
			if (effects[0] != null) {
				effects[0].paintSprites(g, position, angle, model % 3);
			}
			for (int i = 1; i < 8; i++) {
				if (effects[i] != null) {
					effects[i].paintAnims(g, x, y);
				}
			}
			if (damaged) {
				smoke.setRefPixelPosition(x, y);
				smoke.paint(g);
			}
			for (int i = 0; i < hits.size; i++) {
				((Projectile) hits.get(i)).paint(g);
			}
		}
	}
}
