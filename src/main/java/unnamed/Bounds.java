package unnamed;

/**
 * An axis-aligned box in 16.16 fixed point: a pose box relative to a position, or a box in the
 * world.
 */
public class Bounds {
	/**
	 * min must stay at or below max on each axis: CollisionWorld reads every box that way.
	 */
	public FixedVec3 min = new FixedVec3();
	public FixedVec3 max = new FixedVec3();
}
