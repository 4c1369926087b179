package unnamed;

/**
 * An effect sent to clients: its kind (type) at a position in a cell; bit 1 of flags marks a
 * direction, bit 2 a target.
 */
public class Effect {
	public int flags;
	public Vector3 position = new Vector3();
	public int cell;
	/**
	 * Meaningful only when bit 1 of flags is set, as target is with bit 2.
	 */
	public Vector3 direction = new Vector3();
	public int type;
	public int target;
}
