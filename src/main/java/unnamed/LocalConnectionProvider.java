package unnamed;

/**
 * Hands out connections to the local in-process server.
 */
public class LocalConnectionProvider implements Connectable
{
	public StreamConnection open()
	{
		return LocalConnector.getConnection();
	}

	/**
	 * Holds nothing of its own, so shutdown has nothing to free.
	 */
	public void shutdown()
	{
	}
}
