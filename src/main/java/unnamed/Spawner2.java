package unnamed;

/**
 * A unit spawn that waits: when its counter (ms) runs out it spawns a unit at its place for the
 * owner in its first link, then ends.
 */
public class Spawner2 {
	public static int update(PoolItem item, int dt) {
		item.counter -= dt;
		if (item.counter > 0)
			return 1;
		// counter may have gone below zero by now. The unit is spawned once, and returning 0 ends
		// the item.
		UnitSpawner.spawnUnit(item.placement.position, item.placement.links[0], item);
		return 0;
	}
}
