package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * A node of a menu page. In /menu.txt each node starts with its type token and a header, the node's
 * position as two numbers x and y (menu units, about -0.5 to 0.5, y down), then its own fields.
 */
public abstract class MenuItem {
	public MenuThread menu;
	public float x;
	public float y;
	public boolean selected;
	/** True while the node takes input of its own (a key to bind, a text to edit). */
	public boolean editing;

	public MenuItem(MenuThread menu) {
		this.menu = menu;
	}

	/** A bad number throws, and MenuThread.readPage drops the page. */
	public void readHeader(DataInputStream in) {
		// x comes first, then y.
		this.x = Float.parseFloat(MenuThread.readToken(in));
		this.y = Float.parseFloat(MenuThread.readToken(in));
	}

	public abstract void render(Graphics3D g3d, Transform transform);

	public boolean isSelectable() {
		return false;
	}

	/** The select key on the selected node. */
	public void activate() {
	}

	/** Left (-1) or right (+1) on the selected node. */
	public void change(int step) {
	}

	/** Each menu tick, dt in ms. */
	public void update(int dt) {
	}
}
