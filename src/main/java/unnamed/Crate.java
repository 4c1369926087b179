package unnamed;

/**
 * A player's node that drifts: hits push it, it coasts to a stop and stops at walls; it blocks
 * ships and shots (flag 0x2, as a ship), has a hull and comes back after its death, but neither
 * steers nor fires.
 */
public class Crate extends ColliderEntity {
	public void initialize(boolean is_server) {
		flags = 0x800002;
		// 0xC0002 is the mask a missile uses, so a crate stops at the same things.
		collisionMask = 0xc0002;
		for (int i = 0; i < 2; i++)
			placement.links[i] = world.world.add(placement.position, -1, false, i);
		resetState();
		attach();
		hull = 100;
		maxHull = 100;
		respawnTime = 20;
		score = 50;
		maxSpeed = 20.0f;
		friction = 0.15f;
		// Worked: one missile's push of 81920 times 0.0002 gives about 16 units per tick.
		dampening = 0.0002f;
	}

	public void update(int dt) {
		flags &= ~0x800000;
		if (hull <= 0) {
			flags |= 0x10;
			respawn(dt);
			return;
		}
		// With no keys down, steer only coasts it, by 0.15 * 20 = 3 units per 100 ms tick.
		controls = 0;
		steer(0.0f, 0.0f, dt);
		updateMovement(dt);
	}
}
