package unnamed;

/**
 * Hands out connections to the local in-process server.
 */
public class LocalConnectionProvider implements Connectable
{
	public StreamConnection getConnection()
	{
		return LocalConnector.getConnection();
	}

	/**
	 * Holds nothing of its own, so release has nothing to free.
	 */
	public void release()
	{
	}
}
