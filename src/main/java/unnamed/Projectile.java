package unnamed;

import fallen.FallenMidlet;

/**
 * A tracer (effect type 6): flies from the muzzle along the shot's yaw and pitch over the shot's
 * length, and ends with a spark when the shot hit something.
 */
public class Projectile {
	// units per millisecond
	private static final float SPEED = 2.0f;

	public static void spawn(Vector3 pos, int cell, float yaw, float pitch, float length, boolean hit) {
		PoolItem item = FallenMidlet.game.scene.effectPool.acquire();
		if (item == null)
			return;
		item.start(6, pos);
		item.placement.links[0] = cell;
		// the direction Shooter2 traces the shot along
		item.velocity.set((float) Math.sin(yaw), (float) Math.sin(pitch), (float) Math.cos(yaw));
		item.rotation.set(0.0f, yaw, 0.0f);
		// counter holds the remaining distance in whole units, so the fractional part of length is
		// dropped.
		item.counter = (int) length;
		item.hit = hit;
		item.activate();
	}

	public static int update(PoolItem item, int dt) {
		float step = SPEED * dt;
		// The step is clamped so the tracer stops at the shot's end. With counter 5 and dt 16, a
		// step of 32 becomes 5.
		if (step > item.counter)
			step = item.counter;
		for (int i = 0; i < 3; i++)
			item.placement.position.values[i] += item.velocity.values[i] * step;
		item.counter -= (int) step;
		if (item.counter > 0)
			return 1;
		if (item.hit)
			TeleportAction.trigger(item.placement.position, item.placement.links[0], 0);
		return 0;
	}
}
