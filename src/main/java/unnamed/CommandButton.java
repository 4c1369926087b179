/*
 * A menu button built from a menu stream. It draws either a label or an icon, and when it is
 * activated or released it runs one command string. handleCommand changes shared state in
 * FallenMidlet and Settings: it replaces the local server thread and the client connection, sets
 * the status text and asks the menu for another page.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class CommandButton extends MenuItem
{
	
	/**
	 * Matched against fixed strings in handleCommand; a command with no match does nothing.
	 */
	private String command;
	private String text;
	/**
	 * -1 means no icon. read sets either this or text, and render draws whichever one is set.
	 */
	private int iconId = -1;
	
	
	
	public CommandButton(MenuThread mt)
	{
		super(mt);
		this.text = null;
	}
	
	
	public void render(Graphics3D render, Transform t)
	{
		int color;
		if (!selected)
			color = 0xFFFFFFFF;
		else
			color = 0xFFFF8080;
		if (text != null)
			TextRenderer.drawText(text, x, y, render, t, color, false);
		if (iconId != -1)
			IconRenderer.render(iconId, x, y, render, t, color);
	}

	
	public boolean isSelectable()
	{
		return true;
	}
	
	public void activate()
	{
		handleCommand();
	}
	
		
	public void onLayout()
	{
		
	}
	
	
	/**
	 * Release runs the same command as activate, so either input path triggers it.
	 */
	public void release()
	{
		handleCommand();
	}
	
	
	public void onShow()
	{
		
	}

	
	public void onHide()
	{
		
	}
	
	
	
	

	public static MenuItem read(DataInputStream input, MenuThread mt) {
		CommandButton b = new CommandButton(mt);
		b.readHeader(input);
		b.command = MenuThread.readToken(input);
		// The token after the command is consumed in both branches. Only the value ICON makes the
		// next line an icon name resolved by IconNode.lookup; any other token leaves that line as
		// the label.
		if (MenuThread.readToken(input).equals("ICON")) {
			b.iconId = IconNode.lookup(MenuThread.readLine(input));
		}
		else {
			b.text = MenuThread.readLine(input);
		}
		return b;
	}
	
	
	
	
	
	private void handleCommand()
	{
		
		// The two start commands differ only in singlePlayer, and both clear serverAddress. The
		// old thread is shut down and the old connection disconnected before their references are
		// overwritten.
		if (command.equals("STARTSINGLEGAME")) {
			Settings.singlePlayer = true;
			Settings.serverAddress = null;

			// 1. terminate the previous server thread, if exists
			if (FallenMidlet.server != null)
				FallenMidlet.server.shutdown();
			FallenMidlet.sceneName = "";
			FallenMidlet.server = null;
		
			// 2. spawn a new server thread
			FallenMidlet.server = new GameServerThread();
			FallenMidlet.server.start();

			// 3. disconnect previous server connection, if exists
			if (FallenMidlet.game.connection != null) {
				FallenMidlet.game.connection.disconnect();
				FallenMidlet.game.connection = null;
			}
		
			// 4. spawn a new server connection
			FallenMidlet.game.connection = new ServerConnection(FallenMidlet.game);

			FallenMidlet.statusText = "spawning\nserver";
			menu.requestedPage = 8;
				
		}
		else if (command.equals("STARTSERVER")) {
			Settings.singlePlayer = false;
			Settings.serverAddress = null;

			// 1. terminate the previous server thread, if exists
			if (FallenMidlet.server != null)
				FallenMidlet.server.shutdown();
			FallenMidlet.sceneName = "";
			FallenMidlet.server = null;
			
			// 2. spawn a new server thread
			FallenMidlet.server = new GameServerThread();
			FallenMidlet.server.start();

			// 3. disconnect previous server connection, if exists
			if (FallenMidlet.game.connection != null) {
				FallenMidlet.game.connection.disconnect();
				FallenMidlet.game.connection = null;
			}
			
			// 4. spawn a new server connection
			FallenMidlet.game.connection = new ServerConnection(FallenMidlet.game);

			FallenMidlet.statusText = "spawning\nserver";
			menu.requestedPage = 8;
		}
		else if (command.equals("JOINSERVER")) {
			Settings.singlePlayer = false;
			// Builds host:port from the packed serverIp, highest byte first. Each part is masked
			// with 0xFF because >> keeps the sign, so a top byte of 0xC0 would otherwise give a
			// negative part instead of 192.
			Settings.serverAddress = 
				((Settings.serverIp >> 24) & 0xFF) + "." +
				((Settings.serverIp >> 16) & 0xFF) + "." +
				((Settings.serverIp >> 8) & 0xFF) + "." +
				(Settings.serverIp & 0xFF) + ":" + Settings.serverPort;

			// 1. terminate the previous server thread, if exists
			if (FallenMidlet.server != null)
				FallenMidlet.server.shutdown();

			// 2. disconnect previous server connection, if exists
			if (FallenMidlet.game.connection != null) {
				FallenMidlet.game.connection.disconnect();
				FallenMidlet.game.connection = null;
			}

			// 3. establish a new server connection
			FallenMidlet.game.connection = new ServerConnection(FallenMidlet.game);

			FallenMidlet.statusText = "connecting";
			FallenMidlet.sceneName = "";
			menu.requestedPage = 8;
		}
		else if (command.equals("DISCONNECT")) {
			// Only flags the connection as failed and returns the menu to page 0; disconnect is
			// not called here.
			if (FallenMidlet.game != null) {
				FallenMidlet.statusText = "disconnecting";
				FallenMidlet.game.connectionFailed = true;
				menu.requestedPage = 0;

				if (FallenMidlet.server != null)
					FallenMidlet.server.shutdown();
			}
		}
		else if (command.equals("EXITGAME")) {
			FallenMidlet.midlet.doExit();
		}
		
	}


}
