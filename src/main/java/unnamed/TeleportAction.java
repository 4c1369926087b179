package unnamed;

import fallen.FallenMidlet;

/**
 * A spark at a point: a shot's hit (effect type 2) or a unit teleported in (UnitSpawner). It plays
 * the clip of the given sequence id and turns with the view.
 */
public class TeleportAction {
	// the effect record: kind 0 when the shot hit an entity, 1 when it hit a wall
	public static void apply(Vector3 pos, int cell, int kind) {
		// kind is used as the sequence id, so it picks clip 0 or clip 1.
		trigger(pos, cell, kind);
	}

	public static void trigger(Vector3 pos, int cell, int sequence) {
		PoolItem item = FallenMidlet.game.scene.effectPool.acquire();
		if (item == null)
			return;
		// The effect type is 2, whether the spark comes from a hit or a teleport.
		item.start(2, pos);
		item.placement.links[0] = cell;
		item.setState(sequence);
		item.activate();
	}

	// view: the camera's angles
	public static int step(PoolItem item, int dt, Vector3 view) {
		// The spark copies the camera's angles each frame, so it keeps facing the view.
		item.rotation.copyFrom(view);
		return item.advance(dt) ? 0 : 1;
	}
}
