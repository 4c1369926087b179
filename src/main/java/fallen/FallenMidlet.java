package fallen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.GameServerThread;
import unnamed.MenuThread;

/**
 * The start class: builds the canvas, the menu thread and the game loop once, and shows the canvas.
 */
public class FallenMidlet extends MIDlet {
	public static FallenMidlet midlet;
	public static GameCanvas canvas;
	public static GameLoop game;
	public static MenuThread menu;
	public static GameServerThread server;
	public static Object connectLock = new Object();
	/** The status line, drawn on the canvas after each frame (lines split at '\n'). */
	public static String statusText = "";
	public static int frameTime;
	public static String sceneName = "";

	protected void startApp() {
		// startApp runs again after each resume; the canvas, menu and game loop are made only on
		// the first call, so a resume keeps the same ones.
		if (canvas == null) {
			midlet = this;
			canvas = new GameCanvas();
			menu = new MenuThread(canvas);
			game = new GameLoop(canvas);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	/**
	 * Each part is checked for null, because this may run before startApp has made it.
	 */
	protected void destroyApp(boolean unconditional) {
		if (server != null) {
			server.shutdown();
		}
		if (game != null) {
			game.shutdown();
			// As DISCONNECT does, so that a host drops this player at once.
			if (game.connection != null)
				game.connection.disconnect();
		}
		if (menu != null) {
			menu.shutdown();
		}
	}

	public void doExit() {
		// destroyApp must run first: the platform does not call destroyApp for a MIDlet that calls
		// notifyDestroyed itself.
		destroyApp(true);
		notifyDestroyed();
	}
}
