package unnamed;

/**
 * Counts the drawn frames and the time they cover.
 */
public class FrameTimer {
	public static int frames;
	public static int time;

	public static void tick(int dt) {
		// Neither counter is ever reset here; both only grow.
		frames++;
		time += dt;
	}
}
