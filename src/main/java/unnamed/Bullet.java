package unnamed;

/**
 * A missile: a Prop in context.props that flies straight on from a muzzle of its owner each
 * server tick; the first thing in its way (a wall, a ship, a closed door) is hit, the spark is sent
 * and the missile is done.
 */
public class Bullet extends Prop {
	// units per server tick (100 ms)
	private static final float SPEED = 48.0f;
	private static final int DAMAGE = 40;

	private Entity owner;
	// units per tick
	private Vector3 motion = new Vector3();

	private static FixedVec3 start = new FixedVec3();
	private static FixedVec3 end = new FixedVec3();
	private static FixedVec3 normal = new FixedVec3();
	private static Entity[] hit = new Entity[1];
	private static Vector3 scratch = new Vector3();

	/**
	 * Starts at the owner's muzzle offset, aimed as World.computeAim aims that muzzle.
	 */
	public Bullet(Entity owner, Vector3 offset) {
		this.owner = owner;
		world = owner.world;
		// computeAngles puts the missile at the muzzle; computeAim gives that muzzle's pitch and
		// heading offset.
		world.logic.computeAngles(owner.placement.position, offset, owner.velocity.values[1], placement.position);
		world.logic.computeAim(owner, offset, scratch);
		// velocity holds the angles, as for every entity: pitch, heading
		velocity.set(scratch.values[0], owner.velocity.values[1] + scratch.values[1], 0.0f);
		// Worked: pitch 0 and heading 0 give motion (0, 0, 48); cos(pitch) shrinks the level part
		// as the missile climbs.
		float level = (float) Math.cos(velocity.values[0]) * SPEED;
		motion.set((float) Math.sin(velocity.values[1]) * level, (float) Math.sin(velocity.values[0]) * SPEED,
				(float) Math.cos(velocity.values[1]) * level);
		id = 1;
		initialize(true);
	}

	public void update(int dt) {
		// Unlinked during the move and linked again by attach, so its links follow the new cell.
		detach();
		start.set(placement.position);
		end.set(placement.position);
		scratch.copyFrom(motion);
		// dt is in ms: a 50 ms update moves half a tick, 24 units.
		scratch.scale(dt / 100.0f);
		end.add(scratch);
		// 786434 is 0xC0002, which holds flag 0x2 of ships, buildings and crates. The owner is
		// passed as self so that the missile never hits it at the muzzle.
		int result = world.world.sweep(start, end, currentPose, placement.links, hit, normal, 0, false, 786434, owner);
		end.toFloats(placement.position);
		updateBounds();
		if (result == 1) {
			if (hit[0] != null) {
				// the push of a hit, as the hit-scans make it: the 2048-unit line scaled by the damage
				scratch.copyFrom(motion);
				// |motion| is SPEED, so the push is always 2048 * 40 = 81920 long along the flight
				// line, whatever the pitch.
				scratch.scale(2048.0f * DAMAGE / SPEED);
				Launcher.launch(hit[0], owner, DAMAGE, scratch, false);
				world.effects.addEntry(placement.position, placement.links[0], null, 2, 0);
			} else {
				world.effects.addEntry(placement.position, placement.links[0], null, 2, 1);
			}
			// The slot is static and shared by every missile; clearing it drops the reference to
			// the entity hit.
			hit[0] = null;
			destroyed = true;
			return;
		}
		// out of every cell (it started outside the level): nothing would stop it
		if (placement.links[0] == -1) {
			destroyed = true;
			return;
		}
		attach();
	}
}
