package unnamed;

/**
 * A player's node (a Ship, a Building or a Crate): the stats SceneWriter sends, its motion and
 * its death. Times are in ms; speeds are world units per server tick of 100 ms.
 */
public abstract class ColliderEntity extends Entity {
	public int id;
	public String name;
	// The stats SceneWriter sends: missiles and bombs left, the hull (sent as health), the armor
	// (the shield a boost gives, taken before the hull) and the score (sent as kills).
	public int missiles;
	public int bombs;
	public int hull;
	public int armor;
	public int kills;
	// damage taken since the last update sent; SceneWriter sends it once and clears it
	public int pendingDelta;
	// the tick SceneWriter stamps while flag 0x800000 (set by initialize: newly placed) is up
	public int lastTick;
	// the layer bits a door asks of the collider that opens it (LayerResetListener)
	public int layers;
	// the key bits of the player's last input (ServerUpdater)
	public int controls;
	// the motion in units per tick, sent as the node's velocity (velocity holds the angles)
	public Vector3 motion = new Vector3();

	public int maxHull;
	public int shieldMax;
	public float maxSpeed;
	// radians per second
	public float turnRate;
	// shares of maxSpeed gained (thrust, strafe), lost (brake, reverse) and lost coasting, per tick
	public float acceleration;
	public float brakeForce;
	public float friction;
	// units per tick of downward motion gained each tick
	public float gravity;
	// the share of a hit's push that becomes motion
	public float dampening;
	// Ship sets these too; no rule here uses them
	public float range;
	public float turnSpeed;
	public float drag;
	public int fuel;
	// server ticks dead before the node comes back
	public int respawnTime;
	// what destroying this node adds to the attacker's score
	public int score;
	// ms until the guns may fire again
	public int cooldown;
	// the level entity (a spawn point) where the node comes back after its death: the death
	// effect marks it on the clients
	public int spawnPoint;
	public Launcher leftLauncher = new Launcher();
	public Launcher rightLauncher = new Launcher();
	private int deadTime;

	private static Vector3 step = new Vector3();
	private static Vector3 before = new Vector3();

	/**
	 * Clears what a new life starts without: motion, cooldown, armor, the time dead; chooses the
	 * spawn point of the next life and sets the bounds the first slide needs.
	 */
	public void resetState() {
		motion.set(0.0f, 0.0f, 0.0f);
		cooldown = 0;
		armor = 0;
		deadTime = 0;
		spawnPoint = -1;
		// Level entities that are NullEntity are the spawn points, and one is picked at random.
		// With none, spawnPoint stays -1 and the node comes back where it died.
		Entity[] level = world.logic.entities;
		int n = 0;
		for (int i = 0; i < level.length; i++) {
			if (level[i] instanceof NullEntity)
				n++;
		}
		if (n > 0) {
			n = world.random.nextInt(n);
			// Counts n down to the chosen spawn point; the loop ends because n is below the count.
			for (int i = 0; spawnPoint == -1; i++) {
				if (level[i] instanceof NullEntity && n-- == 0)
					spawnPoint = i;
			}
		}
		updateBounds();
	}

	/**
	 * Counts a dead node's time: the wreck is unlinked at once, and after respawnTime server ticks
	 * (20 are 2 seconds) initialize starts it again at its spawn point.
	 */
	public void respawn(int dt) {
		detach();
		deadTime += dt;
		// respawnTime is in ticks and deadTime in ms: 20 ticks need 2000 ms.
		if (deadTime < respawnTime * 100)
			return;
		if (spawnPoint != -1)
			placement.position.copyFrom(world.logic.entities[spawnPoint].placement.position);
		initialize(true);
	}

	/**
	 * Turns the heading (velocity.values[1]) with LEFT/RIGHT at turnRate and sets the wanted
	 * motion from the keys: UP thrusts to maxSpeed, DOWN brakes and reverses to half of it,
	 * STRAFE with LEFT/RIGHT slides sideways; with no key the motion coasts to a stop. range (as
	 * the range field) is not used by these rules.
	 */
	public void steer(float range, float turnRate, int dt) {
		float f = dt / 100.0f;
		// turn is +1, -1, or 0 when both keys or neither are down.
		int turn = ((controls & 0x4) != 0 ? 1 : 0) - ((controls & 0x20) != 0 ? 1 : 0);
		int side = 0;
		// With STRAFE (0x400) the turn keys slide sideways instead, and the heading holds.
		if ((controls & 0x400) != 0) {
			side = -turn;
			turn = 0;
		}
		// turnRate is in rad/s and dt in ms: 3 rad/s over 100 ms turns 0.3 rad. The parameter
		// hides the field; Crate passes 0, so it never turns.
		velocity.values[1] += turn * turnRate * dt / 1000.0f;
		// Kept within 0..2π; one wrap is enough while a step turns less than 2π.
		if (velocity.values[1] > 6.2831855f)
			velocity.values[1] -= 6.2831855f;
		if (velocity.values[1] < 0.0f)
			velocity.values[1] += 6.2831855f;
		float sin = (float) Math.sin(velocity.values[1]);
		float cos = (float) Math.cos(velocity.values[1]);
		// forward is (sin, 0, cos), right is (-cos, 0, sin)
		float ahead = motion.values[0] * sin + motion.values[2] * cos;
		float aside = -motion.values[0] * cos + motion.values[2] * sin;
		if ((controls & 0x2) != 0)
			ahead = Math.min(maxSpeed, ahead + acceleration * maxSpeed * f);
		else if ((controls & 0x40) != 0)
			ahead = Math.max(-maxSpeed / 2, ahead - brakeForce * maxSpeed * f);
		else
			ahead = coast(ahead, friction * maxSpeed * f);
		if (side != 0)
			aside = Math.max(-maxSpeed, Math.min(maxSpeed, aside + side * acceleration * maxSpeed * f));
		else
			aside = coast(aside, friction * maxSpeed * f);
		motion.values[0] = ahead * sin - aside * cos;
		// Gravity keeps adding up here; only updateMovement cuts it, when a floor stops the node.
		motion.values[1] -= gravity * f;
		motion.values[2] = ahead * cos + aside * sin;
	}

	/**
	 * Moves speed toward zero by loss without crossing it; a loss of 0 leaves the speed as it is.
	 */
	private static float coast(float speed, float loss) {
		if (speed > loss)
			return speed - loss;
		if (speed < -loss)
			return speed + loss;
		return 0.0f;
	}

	/**
	 * Moves by the motion through World.pushOut, which stops the node at walls and slides it along
	 * them and lets it touch pickups and doors; the motion becomes what was really moved.
	 */
	public void updateMovement(int dt) {
		float f = dt / 100.0f;
		// Kept because pushOut moves placement.position.
		before.copyFrom(placement.position);
		step.copyFrom(placement.position);
		for (int k = 0; k < 3; k++)
			step.values[k] += motion.values[k] * f;
		world.logic.pushOut(this, step);
		// A dt of 0 would divide by zero, so the motion is then kept as it was.
		if (f > 0.0f) {
			for (int k = 0; k < 3; k++)
				motion.values[k] = (placement.position.values[k] - before.values[k]) / f;
		}
	}

	/**
	 * Plays the node's sequence: when the arming sequence 9 of a new ship ends, sequence 0 follows
	 * and the guns may fire. The armor is kept within shieldMax.
	 */
	public void updateWeapons(int dt) {
		if (model != null && advanceFrame(dt) && getSequenceId() == 9)
			setSequence(0);
		if (armor > shieldMax)
			armor = shieldMax;
	}

	/**
	 * Client: a copy of the model placed and turned by the heading; a dead node (0x10) is hidden.
	 */
	public void draw(int dt) {
		// The first call only makes the copy; it is turned and placed from the next call on. With
		// no model, nothing is drawn.
		if (attachment == null) {
			if (model != null)
				attachment = AttachmentRegistry.create(model.meshes[0][0], placement.position);
			return;
		}
		attachment.setActive((flags & 0x10) == 0);
		// The heading goes from radians to degrees; +180 turns the model about Y.
		attachment.node.setOrientation(velocity.values[1] * 57.295776f + 180.0f, 0.0f, 1.0f, 0.0f);
		attachment.node.setTranslation(placement.position.values[0], placement.position.values[1],
				placement.position.values[2]);
	}
}
