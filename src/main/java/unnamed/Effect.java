package unnamed;

/**
 * An effect sent to clients: bit 1 of flags marks a direction, bit 2 a target.
 */
public class Effect {
	public int flags;
	public Vector3 position = new Vector3();
	public int duration;
	public Vector3 direction = new Vector3();
	public int frame;
	public int target;
}
