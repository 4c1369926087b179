package unnamed;

/**
 * Where an entity stands: its position, the collision cells it is linked into (-1 for none) and
 * the body made for it by the CollisionSystem.
 */
public class Placement {
	public Vector3 position = new Vector3();
	public int[] links = { -1, -1 };
	public int body = -1;

	/**
	 * The link values are copied into this placement's own array, so later changes to other do not
	 * show here.
	 */
	public void copyFrom(Placement other) {
		position.copyFrom(other.position);
		links[0] = other.links[0];
		links[1] = other.links[1];
		body = other.body;
	}
}
