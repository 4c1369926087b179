/*
 * Runs the in-game menu on its own thread. The constructor reads every page from the /menu.txt
 * resource into pages, indexed by page number, sets up the camera and starts the thread. run then
 * polls keys about every 100 ms, toggles menuOpen, switches to requestedPage and hands the keys to
 * the current page, while render, called by other code, draws a sprite and that page. The threads
 * share menuOpen, requestedPage and rotation through public fields, and readToken and readLine
 * share one static 256-byte buffer.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public class MenuThread extends Thread {
	/**
	 * The field of view and near plane that updateCamera passes to setPerspective.
	 */
	private final float fovDegrees = 90.0f;
	private final float nearPlane = 4.0f;
	public Camera camera;
	private Transform cameraTransform;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Size of the view plane at the near distance; updateCamera sets it and render uses it as its
	 * scale.
	 */
	private float frustumHalfWidth;
	private float frustumHalfHeight;
	private Vector pages;
	public boolean menuOpen;
	private volatile boolean stopRequested;
	private int lastKeys;
	public float rotation;
	private GameCanvas canvas;
	private int currentPage;
	public int requestedPage;
	/**
	 * Shared by readToken and readLine; a token or line longer than 255 bytes overruns it, and the
	 * catch turns that into null.
	 */
	private static byte[] readBuffer;
	public static Class ownerClass;
	
	static {
		MenuThread.readBuffer = new byte[256];
	}
	
	public MenuThread(final GameCanvas canvas) {
		this.camera = new Camera();
		this.cameraTransform = new Transform();
		this.pages = new Vector();
		this.canvas = canvas;
		AppInit.init();
		this.loadMenu();
		this.currentPage = 0;
		this.stopRequested = false;
		this.menuOpen = true;
		this.lastKeys = 0;
		this.rotation = 0.0f;
		this.updateCamera();
		// start comes last so that run sees the pages and camera already set up.
		this.start();
	}
	
	public void shutdown() {
		// The flag is volatile, so run, which checks it once per tick, sees it without other
		// locking.
		this.stopRequested = true;
		try {
			// EXITGAME runs on this thread: it cannot wait for itself.
			if (Thread.currentThread() != this) {
				this.join();
			}
		}
		catch (Exception ex) {
		}
	}
	
	public static String readToken(final DataInputStream dataInputStream) {
		// Ends at NUL, space or LF, which is left out. A CR is overwritten by the next byte
		// because n does not move, so it is dropped. Any read error, end of stream included, gives
		// null. For "MENU 3\n", two calls return "MENU" and "3".
		int n = 0;
		try {
			while (true) {
				MenuThread.readBuffer[n] = dataInputStream.readByte();
				if (MenuThread.readBuffer[n] == 0 || MenuThread.readBuffer[n] == 32 || MenuThread.readBuffer[n] == 10) {
					break;
				}
				if (MenuThread.readBuffer[n] == 13) {
					continue;
				}
				++n;
			}
		}
		catch (Exception ex) {
			return null;
		}
		return new String(MenuThread.readBuffer, 0, n);
	}
	
	public static String readLine(final DataInputStream dataInputStream) {
		// Works like readToken, but spaces stay in the line and a read error is also printed.
		int n = 0;
		try {
			while (true) {
				MenuThread.readBuffer[n] = dataInputStream.readByte();
				if (MenuThread.readBuffer[n] == 0 || MenuThread.readBuffer[n] == 10) {
					break;
				}
				if (MenuThread.readBuffer[n] == 13) {
					continue;
				}
				++n;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return new String(MenuThread.readBuffer, 0, n);
	}
	
	private MenuPage readPage(final DataInputStream dataInputStream) {
		final MenuPage menuPage = new MenuPage();
		try {
			// Each keyword's reader consumes its own arguments, and unknown tokens are skipped. If
			// the stream ends before END, readToken gives null, equals throws and the whole page
			// comes back null.
			while (true) {
				final String token = readToken(dataInputStream);
				if (token.equals("TEXT")) {
					menuPage.nodes.addElement(TextPopup.load(dataInputStream, this));
				}
				else if (token.equals("LINK")) {
					menuPage.nodes.addElement(LinkNode.read(dataInputStream, this));
				}
				else if (token.equals("CYCLE")) {
					menuPage.nodes.addElement(CycleNode.read(dataInputStream, this));
				}
				else if (token.equals("FUNCTION")) {
					menuPage.nodes.addElement(CommandButton.read(dataInputStream, this));
				}
				else if (token.equals("VALUE")) {
					menuPage.nodes.addElement(ValueNode.read(dataInputStream, this));
				}
				else if (token.equals("SYSSTRING")) {
					menuPage.nodes.addElement(SysStringNode.read(dataInputStream, this));
				}
				else if (token.equals("ICON")) {
					menuPage.nodes.addElement(IconNode.read(dataInputStream, this));
				}
				else if (token.equals("MODEL")) {
					menuPage.nodes.addElement(ModelNode.read(dataInputStream, this));
				}
				else if (token.equals("STRING")) {
					menuPage.nodes.addElement(StringNode.read(dataInputStream, this));
				}
				else if (token.equals("KEYBIND")) {
					menuPage.nodes.addElement(KeyBindItem.fromStream(dataInputStream, this));
				}
				else if (token.equals("END")) {
					break;
				}
			}
		}
		catch (Exception ex) {
			return null;
		}
		menuPage.layout();
		return menuPage;
	}
	
	private void loadMenu() {
		// The Class is looked up once and cached in ownerClass.
		final Class ownerClass = (MenuThread.ownerClass == null) ? (MenuThread.ownerClass = loadClass("unnamed.MenuThread")) : MenuThread.ownerClass;
		try {
			final InputStream resourceAsStream = ownerClass.getResourceAsStream("/menu.txt");
			final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
			// Scans for MENU followed by a page number and then a page. Text before MENU is
			// skipped, and the first bad number, failed page or end of stream stops loading,
			// keeping the pages read so far.
			while (true) {
				final String token = readToken(dataInputStream);
				if (token == null) {
					break;
				}
				if (!token.equals("MENU")) {
					continue;
				}
				final String token2 = readToken(dataInputStream);
				if (token2 == null) {
					break;
				}
				int value;
				try {
					value = Integer.valueOf(token2);
				}
				catch (Exception ex) {
					break;
				}
				final MenuPage page = this.readPage(dataInputStream);
				if (page == null) {
					break;
				}
				// pages grows to fit the number, so numbers never listed stay null.
				if (value >= this.pages.size()) {
					this.pages.setSize(value + 1);
				}
				this.pages.setElementAt(page, value);
			}
			dataInputStream.close();
		}
		catch (Exception ex2) {}
	}
	
	private void updateCamera() {
		this.canvas.graphics.setCamera(this.camera, null);
		// Recomputes only when the canvas size changes; viewWidth starts at 0, so the first call
		// does it unless the canvas reports 0 by 0.
		if (this.viewWidth != this.canvas.getWidth() || this.viewHeight != this.canvas.getHeight()) {
			this.canvas.onResize();
			this.viewWidth = this.canvas.getWidth();
			this.viewHeight = this.canvas.getHeight();
			final float n = (float) this.viewWidth / this.viewHeight;
			this.camera.setPerspective(this.fovDegrees, n, this.nearPlane, 4000.0f);
			// Half of the 90 degree field of view, in radians
			this.frustumHalfHeight = 2.0f * (float)Math.tan(0.7853981852531433) * this.nearPlane;
			this.frustumHalfWidth = this.frustumHalfHeight * n;
		}
	}
	
	public void render() {
		if (this.menuOpen) {
			this.updateCamera();
			this.cameraTransform.setIdentity();
			// z -4.4 lies just past the near plane at 4.0, and scaling by the plane size sizes the
			// page to the view, with y negated so it grows downward.
			this.cameraTransform.postTranslate(0.0f, 0.0f, -4.4f);
			this.cameraTransform.postScale(this.frustumHalfWidth, -this.frustumHalfHeight, 1.0f);
			SpriteRenderer.draw(111, -0.6f, -0.6f, this.canvas.graphics, this.cameraTransform, 0, 0.0f);
			((MenuPage) this.pages.elementAt(this.currentPage)).render(this.canvas.graphics, this.cameraTransform);
		}
	}
	
	public void run() {
		// Any exception ends only the current tick, and the loop keeps running until shutdown sets
		// the flag.
		while (!this.stopRequested) {
			try {
				// Input is polled about every 100 ms, matching the 100 passed to handleKeys; the
				// sleep comes first so a tick that throws still waits.
				Thread.sleep(100L);
				final int polledKeys = this.canvas.pollKeys(true);
				// rotation steps 10 degrees per tick and wraps after passing 360.
				this.rotation += 10.0f;
				if (this.rotation > 360.0f) {
					this.rotation -= 360.0f;
				}
				// Toggle the menu when the key is newly pressed
				if ((this.lastKeys & 0x800) == 0 && (polledKeys & 0x800) != 0) {
					this.menuOpen = !this.menuOpen;
				}
				// An inactive game forces the menu open, so the toggle cannot close it then.
				if (FallenMidlet.game != null && !FallenMidlet.game.active) {
					this.menuOpen = true;
				}
				this.lastKeys = polledKeys;
				// requestedPage is checked before key handling, for changes made by other code,
				// and again after it, since handling keys can change it; each switch reruns
				// layout.
				if (this.currentPage != this.requestedPage) {
					this.currentPage = this.requestedPage;
					((MenuPage) this.pages.elementAt(this.currentPage)).layout();
				}
				if (this.menuOpen) {
					((MenuPage) this.pages.elementAt(this.currentPage)).handleKeys(polledKeys, 100);
					if (this.currentPage != this.requestedPage) {
						this.currentPage = this.requestedPage;
						((MenuPage) this.pages.elementAt(this.currentPage)).layout();
					}
				}
			}
			catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Turns the checked lookup failure into an Error, so callers need no try.
	 */
	public static Class loadClass(final String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
