/*
 * Carries byte-array messages over a data stream pair through two helper threads: writes are
 * queued to a MessageWriter, reads are taken from a MessageReader, and close stops and joins both
 * after closing the streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class StreamConnection
{
	public DataInputStream input;
	public DataOutputStream output;

	private boolean closed;

	private MessageWriter writer = new MessageWriter(this);
	private MessageReader reader;

	public StreamConnection(DataInputStream in, DataOutputStream out)
	{
		writer.start();
		reader = new MessageReader(this);
		reader.start();
		input = in;
		output = out;
		closed = false;
	}

	public byte[] readMessage()
		throws Exception
	{
		if (closed)
			throw new Exception("read: connection is closed");

		return reader.next();
	}

	public void writeMessage(byte[] data)
		throws Exception
	{
		if (closed)
			throw new Exception("write: connection is closed");

		writer.enqueue(data);
	}

	/**
	 * A second call throws; stream close errors are ignored so the stop flags, interrupts and
	 * joins still run.
	 */
	public void close()
		throws Exception
	{
		if (closed)
			throw new Exception("connection already closed");

		try { input.close(); } catch (Exception e) {}
		try { output.close(); } catch (Exception e) {}
		// From here on readMessage and writeMessage throw instead of touching the threads.
		closed = true;
		writer.stopped = true;
		reader.stopped = true;

		// Wake the reader and writer threads.
		writer.interrupt();
		reader.interrupt();

		// Wait while they finish.
		writer.join();
		reader.join();
	}

	public boolean isClosed()
	{
		return closed;
	}
}
