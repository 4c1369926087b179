package unnamed;

/**
 * A way to reach the server that ServerConnection opens and shuts down: open() gives the
 * connection once it is there, null until then.
 */
public interface Connectable
{
	/**
	 * May return null many times before the connection exists, so callers must check.
	 */
	public StreamConnection open();

	public void shutdown();
}
