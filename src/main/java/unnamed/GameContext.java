package unnamed;

import java.util.Random;

/**
 * Bundles the per-game subsystems and a shared random source; the listener may be null.
 */
public class GameContext
{
	public Random random = new Random();
	public CollisionWorld world;
	public World logic;
	public EntityList input;
	public EntityPool listener;
	public CollisionSystem resources;
	public EffectSystem audio;
	public EntryList network;

	public GameContext(CollisionWorld world, World logic, EntityList input, EntityPool listener,
		CollisionSystem resources, EffectSystem audio, EntryList network)
	{
		this.world = world;
		this.logic = logic;
		this.input = input;
		this.listener = listener;

		this.resources = resources;
		this.audio = audio;
		this.network = network;
	}
}
