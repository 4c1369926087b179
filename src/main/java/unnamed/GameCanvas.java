package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

/**
 * The MIDlet's one canvas. It keeps the keys held down and turns them into key bits through the
 * Settings key bindings: UP 0x2, DOWN 0x40, LEFT 0x4, RIGHT 0x20, FIRE1 0x100, FIRE2 0x200,
 * STRAFE 0x400, MENUTOGGLE 0x800. A key pressed and released between two polls is still reported
 * once: it stays latched until a poll that clears the latch.
 */
public class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
	/** The bit of each action, by the action index of KeyBindItem.getBinding. */
	private static final int[] ACTION_BITS = { 0x40, 0x2, 0x4, 0x20, 0x400, 0x100, 0x200, 0x800 };

	public Graphics3D graphics = Graphics3D.getInstance();
	/** The key bits of the last poll(). */
	public int inputState;
	/** The code of the last key pressed (0 once taken, see KeyBindItem). */
	public int lastKeyCode;
	private Vector pressed = new Vector();
	private int latched;

	public GameCanvas() {
		// false: key events still reach keyPressed and keyReleased.
		super(false);
	}

	/** Public for the frame drawing (PacketQueue). */
	public Graphics getGraphics() {
		return super.getGraphics();
	}

	public synchronized void keyPressed(int keyCode) {
		this.lastKeyCode = keyCode;
		// Boxed so that Vector.contains and removeElement match by value, and a repeated press is
		// stored once.
		Integer key = new Integer(keyCode);
		if (!this.pressed.contains(key)) {
			this.pressed.addElement(key);
		}
		// The latch keeps the bits after release, until a poll clears it.
		this.latched |= bits(keyCode);
	}

	public synchronized void keyReleased(int keyCode) {
		// Leaves the latch set, so a press released before the next poll still shows once.
		this.pressed.removeElement(new Integer(keyCode));
	}

	/** Keys released while another screen is shown never reach the canvas. */
	protected void hideNotify() {
		stop();
	}

	/**
	 * The bits of the keys held now and of those pressed since the latch was last cleared;
	 * clearLatch clears it. The menu thread clears it each tick; the game loop, polling more often,
	 * leaves it so that the menu still sees a short press.
	 */
	public synchronized int pollKeys(boolean clearLatch) {
		int keys = this.latched;
		for (int i = 0; i < this.pressed.size(); i++) {
			keys |= bits(((Integer) this.pressed.elementAt(i)).intValue());
		}
		if (clearLatch) {
			this.latched = 0;
		}
		return keys;
	}

	/** pollKeys for the game: the bits are kept in inputState. */
	public int poll(boolean clearLatch) {
		this.inputState = pollKeys(clearLatch);
		return this.inputState;
	}

	/** MenuThread calls this when the canvas size changes; the menu's camera follows by itself. */
	public void onResize() {
	}

	/** Forgets the keys held. */
	public synchronized void stop() {
		this.pressed.removeAllElements();
		this.latched = 0;
	}

	private static int bits(int keyCode) {
		int keys = 0;
		for (int i = 0; i < ACTION_BITS.length; i++) {
			// A key bound to several actions sets all their bits; an unbound key gives 0.
			if (KeyBindItem.getBinding(i) == keyCode) {
				keys |= ACTION_BITS[i];
			}
		}
		return keys;
	}
}
