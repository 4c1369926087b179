package unnamed;

/**
 * A player's node that stands where it is placed: it blocks ships and shots (flag 0x2, as a
 * ship), has a hull and comes back after its death like a ship, but neither moves nor fires.
 */
public class Building extends ColliderEntity {
	public void initialize(boolean is_server) {
		// 0x800000 marks it as newly placed until the next update; 0x2 lets ships and shots hit
		// it.
		flags = 0x800002;
		// It never moves, so it tests against nothing.
		collisionMask = 0;
		for (int i = 0; i < 2; i++)
			placement.links[i] = world.world.add(placement.position, -1, false, i);
		resetState();
		attach();
		hull = 100;
		maxHull = 100;
		respawnTime = 20;
		score = 50;
	}

	public void update(int dt) {
		// Cleared on the first update, so the newly placed mark lasts one server update.
		flags &= ~0x800000;
		if (hull <= 0) {
			flags |= 0x10;
			respawn(dt);
		}
	}
}
