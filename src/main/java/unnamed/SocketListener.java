package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

/**
 * Listens on Settings.serverPort on its own thread, started by the constructor, and keeps each
 * accepted client as a ConnectedSocket; getChannel() hands them to the server one at a time.
 */
public class SocketListener extends Thread implements NetWorker
{
	private ServerSocketConnection server;
	/**
	 * The flag is volatile because run reads it outside the lock.
	 */
	private volatile boolean stopped = false;
	private Vector clients = new Vector();
	private int handedOut = 0;

	public SocketListener()
	{
		// The thread starts here, before the socket is open. A shutdown in that gap is handled in
		// run.
		start();
	}

	public String getTransportName() { return "socket"; }

	public void run()
	{
		try
		{
			ServerSocketConnection listening = (ServerSocketConnection)Connector.open("socket://:" + Settings.serverPort);

			// If shutdown ran before the socket was assigned, it could not close it, so it is
			// closed here instead.
			synchronized (this)
			{
				server = listening;
				if (stopped)
					server.close();
			}

			while (!stopped)
			{
				SocketConnection conn = (SocketConnection)server.acceptAndOpen();
				StreamConnection stream = new StreamConnection(conn.openDataInputStream(), conn.openDataOutputStream());

				synchronized (this)
				{
					// clients only grows. handedOut marks how many of them the server has taken.
					clients.addElement(new ConnectedSocket(conn, stream));
				}
			}
		}
		catch (Exception e)
		{
			// Closing the server socket in shutdown ends a waiting accept.
			if (!stopped)
				e.printStackTrace();
		}
	}

	/**
	 * Returns the next accepted client's connection, or null when none is waiting.
	 */
	public synchronized StreamConnection getChannel()
	{
		// Each client is handed out once, in the order accepted.
		if (handedOut == clients.size())
			return null;

		return ((ConnectedSocket)clients.elementAt(handedOut++)).stream;
	}

	/**
	 * Closes the server socket, which ends the thread, and the clients never handed out; the
	 * server closes the connections it took.
	 */
	public synchronized void shutdown()
	{
		stopped = true;

		try
		{
			if (server != null)
				server.close();
		}
		catch (Exception e) { }

		// Only clients never handed out are closed here. The server owns the rest.
		for (int i = handedOut; i < clients.size(); i++)
		{
			ConnectedSocket client = (ConnectedSocket)clients.elementAt(i);

			try { client.stream.close(); } catch (Exception e) { }
			try { client.connection.close(); } catch (Exception e) { }
		}

		// After shutdown, getChannel returns null for the clients closed above.
		handedOut = clients.size();
	}
}
