package unnamed;

import java.util.Vector;

/**
 * A door: a GroupEntity that stands closed, blocking ships and shots (flag 0x80000, in their
 * masks), until a collider with the layers it asks for touches it (LayerResetListener resets the
 * counter of the door and of its members). It then stays open, unlinked from the world, until
 * counter has counted OPEN ms.
 */
public class GroupEntity2 extends GroupEntity {
	private static final int OPEN = 2000;
	private static LayerResetListener sharedListener = new LayerResetListener();

	// the doors that open together with this one (each resets all of them), or null
	public Vector members;
	// ms since the door was last touched
	public int counter;

	public void initialize(boolean is_server) {
		super.initialize(is_server);
		// Marks the door as blocking ships and shots that carry this bit in their masks.
		flags |= 0x80000;
		collisionListener = sharedListener;
		// Starting at OPEN makes a new door stand closed.
		counter = OPEN;
	}

	public void update(int frame_dt) {
		// Counting stops once OPEN is reached, so counter never overflows. For example, 1990 + 33
		// = 2023 closes the door.
		if (counter < OPEN)
			counter += frame_dt;
		if (counter < OPEN)
			detach();
		else
			attach();
	}

	/**
	 * Client: an open door (not linked) is not drawn.
	 */
	public void draw(int frame_dt) {
		// The attachment is shown only while flag 0x1000 is set.
		if (attachment != null)
			attachment.setActive((flags & 0x1000) != 0);
	}
}
