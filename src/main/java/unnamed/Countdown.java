package unnamed;

/**
 * A flash of the given kind at a point (EffectsLayer.spawn), shown for the length of its clip.
 */
public class Countdown {
	public static void spawn(EntityPool pool, int kind, Vector3 pos) {
		PoolItem item = pool.acquire();
		// With the pool empty, the flash is dropped.
		if (item == null)
			return;
		item.start(1, pos);
		item.setState(kind);
		// A kind with no clip (-1) leaves the counter as it was.
		if (item.clip != -1)
			item.counter = item.animation.clips[item.clip].length;
		item.activate();
	}

	// 0 once the time is up
	public static int update(PoolItem item, int dt) {
		item.counter -= dt;
		// Worked: a 600 ms clip lasts six 100 ms updates, and the update that reaches 0 returns 0.
		return item.counter > 0 ? 1 : 0;
	}
}
