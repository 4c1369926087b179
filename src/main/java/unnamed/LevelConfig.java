package unnamed;

/** The level the server loads (MapLoader's level number). */
public class LevelConfig {
	/**
	 * Read when the server loads its level, the file /level<n>.txt.
	 */
	public static int levelIndex;
}
