/*
 * Creates units as pooled items and drives their animation afterward: spawnUnit fills and
 * activates an item at a position, then triggers a teleport action there, and updateProgress
 * advances it each tick.
 */
package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

public class UnitSpawner
{
	private static Random random;

	static
	{
		random = new Random();
	}

	// do not instantiate
	private UnitSpawner()
	{

	}

	public static void spawnUnit(Vector3 pos, int owner, Entity requestor)
	{
		// Create the effect
		FallenMidlet.game.effects.spawn(7, pos);

		PoolItem item;

		// With no free pool item no unit is made, though the spawn effect above has already been
		// created.
		if ((item = requestor.world.effectPool.acquire()) == null)
			return;

		item.typeFlags = 0x2120400;  // type flags
		item.counter = 0;
		item.placement.position.copyFrom(pos);

		item.velocity.fill(0.0f);
		item.type = 5;
		// Each color channel gets its own random value in [0, 1).
		item.color.values[0] = random.nextFloat();
		item.color.values[1] = random.nextFloat();
		item.color.values[2] = random.nextFloat();

		item.animation = AnimationLibrary.get(11);
		item.attachment = null;
		item.placement.links[0] = owner;
		// Link 0 is the owner; the loop clears the one remaining link.
		for (int i = 1; i < 2; i++)
			item.placement.links[i] = -1;
		item.clip = -1;
		item.setState(0);
		item.kind = 5;
		item.progress = 0.f;
		item.activate();

		TeleportAction.trigger(
			item.placement.position,
			item.placement.links[0],
			9);
	}

	// Advances the item's animation.  Once the animation
	// has ended the item is released, otherwise its
	// progress is updated.
	public static int updateProgress(PoolItem item, int time)
	{
		if (item.advance(time))
		{
			item.release();
			return 0;
		}

		// Progress is the frame's base plus offset plus elapsed time over the clip length, e.g.
		// (10 + 5 + 5) / 40 = 0.5.
		item.progress = (float)(
			item.animation.clips[item.clip].bases[item.frame] +
			item.animation.clips[item.clip].offsets[item.frame] +
			item.elapsed)
			/ item.animation.clips[item.clip].length;
		return 1;
	}
}
