package unnamed;

import java.util.Random;

/**
 * Bundles the per-game subsystems and a shared random source; the effect pool may be null.
 */
public class GameContext
{
	public Random random = new Random();
	public CollisionWorld world;
	public World logic;
	public EntityList props;
	public EntityPool effectPool;
	public CollisionSystem resources;
	public EffectSystem audio;
	public EntryList effects;

	public GameContext(CollisionWorld world, World logic, EntityList props, EntityPool effectPool,
		CollisionSystem resources, EffectSystem audio, EntryList effects)
	{
		this.world = world;
		this.logic = logic;
		this.props = props;
		this.effectPool = effectPool;

		this.resources = resources;
		this.audio = audio;
		this.effects = effects;
	}
}
