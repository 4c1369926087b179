package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Shows an icon: ICON x y name
 */
public class IconNode extends MenuItem {
	/** The icon names; an icon's id is its place here. */
	private static final String[] NAMES = { "logo", "ship", "keys", "exit" };
	/**
	 * -1 means no icon: an unknown name leaves it and nothing is drawn.
	 */
	private int icon = -1;

	public IconNode(MenuThread menu) {
		super(menu);
	}

	public void render(Graphics3D g3d, Transform transform) {
		if (this.icon != -1) {
			IconRenderer.render(this.icon, x, y, g3d, transform, -1);
		}
	}

	/** The id of the icon with this name, -1 for none. */
	public static int lookup(String name) {
		// The index is the template offset IconRenderer adds to 56, so the order here must match
		// the templates.
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public static MenuItem read(DataInputStream in, MenuThread menu) {
		IconNode node = new IconNode(menu);
		node.readHeader(in);
		node.icon = lookup(MenuThread.readToken(in));
		return node;
	}
}
