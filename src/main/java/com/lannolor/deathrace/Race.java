package com.lannolor.deathrace;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.game.deathrace.GameTimer;
import com.lannolor.agave.SaveStore;

import unnamed.Bootstrap;
import unnamed.Building;
import unnamed.BuildingException;
import unnamed.CarEntity;
import unnamed.CollisionAlgorithm;
import unnamed.Contact;
import unnamed.ObjectList;
import unnamed.Pickup;
import unnamed.Point;
import unnamed.Scene;
import unnamed.SolidSphere;
import unnamed.TrackMarker;
import unnamed.Vector2;

/**
 * The race and the career data around it. Race types: 1 and 6 (0 practice) race laps for a place;
 * 4 and 8 destroy a target count of opponents within 2:00; 5 and 7 race one lap against a
 * countdown. 1, 7 and 8 are the qualifiers for 6, 5 and 4.
 * <p>
 * A map file "&lt;folder&gt;optim.m" holds one record a line, numbers separated by spaces ("#"
 * starts a comment): "map index laps seconds targets width height" (seconds: the countdown lap at
 * 20 ticks a second); "road halfWidth x y x y ..." (the closed centre line, driven in that order);
 * "gate x y angle halfLength" (checkpoints in driving order, the first is the finish line; angle
 * is the driving direction 0, 90, 180 or 270); "start x y angle" (grid slots from the front, the
 * player takes the last); "obj id x y" (a TileTable map id); "pick x y" (a pickup spot, filled
 * from the race type's pickup ids).
 */
public final class Race {
	private static Race instance;
	private static final int[] GROUND = {0xFF4A8A30, 0xFFD9BE7C, 0xFFEEF3F8};
	private static final int[] ROAD = {0xFF6E6E6E, 0xFFB0905A, 0xFFA8B4C0};
	final GameEngine engine;
	private final Car[] cars = {new Car(0), new Car(1), new Car(2)};
	private boolean[] trackUnlocks = new boolean[3];
	private int[] wonKinds = new int[15];
	private int[] medals = new int[45];
	private boolean[] wonMaps = new boolean[15];
	private int progress;
	private Font font;
	private TrackSelectScreen raceSetup;
	private GarageMenu garage;
	private final GameTimer raceTimer = new GameTimer(1, 0);
	private final GameTimer clock = new GameTimer(1, 1);
	private final GameHud hud = new GameHud(this, raceTimer, clock);
	private final StartLightCountdown lights = new StartLightCountdown();
	private final WeaponPanel panel = new WeaponPanel();
	private final CollisionAlgorithm collision = (CollisionAlgorithm) Bootstrap.init(1);
	private final Random random = new Random();
	private Sprite navis, token, finishLine, arrow;
	/** The race: its type, the map file's numbers, the player's tally. */
	private int raceType, scenery, mapIndex, laps, seconds, targets, mapWidth, mapHeight, roadWidth, picks;
	private int score, kills, finished, spawned, position, collected, tries;
	private int difficulty = 1;
	/** Held controls, bits 1 left, 2 right, 4 gas, 8 brake, 16 fire: from keys and from touch. */
	private int keys, touch;
	private int[] road, starts;
	private TrackMarker[] gates;
	private byte[] pickupIds;
	private Scene scene;
	private ObjectList objects, decals, shots, racers, opponents;
	private Car player;
	private String lastMap;
	private boolean going, over, won, completed, paused, refresh;

	public Race(SaveStore store, GameEngine engine) {
		this.engine = engine;
		instance = this;
	}

	/**
	 * The race map objects report to (a destroyed chest releases its pickup).
	 */
	public static Race getInstance() {
		return instance;
	}

	public final void setFont(Font font) {
		this.font = font;
	}

	public final void setRaceSetup(TrackSelectScreen raceSetup) {
		this.raceSetup = raceSetup;
	}

	public final void setGarage(GarageMenu garage) {
		this.garage = garage;
	}

	public final void loadResources() {
		hud.loadSprites();
		lights.loadSprites();
		panel.load();
		navis = GameEngine.loadSprite(65);
		navis.setPosition(0, GameEngine.height - navis.getHeight());
		token = GameEngine.loadSprite(143);
		finishLine = GameEngine.loadSprite(98);
		finishLine.defineReferencePixel(finishLine.getWidth() / 2, finishLine.getHeight() / 2);
		arrow = GameEngine.loadSprite(117);
	}

	public final void unloadResources() {
		hud.releaseSprites();
		lights.release();
		if (player != null) {
			for (int i = 0; i < racers.size; i++) {
				((Car) racers.get(i)).unloadSprites(18);
			}
			panel.unload();
			player = null;
		}
		navis = token = finishLine = arrow = null;
	}

	// Career data

	public final Car[] getCars() {
		return cars;
	}

	/**
	 * Every car back to level 1 in each of its four shop categories.
	 */
	public static void resetCars(Car[] cars) {
		for (int i = 0; i < cars.length; i++) {
			for (int k = 0; k < 4; k++) {
				cars[i].setLevel(k, 1);
			}
			cars[i].reset();
		}
	}

	public final boolean[] getTrackUnlocks() {
		return trackUnlocks;
	}

	public final void setTrackUnlocks(boolean[] unlocks) {
		trackUnlocks = unlocks;
	}

	public final int[] getWonKinds() {
		return wonKinds;
	}

	public final void setWonKinds(int[] kindBits) {
		wonKinds = kindBits;
	}

	public final int[] getMedals() {
		return medals;
	}

	public final void setMedals(int[] mapMedals) {
		medals = mapMedals;
	}

	public final boolean[] getWonMaps() {
		return wonMaps;
	}

	/**
	 * The maps won so far; the career goes on at the first map not won (see getCurrentTrack).
	 */
	public final void setWonMaps(boolean[] flags) {
		wonMaps = flags;
		for (progress = 1; progress < 15 && flags[progress - 1]; progress++) {
		}
	}

	/**
	 * The career goes on at the given map (0 to 14).
	 */
	public final void setProgress(int map) {
		progress = map + 1;
	}

	/**
	 * The career's map as a TrackSelectScreen pin: 1 to 15 for maps 0 to 14.
	 */
	public final int getCurrentTrack() {
		return progress;
	}

	// Running a race

	/**
	 * Loads the map file and lines the player up behind the opponents (three rows of six bytes).
	 */
	public final void start(int raceType, String mapFile, int scenery, Car player, byte[][] opponentData, byte[] pickupIds) {
		tries = mapFile.equals(lastMap) && raceType == this.raceType ? tries + 1 : 1;
		lastMap = mapFile;
		this.raceType = raceType;
		this.scenery = scenery;
		this.pickupIds = pickupIds;
		this.player = player;
		going = over = won = completed = paused = false;
		refresh = true;
		score = kills = finished = spawned = picks = collected = keys = touch = 0;
		scene = new Scene(128);
		objects = new ObjectList();
		decals = new ObjectList();
		shots = new ObjectList();
		racers = new ObjectList();
		opponents = new ObjectList();
		try {
			loadMap(mapFile);
		} catch (BuildingException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		racers.add(player);
		player.loadSprites(18);
		line(player, starts.length / 3 - 1);
		for (int i = 0; i < opponentData.length; i++) {
			Car car = new Car(3 + i, opponentData[i]);
			car.loadSprites(18);
			line(car, i);
			opponents.add(car);
			racers.add(car);
		}
		panel.reset(opponents, player, font);
		lights.reset();
		hud.setup(1, raceType, targets, player);
		// A countdown race is one lap; its clock shows seconds and hundredths, so below 99 seconds.
		if (kind() == 2) {
			laps = 1;
		}
		raceTimer.start(kind() == 1 ? 120000 : Math.min(99000, seconds * 20000 / GameEngine.ticksPerSecond));
		clock.restart();
	}

	/**
	 * 0 lap race, 1 target race, 2 countdown race.
	 */
	private int kind() {
		return raceType == 4 || raceType == 8 ? 1 : raceType == 5 || raceType == 7 ? 2 : 0;
	}

	private void line(Car car, int slot) {
		car.placeAt(starts[slot * 3], starts[slot * 3 + 1], starts[slot * 3 + 2]);
		car.reset();
		car.gate = 1 % gates.length;
		car.lap = 0;
		car.point = 1;
		car.place = -1;
		car.ahead = gates[car.gate].isAhead(car.getPosition());
	}

	private void loadMap(String name) throws BuildingException {
		ObjectList lines = GameEngine.loadList(name, "\n");
		ObjectList gateList = new ObjectList();
		starts = new int[0];
		for (int i = 0; i < lines.size; i++) {
			String line = ((String) lines.get(i)).trim();
			int[] v = line.startsWith("#") ? null : ints(line);
			if (line.startsWith("map")) {
				mapIndex = v[0];
				laps = v[1];
				seconds = v[2];
				targets = v[3];
				mapWidth = v[4];
				mapHeight = v[5];
			} else if (line.startsWith("road")) {
				roadWidth = v[0];
				road = new int[v.length - 1];
				System.arraycopy(v, 1, road, 0, road.length);
			} else if (line.startsWith("gate")) {
				// A 256-pixel vector in the driving direction; isAhead needs it within 10 degrees
				// of an axis.
				gateList.add(new TrackMarker(new Vector2(Car.cos(v[2]) << 4, -Car.SIN[v[2]] << 4), new Point(v[0], v[1]), v[3], arrow));
			} else if (line.startsWith("start")) {
				int[] s = new int[starts.length + 3];
				System.arraycopy(starts, 0, s, 0, starts.length);
				System.arraycopy(v, 0, s, starts.length, 3);
				starts = s;
			} else if (line.startsWith("obj")) {
				addObject((byte) v[0], v[1], v[2]);
			} else if (line.startsWith("pick")) {
				addObject(pickupIds[picks++ % pickupIds.length], v[0], v[1]);
			}
		}
		gates = new TrackMarker[gateList.size];
		for (int i = 0; i < gates.length; i++) {
			gates[i] = (TrackMarker) gateList.get(i);
		}
	}

	/**
	 * The numbers after the first word of a line.
	 */
	private static int[] ints(String line) {
		int[] v = new int[line.length()];
		int n = 0;
		for (int i = line.indexOf(' '); i >= 0; ) {
			int j = line.indexOf(' ', i + 1);
			String word = (j < 0 ? line.substring(i + 1) : line.substring(i + 1, j)).trim();
			if (word.length() > 0) {
				v[n++] = Integer.parseInt(word);
			}
			i = j;
		}
		int[] result = new int[n];
		System.arraycopy(v, 0, result, 0, n);
		return result;
	}

	/**
	 * Builds a map object from its TileTable entry: pickups, buildings (chests hide a pickup),
	 * round obstacles, slow zones and ground decals.
	 */
	private void addObject(byte id, int x, int y) throws BuildingException {
		int type = TileTable.getObjectType(id);
		if (type == 1) {
			register(pickup(id, x, y));
			return;
		}
		int[] image = TileTable.getImageIds(scenery, id);
		Sprite sprite = GameEngine.loadSprite(image[0]);
		sprite.setFrame(image[1]);
		int[] off = TileTable.getOffsets(id);
		int[] ext = TileTable.getExtents(id);
		switch (type) {
		case 3:
			Building building = new Building(x, y, Building.typeFromId(id), off[0], off[1], ext[0], ext[1], ext[2], sprite);
			if (building.getType() >= 14) {
				building.setPickup(pickup(pickupIds[picks++ % pickupIds.length], x, y));
			}
			register(building);
			return;
		case 4:
			register(new SolidSphere(x, y, SolidSphere.typeFromId(id), off[0], off[1], ext[0], sprite));
			return;
		case 5:
			register(new CarEntity(x, y, id < 91 ? id - 58 : id - 80, off[0], off[1], ext[0], ext[1], sprite));
			return;
		default:
			sprite.setPosition(x - sprite.getWidth() / 2, y - sprite.getHeight() / 2);
			decals.add(sprite);
		}
	}

	private Pickup pickup(byte id, int x, int y) throws BuildingException {
		int[] data = Pickup.getPowerupData(id);
		int type = data[0];
		int level = data[1];
		Sprite sprite = GameEngine.loadSprite(87);
		sprite.setFrame(TileTable.getImageIds(scenery, id)[1]);
		return new Pickup(x, y, TileTable.getExtents(id)[0], type, level, sprite);
	}

	/**
	 * Puts the object into the scene cells it covers.
	 */
	private void register(Object o) {
		ObjectList cells = o instanceof Building ? ((Building) o).queryRegion(scene) : o instanceof SolidSphere ? ((SolidSphere) o).queryRegion(scene)
				: o instanceof Pickup ? ((Pickup) o).queryRegion(scene) : ((CarEntity) o).queryRegion(scene);
		for (int i = 0; i < cells.size; i++) {
			((ObjectList) cells.get(i)).add(o);
		}
		objects.add(o);
	}

	/**
	 * The objects in the scene cells around x, y, each once.
	 */
	private ObjectList near(int x, int y, int r) {
		ObjectList found = new ObjectList();
		ObjectList cells = scene.query(x - r, y - r, x + r, y + r, false);
		for (int i = 0; i < cells.size; i++) {
			ObjectList cell = (ObjectList) cells.get(i);
			for (int k = 0; k < cell.size; k++) {
				if (found.find(cell.get(k)) < 0) {
					found.add(cell.get(k));
				}
			}
		}
		return found;
	}

	public final void setDifficulty(int level) {
		difficulty = level;
	}

	/**
	 * Gives the player the pickup a map id names (GameEngine: 9 a bought weapon bonus, 10 a car
	 * bonus).
	 */
	public final void addPickup(int id) {
		try {
			collect(player, pickup((byte) id, 0, 0));
		} catch (BuildingException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * An item bought in the garage works at once, as if the player had picked it up.
	 */
	public final void addItem(Pickup pickup) {
		collect(player, pickup);
	}

	/**
	 * A destroyed chest releases its pickup onto the map after delay milliseconds of race time.
	 */
	public final void dispatch(Pickup pickup, int delay) {
		pickup.launch(delay);
		register(pickup);
	}

	public final void update() {
		if (paused) {
			return;
		}
		hud.tick();
		panel.update();
		if (over) {
			return;
		}
		if (!going) {
			if (!lights.pollGo()) {
				return;
			}
			going = true;
			hud.setStatePlaying();
		}
		raceTimer.update();
		clock.update();
		for (int i = 0; i < racers.size; i++) {
			drive((Car) racers.get(i));
		}
		for (int i = 0; i < shots.size; i++) {
			// A shot that hits something belongs to what it hit; a miss is dropped once its puff ends.
			Bullet shot = (Bullet) shots.get(i);
			shot.update();
			boolean flying = shot.isFlying();
			if (flying ? strike(shot) : shot.isDone()) {
				if (!flying) {
					shot.release();
				}
				shots.removeAt(i--);
			}
		}
		for (int i = 0; i < objects.size; i++) {
			Object o = objects.get(i);
			if (o instanceof Building) {
				((Building) o).tick();
			} else if (o instanceof SolidSphere) {
				((SolidSphere) o).update();
			} else if (o instanceof Pickup) {
				((Pickup) o).update();
			}
		}
		for (int i = 0; i < gates.length; i++) {
			gates[i].updateFrame();
			if (gates[i].isFinished()) {
				gates[i].setAnimating(false);
			}
		}
		// Won: the targets destroyed (type 4/8), the laps done in time (5/7), or first past the line.
		int kind = kind();
		boolean won = !player.isWrecked() && (kind == 1 ? kills >= targets : kind == 2 ? player.place >= 0 : player.place == 0);
		if (won || player.isWrecked() || kind != 0 && !raceTimer.isActive() || player.place >= 0) {
			finish(won);
		}
	}

	/**
	 * One tick of a car: the player's controls or the opponent's driving, then crashes,
	 * checkpoints and shots.
	 */
	private void drive(Car car) {
		car.update();
		if (car.isWrecked()) {
			if (car.respawn > 0 && --car.respawn == 0) {
				respawn(car);
			}
			return;
		}
		int steer;
		int throttle;
		boolean fire;
		Point at = car.getPosition();
		if (car == player) {
			int held = keys | touch;
			steer = (held & 1) != 0 ? 1 : (held & 2) != 0 ? -1 : 0;
			throttle = (held & 4) != 0 ? 1 : (held & 8) != 0 ? -1 : 0;
			fire = (held & 16) != 0;
		} else {
			// Heads for the next point of the centre line; fires when the player is in front.
			Vector2 to = new Vector2(at, new Point(road[car.point * 2], road[car.point * 2 + 1]));
			if (to.getLength() >> 6 < roadWidth) {
				car.point = (car.point + 1) % (road.length / 2);
			}
			int turn = (to.angle() - car.getAngle() + 540) % 360 - 180;
			steer = turn > 4 ? 1 : turn < -4 ? -1 : 0;
			throttle = turn < 30 && turn > -30 && random.nextInt(3) < difficulty ? 1 : 0;
			if (car.reverse > 0) {
				// Backs out of a crash, turning the other way.
				car.reverse--;
				steer = -steer;
				throttle = -1;
			}
			Vector2 aim = new Vector2(at, player.getPosition());
			turn = (aim.angle() - car.getAngle() + 540) % 360 - 180;
			fire = !player.isWrecked() && turn < 15 && turn > -15 && aim.getLength() >> 6 < 400 && random.nextInt(100) < car.getProfile()[0];
		}
		if (car.place >= 0) {
			steer = throttle = 0;
			fire = false;
		}
		car.drive(steer, throttle, offRoad(at));
		collide(car);
		pass(car);
		Projectile shot = car.shoot(fire);
		if (shot != null) {
			shots.add(shot);
		}
	}

	private boolean offRoad(Point at) {
		int x = at.getX();
		int y = at.getY();
		int n = road.length;
		for (int i = 0; i < n; i += 2) {
			long ax = road[i];
			long ay = road[i + 1];
			long dx = road[(i + 2) % n] - ax;
			long dy = road[(i + 3) % n] - ay;
			long length = dx * dx + dy * dy;
			long t = Math.max(0, Math.min(length, (x - ax) * dx + (y - ay) * dy));
			long ex = ax + dx * t / length - x;
			long ey = ay + dy * t / length - y;
			if (ex * ex + ey * ey <= (long) roadWidth * roadWidth) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Pickups, slow zones, obstacles, the other cars and the map edge.
	 */
	private void collide(Car car) {
		int r = Car.RADIUS;
		int x = car.getPosition().getX();
		int y = car.getPosition().getY();
		ObjectList found = near(x, y, r);
		car.zone = null;
		for (int i = 0; i < found.size; i++) {
			Object o = found.get(i);
			Point[] box = o instanceof Building ? ((Building) o).getBounds() : o instanceof SolidSphere ? ((SolidSphere) o).getBounds()
					: o instanceof Pickup ? ((Pickup) o).getBounds() : ((CarEntity) o).getDiagonal();
			if (box[0].getX() > x + r || box[1].getX() < x - r || box[0].getY() > y + r || box[1].getY() < y - r) {
				continue;
			}
			if (o instanceof Pickup) {
				Pickup pickup = (Pickup) o;
				if (pickup.isReady()) {
					pickup.begin();
					collect(car, pickup);
				}
			} else if (o instanceof CarEntity) {
				int[] v = ((CarEntity) o).computeValues(100, 100, 100, 0);
				car.zone = new int[] {v[0], v[1], v[2]};
			} else if (o instanceof SolidSphere) {
				SolidSphere sphere = (SolidSphere) o;
				if (sphere.isActive()) {
					// A barrel blows up under the car; other round obstacles stop it.
					if (!sphere.triggerDestroy(0, true)) {
						car.bounce();
					}
					sphere.attach(car);
				}
			} else if (((Building) o).isAlive()) {
				// Ramming a chest breaks it open; everything else stops the car.
				Building building = (Building) o;
				if (!building.triggerDestroy(0, true)) {
					car.bounce();
				} else if (car == player) {
					score += building.getScore();
				}
			}
		}
		for (int i = 0; i < racers.size; i++) {
			// Cars that touch push each other apart.
			Car other = (Car) racers.get(i);
			Vector2 apart = new Vector2(other.getPosition(), car.getPosition());
			long length = apart.getLength();
			long gap = (2 * r << 6) - length;
			if (other != car && !other.isWrecked() && gap > 0) {
				car.push(length == 0 ? gap : apart.dx * gap / length, length == 0 ? 0 : apart.dy * gap / length);
			}
		}
		if (x < r || y < r || x > mapWidth - r || y > mapHeight - r) {
			car.bounce();
		}
	}

	/**
	 * Counts the car's next checkpoint when the car crosses it near its centre (TrackMarker.isAhead:
	 * the marker is still ahead of the point); the finish line ends a lap once every other
	 * checkpoint was passed in order.
	 */
	private void pass(Car car) {
		if (car.place >= 0) {
			return;
		}
		Point at = car.getPosition();
		TrackMarker gate = gates[car.gate];
		boolean ahead = gate.isAhead(at);
		if (!ahead && car.ahead && new Vector2(at, gate.getCenter()).getLength() >> 6 <= gate.getLength() + Car.RADIUS) {
			if (car == player) {
				gate.setAnimating(true);
			}
			if (car.gate == 0 && ++car.lap == laps && kind() != 1) {
				car.place = finished++;
			}
			car.gate = (car.gate + 1) % gates.length;
			ahead = gates[car.gate].isAhead(at);
		}
		car.ahead = ahead;
	}

	/**
	 * Moves a flying shot on: true when it hit a car or a map object, which keeps it from then on.
	 */
	private boolean strike(Bullet shot) {
		Point at = shot.getPosition();
		for (int i = 0; i < racers.size; i++) {
			Car car = (Car) racers.get(i);
			if (car != shot.getSource() && !car.isWrecked() && new Vector2(at, car.getPosition()).getLength() < Car.RADIUS << 6) {
				car.hit(shot, at);
				panel.onHit(car, shot);
				if (car.isWrecked()) {
					wrecked(car, shot);
				}
				return true;
			}
		}
		// The shot flew 20 pixels this tick; a round obstacle counts within half a step.
		ObjectList found = near(at.getX(), at.getY(), 20);
		for (int i = 0; i < found.size; i++) {
			Object o = found.get(i);
			if (o instanceof Building) {
				Building building = (Building) o;
				if (building.isAlive() && collision.boundsTouch(building, shot) && collision.overlaps(building, shot)) {
					Contact contact = collision.resolve(building, shot);
					building.hit(shot, contact != null ? collision.getContactRange(contact) : at);
					if (!building.isAlive() && shot.getSource() == player) {
						score += building.getScore();
					}
					return true;
				}
			} else if (o instanceof SolidSphere && ((SolidSphere) o).isActive()
					&& new Vector2(at, ((SolidSphere) o).getPosition()).getLength() >> 6 <= ((SolidSphere) o).getPoints() + 10) {
				((SolidSphere) o).applyHit(shot, at);
				return true;
			}
		}
		return false;
	}

	/**
	 * A destroyed opponent scores for the player; in a target race a new one starts two seconds
	 * later.
	 */
	private void wrecked(Car car, Projectile shot) {
		panel.onDestroyed(car, shot);
		if (car != player) {
			if (shot.getSource() == player) {
				kills++;
				score += 100;
			}
			if (kind() == 1) {
				car.respawn = 2 * GameEngine.ticksPerSecond;
			}
		}
	}

	private void respawn(Car car) {
		panel.removeOpponent(car);
		opponents.remove(car);
		racers.remove(car);
		car.unloadSprites(18);
		Car next = new Car(3 + ++spawned % 9, car.getProfile());
		next.loadSprites(18);
		line(next, spawned % (starts.length / 3));
		opponents.add(next);
		racers.add(next);
		panel.addOpponent();
	}

	/**
	 * A pickup taken by a car: bonus points and extra time count for the player, slow-down hits
	 * every other car, the rest works on the car itself.
	 */
	private void collect(Car car, Pickup pickup) {
		switch (pickup.getType()) {
		case 3:
			if (car == player) {
				score += pickup.getPrice();
			}
			break;
		case 5:
			if (car == player) {
				raceTimer.accumulate((int) Math.min(pickup.getAmount(), 99000 - raceTimer.getMillis()));
			}
			break;
		case 7:
			for (int i = 0; i < racers.size; i++) {
				if (racers.get(i) != car) {
					((Car) racers.get(i)).apply(pickup);
				}
			}
			break;
		default:
			car.apply(pickup);
		}
	}

	/**
	 * Ends the race: place, coins (TrackSelectScreen's prize for a win, its bonus for a place on
	 * the podium, plus a tenth of the score), the score as the map's high-score entry and, for a
	 * win, the map's medal.
	 */
	private void finish(boolean won) {
		over = true;
		this.won = won;
		int kind = kind();
		position = !won && (player.isWrecked() || kind != 0) ? 3 : kind == 1 ? 0 : getPosition(player);
		int slot = kind == 1 ? 0 : kind == 2 ? 1 : 2;
		collected = score / 10 + (raceType != 0 && position < 3 ? raceSetup.getTableValue(mapIndex, slot + 4, won) : 0);
		ShopMenu.setCoins(ShopMenu.coinsValue() + collected, false);
		engine.saveCoins();
		if (raceType != 0) {
			HighScoreScreen.getInstance().recordStat(mapIndex, slot + 4, score);
		}
		if (won && raceType != 0) {
			boolean all = isSeasonFinished();
			wonMaps[mapIndex] = true;
			wonKinds[mapIndex] |= 1 << slot;
			medals[mapIndex * 3 + slot] = Math.max(medals[mapIndex * 3 + slot], 3 - position);
			setWonMaps(wonMaps);
			completed = !all && isSeasonFinished();
			panel.award(4);
		}
		raceTimer.stop();
		panel.buildSummary();
		hud.setup(6, raceType, targets, player);
	}

	public final void paint(Graphics g) {
		int w = GameEngine.width;
		int h = GameEngine.height;
		if (over) {
			hud.paint(g, kind() == 1 ? 4 : 3, score, kills);
			panel.paintSummary(g);
			token.setPosition(w / 2 - token.getWidth(), h - 160);
			token.paint(g);
			g.setColor(-1);
			g.setFont(font);
			g.drawString("+" + collected, w / 2 + 4, h - 160, Graphics.TOP | Graphics.LEFT);
			return;
		}
		Point at = player.getPosition();
		int cx = Math.max(0, Math.min(mapWidth - w, at.getX() - w / 2));
		int cy = Math.max(0, Math.min(mapHeight - h, at.getY() - h / 2));
		g.translate(-cx, -cy);
		g.setColor(GROUND[scenery - 1]);
		g.fillRect(cx, cy, w, h);
		g.setColor(ROAD[scenery - 1]);
		for (int i = 0, n = road.length, r = roadWidth; i < n; i += 2) {
			int ax = road[i];
			int ay = road[i + 1];
			int bx = road[(i + 2) % n];
			int by = road[(i + 3) % n];
			int a = new Vector2(new Point(ax, ay), new Point(bx, by)).angle();
			int nx = Car.SIN[a] * r >> 10;
			int ny = Car.cos(a) * r >> 10;
			g.fillTriangle(ax + nx, ay + ny, ax - nx, ay - ny, bx + nx, by + ny);
			g.fillTriangle(bx + nx, by + ny, bx - nx, by - ny, ax - nx, ay - ny);
			g.fillArc(ax - r, ay - r, 2 * r, 2 * r, 0, 360);
		}
		for (int i = 0; i < decals.size; i++) {
			((Sprite) decals.get(i)).paint(g);
		}
		Point finish = gates[0].getCenter();
		finishLine.setTransform(gates[0].isHorizontal() ? Sprite.TRANS_NONE : Sprite.TRANS_ROT90);
		finishLine.setRefPixelPosition(finish.getX(), finish.getY());
		finishLine.paint(g);
		gates[player.gate].draw(g);
		// Bodies, then the cars, then what stands over them: overlays, explosions, kept shots.
		for (int i = 0; i < objects.size; i++) {
			Object o = objects.get(i);
			if (o instanceof Building) {
				((Building) o).show();
				((Building) o).drawBody(g);
			} else if (o instanceof SolidSphere) {
				((SolidSphere) o).show();
				((SolidSphere) o).drawBody(g);
			} else if (o instanceof Pickup) {
				((Pickup) o).markDirty();
				((Pickup) o).paintBody(g);
				((Pickup) o).paint(g);
			} else {
				((CarEntity) o).markDirty();
				((CarEntity) o).paint(g);
			}
		}
		for (int i = 0; i < racers.size; i++) {
			((Car) racers.get(i)).paint(g);
		}
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < objects.size; i++) {
				Object o = objects.get(i);
				if (o instanceof Building) {
					if (pass == 0) {
						((Building) o).drawDamage(g);
					} else {
						((Building) o).drawAll(g);
					}
				} else if (o instanceof SolidSphere) {
					if (pass == 0) {
						((SolidSphere) o).draw(g);
					} else {
						((SolidSphere) o).render(g);
					}
				}
			}
		}
		for (int i = 0; i < shots.size; i++) {
			((Projectile) shots.get(i)).paint(g);
		}
		g.translate(cx, cy);
		hud.paint(g, 0, score, kills);
		lights.paint(g);
		panel.paintPopup(g);
		navis.paint(g);
		if (paused) {
			g.setColor(-1);
			g.setFont(font);
			g.drawString(GameEngine.texts[10], w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Keys: 52/88 left, 54/86 right, 50/85 gas, 56/87 brake, 53/91 fire (type 0 press, 1
	 * release); 89 pauses. Once the race is over the keys scroll the result list.
	 */
	public final void handleKey(int key, int type) {
		if (over) {
			panel.keyEvent(key, type);
			return;
		}
		int bit = key == 52 || key == 88 ? 1 : key == 54 || key == 86 ? 2 : key == 50 || key == 85 ? 4 : key == 56 || key == 87 ? 8 : key == 53 || key == 91 ? 16 : 0;
		if (type == 0) {
			keys |= bit;
			if (key == 89) {
				setPaused(true);
			}
		} else if (type == 1) {
			keys &= ~bit;
		}
	}

	/**
	 * A touch on the control strip at the bottom gives gas and steers left on its left quarter,
	 * right on its right quarter, and fires in between.
	 */
	public final void pointerPressed(int x, int y) {
		if (over) {
			panel.pointerPressed(x, y);
			return;
		}
		pointerDragged(x, y);
	}

	public final void pointerDragged(int x, int y) {
		if (over) {
			panel.pointerDragged(x, y);
			return;
		}
		int w = GameEngine.width;
		touch = y < navis.getY() ? 0 : 4 | (x < w / 4 ? 1 : x >= w - w / 4 ? 2 : 16);
	}

	public final void pointerReleased(int x, int y) {
		if (over) {
			panel.pointerReleased(x, y);
		}
		touch = 0;
	}

	/**
	 * A touch on the HUD pauses the race.
	 */
	public final boolean isPauseHit(int x, int y) {
		return !over && y < hud.getBottom();
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
		keys = touch = 0;
		lights.setPaused(paused);
		panel.setPaused(paused);
	}

	public final boolean isPaused() {
		return paused;
	}

	/**
	 * The left soft key shows once the lights went green.
	 */
	public final boolean isSoftKeyVisible() {
		return going || over;
	}

	public final boolean isShowingResults() {
		return over;
	}

	/**
	 * True once after a race started: the garage lists what the new race type allows.
	 */
	public final boolean needsRefresh() {
		boolean result = refresh;
		refresh = false;
		return result;
	}

	/**
	 * Milliseconds raced, pauses not counted.
	 */
	public final long getRaceTime() {
		return clock.getMillis();
	}

	public final int getRaceMode() {
		return raceType;
	}

	/**
	 * The 0-based place of a car: finished cars by their order, then the others by laps,
	 * checkpoints and the distance to their next checkpoint; wrecked cars last.
	 */
	public final int getPosition(Car car) {
		int place = 0;
		for (int i = 0; i < racers.size; i++) {
			if (rank((Car) racers.get(i)) > rank(car)) {
				place++;
			}
		}
		return place;
	}

	private long rank(Car car) {
		if (car.place >= 0) {
			return Long.MAX_VALUE - car.place;
		}
		if (car.isWrecked()) {
			return Long.MIN_VALUE;
		}
		int n = gates.length;
		return ((long) car.lap * n + (car.gate + n - 1) % n) * 100000 - new Vector2(car.getPosition(), gates[car.gate].getCenter()).getLength();
	}

	/**
	 * The player's lap, 1 to the map's lap count.
	 */
	public final int getLap() {
		return Math.min(laps, player.lap + 1);
	}

	// Results

	public final boolean isOver() {
		return over;
	}

	/**
	 * Won, unless that win completed the season (see isCompleted).
	 */
	public final boolean isRaceWon() {
		return won && !completed;
	}

	/**
	 * This race won the last of the 15 maps.
	 */
	public final boolean isCompleted() {
		return completed;
	}

	public final boolean isPractice() {
		return raceType == 0;
	}

	/**
	 * The player's final place, 0-based; 3 for a lost target or countdown race or a wrecked car.
	 */
	public final int getPosition() {
		return position;
	}

	public final boolean isSeasonFinished() {
		for (int i = 0; i < wonMaps.length; i++) {
			if (!wonMaps[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Coins the race earned; they are already in the shop's purse.
	 */
	public final int getCollected() {
		return collected;
	}

	/**
	 * Retries the retry offer sells: 3 once a career race was tried three times, else 0.
	 */
	public final int getRetryCost() {
		return isPractice() || tries < 3 ? 0 : 3;
	}

	/**
	 * How often this race was started in a row.
	 */
	public final int getRetries() {
		return tries;
	}

	public final void clearResult() {
		won = completed = false;
		collected = 0;
	}
}
