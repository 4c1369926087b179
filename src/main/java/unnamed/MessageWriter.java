package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Writes the queued messages of a StreamConnection, each framed as its length (an int) and its
 * bytes. Waits for the connection to set its output stream; ends when stopped or when a write
 * fails.
 */
public class MessageWriter extends Thread
{
	public volatile boolean stopped = false;

	private StreamConnection connection;
	private Vector queue = new Vector();

	public MessageWriter(StreamConnection connection)
	{
		this.connection = connection;
	}

	public void enqueue(byte[] data) throws IOException
	{
		synchronized (queue)
		{
			if (stopped)
				throw new IOException("write: connection lost");

			queue.addElement(data);
			// Wakes the writer thread waiting in run.
			queue.notify();
		}
	}

	public void run()
	{
		try
		{
			while (connection.output == null && !stopped)
				Thread.sleep(1);

			while (!stopped)
			{
				byte[] data;

				synchronized (queue)
				{
					// wait releases the queue's lock, so enqueue can add a message meanwhile.
					while (queue.isEmpty() && !stopped)
						queue.wait();

					// Messages still queued at the stop are never written.
					if (stopped)
						break;

					data = (byte[])queue.elementAt(0);
					queue.removeElementAt(0);
				}

				DataOutputStream out = connection.output;
				out.writeInt(data.length);
				out.write(data);
				// Flushed after each message, so none waits in the stream's buffer.
				out.flush();
			}
		}
		catch (Exception e) { }

		// After a failed write, enqueue throws.
		stopped = true;
	}
}
