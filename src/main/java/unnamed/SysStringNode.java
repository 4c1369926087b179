package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Shows a string of the program's, one line per '\n': SYSSTRING x y name
 * where name is STATUS (the status text) or NAME (the player name).
 */
public class SysStringNode extends MenuItem {
	private String name;

	public SysStringNode(MenuThread menu) {
		super(menu);
	}

	public void render(Graphics3D g3d, Transform transform) {
		String text = null;
		if (this.name.equals("STATUS")) {
			text = FallenMidlet.statusText;
		}
		else if (this.name.equals("NAME")) {
			text = Settings.playerName;
		}
		// A name other than STATUS or NAME draws nothing.
		if (text == null) {
			return;
		}
		int line = 0;
		int start = 0;
		// Because of <=, a trailing '\n' gives an empty last line, and an empty text draws one
		// empty line.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			// Lines are 0.055 apart, downward in y.
			TextRenderer.drawText(text.substring(start, end), x, y + 0.055f * line, g3d, transform, -1, false);
			line++;
			start = end + 1;
		}
	}

	public static MenuItem read(DataInputStream in, MenuThread menu) {
		SysStringNode node = new SysStringNode(menu);
		node.readHeader(in);
		node.name = MenuThread.readToken(in);
		return node;
	}
}
