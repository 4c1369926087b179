/*
 * Draws its label, highlighted while selected, and when activated asks the menu for another page;
 * a LINK record gives its position, the page number and then a label.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Opens another page: LINK x y page label
 */
public class LinkNode extends MenuItem {
	int page;
	private String label;

	public LinkNode(MenuThread menu) {
		super(menu);
	}

	public void render(Graphics3D g3d, Transform transform) {
		TextRenderer.drawText(this.label, x, y, g3d, transform, selected ? 0xFFFF8080 : -1, false);
	}

	public boolean isSelectable() {
		return true;
	}

	public void activate() {
		menu.requestedPage = this.page;
	}

	public static MenuItem read(DataInputStream in, MenuThread menu) {
		LinkNode node = new LinkNode(menu);
		node.readHeader(in);
		// A page token that is not an integer throws NumberFormatException here.
		node.page = Integer.parseInt(MenuThread.readToken(in));
		node.label = MenuThread.readLine(in);
		return node;
	}
}
