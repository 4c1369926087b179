package unnamed;

import fallen.FallenMidlet;

/**
 * Runs the game server loop on its own thread: initializes the level, ticks every 100 ms while the
 * updater stays active, then sends stop and cleans up.
 */
public class GameServerThread extends Thread
{
	private boolean running = true;  // cleared once the server has shut down
	private boolean started = false;  // set once initialization has succeeded
	/**
	 * Set by shutdown or a failed load or open; the loop checks it once per tick.
	 */
	private volatile boolean stopRequested;

	public ServerUpdater updater;
	public GameContext context;
	public int sceneId;
	public boolean terminated = false;

	public GameServerThread()
	{
		stopRequested = false;
		sceneId = -1;
	}

	public boolean initialize()
	{
		try
		{
			sceneId = LevelConfig.levelIndex;

			// context initialization
			context = new GameContext(
				new CollisionWorld(),
				new World(),
				new EntityList(),
				null,
				new CollisionSystem(),
				new EffectSystem(),
				new EntryList());

			// load the level into the context
			if (!MapLoader.load(sceneId, context.world, context.resources, context.logic))
			{
				// Marks the thread as stopping so the loop never runs for a level that failed to
				// load.
				stopRequested = true;
				return false;
			}
			context.logic.setup(context, true);

			updater = new ServerUpdater(this);
			if (!updater.open())
			{
				stopRequested = true;
				return false;
			}

			Runtime.getRuntime().gc();

			started = true;
			return true;
		}
		catch (Exception e)
		{
			// Any exception during setup is reported as failure; run then calls cleanup.
			return false;
		}
	}

	public void shutdown()
	{
		stopRequested = true;

		try
		{
			// Blocks until run has sent stop and finished cleanup, so callers never see a
			// half-torn-down server.
			join();
		}
		catch (Exception e) {}
	}

	private void cleanup()
	{
		try
		{
			// Cleared first so the server reads as not started even if closing the updater throws.
			started = false;
			// When initialize failed before the updater was built, this throws and the catch skips
			// the remaining resets.
			updater.close();
			updater = null;
			context = null;
			sceneId = -1;

			Runtime.getRuntime().gc();
		}
		catch (Exception e) {}

		running = false;
		terminated = true;
		FallenMidlet.statusText = "server terminated";
	}

	// This is the main game loop
	public void run()
	{
		// Maximum priority keeps the fixed 100 ms tick as close to schedule as possible.
		setPriority(Thread.MAX_PRIORITY);

		// call initialize
		if (!initialize())
		{
			cleanup();
			return;
		}

		updater.sendStart();

		// main loop, one tick every 100 ms
		while (!stopRequested)
		{
			try
			{
				long start = System.currentTimeMillis();

				FallenMidlet.frameTime = 100;  //current frame time
				// The loop exits once the updater neither receives within 100 ms nor reports
				// itself active.
				if (updater.poll(100) || updater.isActive())
				{
					// update the game state
					context.logic.updateAll(100);

					context.props.drawAll(100);

					updater.sendUpdate();

					// sleep for the rest of the tick
					long sleep = 100 - (System.currentTimeMillis() - start);
					// For example, if the tick work took 30 ms, the thread sleeps 70 ms; if it
					// took 100 ms or more, it only yields.
					if (sleep > 0)
						sleep(sleep);
					else
						Thread.yield();
				}
				else
				{
					break;
				}
			}
			catch (Exception e) {}
		}

		updater.sendStop();

		cleanup();
	}
}
