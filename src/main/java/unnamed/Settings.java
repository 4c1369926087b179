package unnamed;

/**
 * The settings the menu edits and the game reads. Key bindings are MIDP key codes (the defaults
 * are MicroEmulator's: arrows -1..-4, Return -5, '*' 42, '#' 35, F1 -6).
 */
public class Settings {
	public static boolean singlePlayer;
	/** "local" for the pipe to the server in this MIDlet, otherwise "ip:port"; null until a game starts. */
	public static String serverAddress;
	/** 127.0.0.1 */
	public static int serverIp = 0x7F000001;
	public static int serverPort = 5555;
	public static int playerTeam;
	public static String playerName = "player";

	public static int keyUp = -1;
	public static int keyDown = -2;
	public static int keyLeft = -3;
	public static int keyRight = -4;
	public static int keyFire1 = -5;
	public static int keyFire2 = 42;
	public static int keyStrafe = 35;
	public static int keyMenuToggle = -6;

	/**
	 * The number settings by the names menu.txt gives them (CYCLE and VALUE nodes): team, level,
	 * port, and ip0..ip3, the octets of serverIp from the first. Unknown names read 0.
	 */
	public static int get(String name) {
		if (name.equals("team")) {
			return playerTeam;
		}
		if (name.equals("level")) {
			return LevelConfig.levelIndex;
		}
		if (name.equals("port")) {
			return serverPort;
		}
		int octet = octet(name);
		if (octet >= 0) {
			// Octet 0 is the high byte. For 0x7F000001, ip0 reads 127 and ip3 reads 1.
			return (serverIp >>> (24 - 8 * octet)) & 0xFF;
		}
		return 0;
	}

	/** Unknown names are not stored. */
	public static void set(String name, int value) {
		if (name.equals("team")) {
			playerTeam = value;
		}
		else if (name.equals("level")) {
			// The level is stored in LevelConfig, not in Settings.
			LevelConfig.levelIndex = value;
		}
		else if (name.equals("port")) {
			serverPort = value;
		}
		else {
			int octet = octet(name);
			if (octet >= 0) {
				int shift = 24 - 8 * octet;
				// Only the low 8 bits are kept, so a value of 300 stores 44. The other octets are
				// unchanged.
				serverIp = (serverIp & ~(0xFF << shift)) | ((value & 0xFF) << shift);
			}
		}
	}

	/** ip0..ip3 give 0..3, other names -1. */
	private static int octet(String name) {
		// "ip4", "ip" and "ipx" all give -1.
		if (name.length() == 3 && name.startsWith("ip") && name.charAt(2) >= '0' && name.charAt(2) <= '3') {
			return name.charAt(2) - '0';
		}
		return -1;
	}
}
