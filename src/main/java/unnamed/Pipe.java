package unnamed;

/**
 * One direction of an in-memory connection: a LocalInputStream and a PipeOutputStream over one
 * 4096-byte ring and one lock.
 */
public class Pipe
{
	public LocalInputStream input = new LocalInputStream();
	public PipeOutputStream output = new PipeOutputStream();

	private Object lock = new Object();

	public Pipe(PipeStreamPair owner)
	{
		// Both ends share one ring and one lock, so each end's waits and notifies reach the other.
		byte[] buffer = new byte[4096];

		input.buffer = buffer;
		input.lock = lock;
		input.pipe = output;
		input.owner = this;

		output.buffer = buffer;
		output.lock = lock;
		output.reader = input;
		output.pipe = this;
	}

	/**
	 * Marks both ends closed and wakes a reader or writer waiting on the ring.
	 */
	public void close()
	{
		synchronized (lock)
		{
			input.closed = true;
			output.closed = true;
			// notifyAll rather than notify, so a blocked reader and a blocked writer both wake and
			// see closed.
			lock.notifyAll();
		}
	}
}
