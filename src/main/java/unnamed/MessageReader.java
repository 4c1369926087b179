package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads the messages of a StreamConnection as MessageWriter frames them (an int length, then the
 * bytes) and queues them. Waits for the connection to set its input stream; ends when stopped or
 * when the stream ends or fails.
 */
public class MessageReader extends Thread
{
	public volatile boolean stopped = false;

	private StreamConnection connection;
	private Vector queue = new Vector();

	public MessageReader(StreamConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * Returns the next whole message, or null when none is waiting; throws once the stream has
	 * ended and every message read from it was taken.
	 */
	public byte[] next() throws IOException
	{
		synchronized (queue)
		{
			if (queue.isEmpty())
			{
				// Messages read before the stop are still handed out first.
				if (stopped)
					throw new IOException("read: connection lost");

				return null;
			}

			byte[] data = (byte[])queue.elementAt(0);
			queue.removeElementAt(0);
			return data;
		}
	}

	public void run()
	{
		try
		{
			// Polls every 1 ms until the stream is set.
			while (connection.input == null && !stopped)
				Thread.sleep(1);

			while (!stopped)
			{
				DataInputStream in = connection.input;
				// The length comes from the stream; a negative one throws and ends the reader like
				// a failed read.
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				queue.addElement(data);
			}
		}
		catch (Exception e) { }

		// Set however the loop ended, so next() throws once the queue is empty.
		stopped = true;
	}
}
