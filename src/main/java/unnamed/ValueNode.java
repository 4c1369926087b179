/*
 * Steps one number setting that Settings.get and Settings.set know by name; read parses the name,
 * min, max and step as tokens and keeps the rest of the line as the label.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Changes a number setting by step (right or select: up, left: down), wrapping between min and max:
 * VALUE x y setting min max step label
 */
public class ValueNode extends MenuItem {
	private String setting;
	private int min;
	private int max;
	private int step;
	private String label;

	public ValueNode(MenuThread menu) {
		super(menu);
	}

	public void render(Graphics3D g3d, Transform transform) {
		TextRenderer.drawText(this.label + " " + Settings.get(this.setting), x, y, g3d, transform, selected ? 0xFFFF8080 : -1, false);
	}

	public boolean isSelectable() {
		return true;
	}

	public void activate() {
		change(1);
	}

	/**
	 * Wraps to the far bound instead of clamping: with min 0, max 3 and step 1, 3 goes up to 0 and
	 * 0 goes down to 3; a step that overshoots lands on the bound, not on the remainder.
	 */
	public void change(int direction) {
		int value = Settings.get(this.setting) + direction * this.step;
		if (value > this.max) {
			value = this.min;
		}
		else if (value < this.min) {
			value = this.max;
		}
		Settings.set(this.setting, value);
	}

	public static MenuItem read(DataInputStream in, MenuThread menu) {
		ValueNode node = new ValueNode(menu);
		node.readHeader(in);
		node.setting = MenuThread.readToken(in);
		node.min = Integer.parseInt(MenuThread.readToken(in));
		node.max = Integer.parseInt(MenuThread.readToken(in));
		node.step = Integer.parseInt(MenuThread.readToken(in));
		node.label = MenuThread.readLine(in);
		return node;
	}
}
