package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * One page of the menu: its nodes and which selectable node is selected.
 */
public class MenuPage {
	public Vector nodes = new Vector();
	private int selectedIndex = -1;
	private int lastKeys;

	/** Selects the first selectable node; keys held when the page is shown count only once released. */
	public void layout() {
		// A page with no selectable node keeps -1 and ignores keys.
		this.selectedIndex = -1;
		for (int i = 0; i < this.nodes.size(); i++) {
			MenuItem node = (MenuItem) this.nodes.elementAt(i);
			node.selected = false;
			if (this.selectedIndex < 0 && node.isSelectable()) {
				this.selectedIndex = i;
				node.selected = true;
			}
		}
		// -1 counts every bit as held, so the first handleKeys acts on nothing: pressed = keys &
		// 0.
		this.lastKeys = -1;
	}

	public void render(Graphics3D g3d, Transform transform) {
		for (int i = 0; i < this.nodes.size(); i++) {
			((MenuItem) this.nodes.elementAt(i)).render(g3d, transform);
		}
	}

	/**
	 * keys are the key bits polled now; only new presses act. While the selected node is editing,
	 * the keys are its own.
	 */
	public void handleKeys(int keys, int dt) {
		// For example, last 0x2 and now 0x102 give pressed 0x100.
		int pressed = keys & ~this.lastKeys;
		this.lastKeys = keys;
		if (this.selectedIndex >= 0) {
			MenuItem node = (MenuItem) this.nodes.elementAt(this.selectedIndex);
			if (!node.editing) {
				// Only one action per call, in this order: up, down, left, right, select.
				if ((pressed & 0x2) != 0) {
					move(-1);
				}
				else if ((pressed & 0x40) != 0) {
					move(1);
				}
				else if ((pressed & 0x4) != 0) {
					node.change(-1);
				}
				else if ((pressed & 0x20) != 0) {
					node.change(1);
				}
				else if ((pressed & 0x100) != 0) {
					node.activate();
				}
			}
		}
		// Every node is updated each tick, even while one is editing.
		for (int i = 0; i < this.nodes.size(); i++) {
			((MenuItem) this.nodes.elementAt(i)).update(dt);
		}
	}

	/** Moves the selection to the next selectable node up (-1) or down (+1); it stays at the ends. */
	private void move(int direction) {
		// Needs selectedIndex >= 0 (handleKeys checks it). There is no wrap-around: the selection
		// stays at the ends.
		for (int i = this.selectedIndex + direction; i >= 0 && i < this.nodes.size(); i += direction) {
			MenuItem node = (MenuItem) this.nodes.elementAt(i);
			if (node.isSelectable()) {
				((MenuItem) this.nodes.elementAt(this.selectedIndex)).selected = false;
				node.selected = true;
				this.selectedIndex = i;
				return;
			}
		}
	}
}
