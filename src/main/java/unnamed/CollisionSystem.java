package unnamed;

import java.util.Vector;

/**
 * Keeps one body per entity that asks for one: the position it was made at.
 */
public class CollisionSystem {
	public Vector bodies = new Vector();

	/**
	 * Returns the new body's id, its index in bodies.
	 */
	public int createBody(Vector3 pos) {
		Vector3 body = new Vector3();
		body.copyFrom(pos);
		bodies.addElement(body);
		// Ids are indices, so bodies must never be removed or reordered.
		return bodies.size() - 1;
	}
}
