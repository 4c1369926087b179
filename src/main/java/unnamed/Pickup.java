package unnamed;

/**
 * An effect on an entity (effect type 3): it stays on the entity for the length of its clip.
 */
public class Pickup {
	// the sequence id the effect plays: its effect type
	private static final int SEQUENCE = 3;

	public static void apply(Entity entity) {
		PoolItem item = entity.world.effectPool.acquire();
		if (item == null)
			return;
		// The effect type is 3, which is also the sequence id set below.
		item.start(3, entity.placement.position);
		item.subject = entity;
		item.setState(SEQUENCE);
		item.activate();
	}

	public static int update(PoolItem item, int dt) {
		if (item.advance(dt))
			return 0;
		// Each frame the effect sits at its subject's current position. It returns 0 once the clip
		// has played out, and 1 while it is still playing.
		item.placement.position.copyFrom(item.subject.placement.position);
		return 1;
	}
}
