package unnamed;

/**
 * Connects to the in-process server through a pipe pair created on this thread.
 */
public class LocalConnector extends Thread implements NetWorker
{
	private static PipeStreamPair localServer = null;
	private static StreamConnection connection = null;
	private static Object lock = new Object();

	public LocalConnector()
	{
		super();
		localServer = null;
		connection = null;
		start();
	}

	public String getTransportName() { return "local"; }

	public void shutdown()
	{
		synchronized (lock)
		{
			lock.notify();
		}

		// Ends a run still waiting in openRemote for the local client.
		interrupt();

		if (localServer != null)
			localServer.closeStreams();
	}

	public void run()
	{
		try
		{
			synchronized (lock)
			{
				localServer = new PipeStreamPair();
			}

			// If the remote end cannot be opened, the pipes are closed and the server cleared so
			// getConnection sees no server.
			if ((connection = localServer.openRemote()) == null)
			{
				localServer.closeStreams();
				localServer = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the pending connection once; later calls return null until another is set.
	 */
	public StreamConnection getChannel()
	{
		StreamConnection connRet = null;

		if (connection != null)
		{
			connRet = connection;
			connection = null;
		}

		return connRet;
	}

	public static StreamConnection getConnection()
	{
		synchronized (lock)
		{
			// No server yet (run has not created it, or a failed open cleared it): nothing to open.
			if (localServer == null || !localServer.isConnected())
				return null;

			return localServer.open();
		}
	}
}
