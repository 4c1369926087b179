package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Steps a number setting through its named values (select or right: next, left: back, wrapping):
 * CYCLE x y setting count value1 .. valueN label
 * where setting is a name Settings.get/set know and value i is shown for the number i.
 */
public class CycleNode extends MenuItem {
	private String setting;
	private String[] values;
	private String label;

	public CycleNode(MenuThread menu) {
		super(menu);
	}

	public void render(Graphics3D g3d, Transform transform) {
		int value = Settings.get(this.setting);
		// A stored value outside the list is shown as its number.
		String shown = (value >= 0 && value < this.values.length) ? this.values[value] : String.valueOf(value);
		TextRenderer.drawText(this.label + " " + shown, x, y, g3d, transform, selected ? 0xFFFF8080 : -1, false);
	}

	public boolean isSelectable() {
		return true;
	}

	public void activate() {
		// Select steps forward, as right does.
		change(1);
	}

	public void change(int step) {
		int n = this.values.length;
		// The double modulo keeps a negative sum in range: value 0, step -1 and 3 values give 2.
		Settings.set(this.setting, ((Settings.get(this.setting) + step) % n + n) % n);
	}

	/**
	 * Reads in the order of the CYCLE line: the header (x y), the setting, the count, the values,
	 * then the rest of the line as the label.
	 */
	public static MenuItem read(DataInputStream in, MenuThread menu) {
		CycleNode node = new CycleNode(menu);
		node.readHeader(in);
		node.setting = MenuThread.readToken(in);
		node.values = new String[Integer.parseInt(MenuThread.readToken(in))];
		for (int i = 0; i < node.values.length; i++) {
			node.values[i] = MenuThread.readToken(in);
		}
		node.label = MenuThread.readLine(in);
		return node;
	}
}
