/*
 * Sets up an entity whose collisions, on the server only, go to one BoostEffect listener shared by
 * all instances; on clients it gets no mask and no listener. In both cases it registers its
 * position with the world, creates a body and starts sequence 0.
 */
package unnamed;

public class ConfigurableEntity extends Actor2 {


	private static CollisionListener sharedListener = new BoostEffect();

	public void initialize(boolean is_server) {

		model = Config.load(14);

		flags = 2048;

		if (is_server) {
			collisionMask = 2;
			collisionListener = sharedListener;
		}
		else {
			collisionMask = 0;
			collisionListener = null;
		}

		for (int i = 0; i < 2; i++) {
			placement.links[i] = -1;
		}

		
		placement.links[0] = world.world.add(placement.position, -1, false, 0);

		placement.body = world.resources.createBody(placement.position);

		updateBounds();
		attach();
		setSequence(0);

		kind = 8;

		lifetime = -1;

	}
		
}
