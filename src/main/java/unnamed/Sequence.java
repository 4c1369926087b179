package unnamed;

/**
 * One animation of a model: its id, the mesh index of each frame and how long each frame lasts
 * in milliseconds.
 */
public class Sequence {
	public int id;
	/**
	 * frames and durations are parallel arrays, and frameCount says how many entries are used.
	 */
	public int[] frames;
	public int[] durations;
	public int frameCount;
}
