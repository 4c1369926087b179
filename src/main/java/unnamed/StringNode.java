/*
 * Edits the player name from the menu: read takes the position through readHeader and the rest of
 * the line as the label, and render shows that label followed by the current Settings.playerName,
 * tinted when selected. activate sets editing and puts a TextBox on the display in place of the
 * canvas; the OK command then writes the box's text back to Settings.playerName, clears editing
 * and shows FallenMidlet.canvas again.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Edits the player name in a TextBox; OK stores it and shows the canvas again: STRING x y label
 */
public class StringNode extends MenuItem implements CommandListener {
	private String label;
	private TextBox box;

	public StringNode(MenuThread menu) {
		super(menu);
	}

	public void render(Graphics3D g3d, Transform transform) {
		TextRenderer.drawText(this.label + " " + Settings.playerName, x, y, g3d, transform, selected ? 0xFFFF8080 : -1, false);
	}

	public boolean isSelectable() {
		return true;
	}

	public void activate() {
		this.editing = true;
		// The box opens on the current name and MIDP limits it to 16 characters, so a longer
		// stored name would not fit.
		this.box = new TextBox(this.label, Settings.playerName, 16, TextField.ANY);
		this.box.addCommand(new Command("OK", Command.OK, 1));
		this.box.setCommandListener(this);
		Display.getDisplay(FallenMidlet.midlet).setCurrent(this.box);
	}

	/**
	 * OK is the only command added to the box, so every call here stores the text, whichever
	 * command arrived.
	 */
	public void commandAction(Command command, Displayable displayable) {
		Settings.playerName = this.box.getString();
		this.box = null;
		this.editing = false;
		Display.getDisplay(FallenMidlet.midlet).setCurrent(FallenMidlet.canvas);
	}

	public static MenuItem read(DataInputStream in, MenuThread menu) {
		StringNode node = new StringNode(menu);
		node.readHeader(in);
		node.label = MenuThread.readLine(in);
		return node;
	}
}
