/*
 * Tests the message connections over an in-process pipe and over a loopback socket, and tests the
 * Pipe ring buffer directly. The pairing tests open both ends by polling, then send every size in
 * SIZES both ways at once. They then close one end, check that the peer notices, and check that no
 * MessageReader or MessageWriter threads are left. Every wait is a bounded loop of short sleeps,
 * so a stalled connection fails the test instead of hanging it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConnectionsTest
{
	/**
	 * The sizes are an empty message, one byte, an odd length, and lengths just under and at 4096
	 * plus one well above it. 4096 is also the write size the full-ring test uses.
	 */
	private static final int[] SIZES = { 0, 1, 17, 4095, 4096, 10000 };

	private static byte[] pattern(int size, int seed)
	{
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte)(i * 31 + seed);
		return b;
	}

	/** Polls until a message is waiting (bounded). */
	private static byte[] take(StreamConnection c) throws Exception
	{
		// Gives up after 2000 polls of 5 ms, about 10 s.
		for (int i = 0; i < 2000; i++)
		{
			byte[] m = c.readMessage();
			if (m != null)
				return m;
			Thread.sleep(5);
		}
		fail("no message");
		// fail throws, so this return is reached only as far as the compiler is concerned.
		return null;
	}

	private static Object poll(Connectable c, NetWorker w) throws Exception
	{
		for (int i = 0; i < 1500; i++)
		{
			// The callers pass exactly one non-null argument: a Connectable to open a client end,
			// or a worker to hand over the accepted server end. The loop polls 1500 times at 10
			// ms, about 15 s.
			Object o = c != null ? (Object)c.open() : (Object)w.getChannel();
			if (o != null)
				return o;
			Thread.sleep(10);
		}
		fail("not connected");
		return null;
	}

	/** Both sides send every size at once, then each checks what it got. */
	private static void exchange(StreamConnection a, StreamConnection b) throws Exception
	{
		// Every message is written before any is read, so both directions carry several messages
		// in flight at once.
		for (int i = 0; i < SIZES.length; i++)
		{
			a.writeMessage(pattern(SIZES[i], 1));
			b.writeMessage(pattern(SIZES[i], 2));
		}
		for (int i = 0; i < SIZES.length; i++)
		{
			// The messages must arrive in the order they were written: a's messages at b, and b's
			// at a.
			assertArrayEquals(pattern(SIZES[i], 1), take(b));
			assertArrayEquals(pattern(SIZES[i], 2), take(a));
		}
		// Once all six are taken, nothing extra may be waiting, so no message was split or
		// duplicated.
		assertNull(a.readMessage());
		assertNull(b.readMessage());
	}

	/** Closes one end: its threads end; the peer's reader sees the end, then the peer closes. */
	private static void closeBoth(StreamConnection first, StreamConnection second) throws Exception
	{
		first.close();
		assertTrue(first.isClosed());
		try
		{
			// The expected way out is readMessage throwing once the peer's end is closed. fail
			// throws an AssertionError, which is an Error, so the catch of Exception below does
			// not swallow it.
			for (int i = 0; i < 1000 && second.readMessage() == null; i++)
				Thread.sleep(5);
			fail("peer did not see the close");
		}
		catch (Exception expected) { }
		second.close();
		// Counts worker threads across the whole thread group, so it also catches workers left
		// running by earlier tests.
		assertEquals(0, liveWorkers());
	}

	private static int liveWorkers()
	{
		// The 16 extra slots give headroom, because activeCount is only an estimate and enumerate
		// silently drops threads that do not fit.
		Thread[] all = new Thread[Thread.activeCount() + 16];
		int n = Thread.enumerate(all), live = 0;
		for (int i = 0; i < n; i++)
			if (all[i] instanceof MessageReader || all[i] instanceof MessageWriter)
				live++;
		return live;
	}

	@Test
	public void pipePair() throws Exception
	{
		LocalConnector connector = new LocalConnector();
		LocalConnectionProvider provider = new LocalConnectionProvider();
		StreamConnection client = (StreamConnection)poll(provider, null);
		StreamConnection server = (StreamConnection)poll(null, connector);
		// Each end is handed out once; asking again after the pairing gives null.
		assertNull(connector.getChannel());
		assertNull(provider.open());

		exchange(client, server);
		closeBoth(client, server);
		connector.shutdown();
		connector.join();

		// A connector no client reached ends on shutdown; then no server is waiting.
		LocalConnector idle = new LocalConnector();
		idle.shutdown();
		// The join is bounded, so a connector that ignores shutdown fails the isAlive check
		// instead of blocking the test.
		idle.join(5000);
		assertFalse(idle.isAlive());
		assertNull(provider.open());
	}

	@Test
	public void socketPair() throws Exception
	{
		// The connector's address is built from the same port value the listener is created after.
		Settings.serverPort = 47311;
		SocketListener listener = new SocketListener();
		SocketConnector connector = new SocketConnector("127.0.0.1:" + Settings.serverPort);
		StreamConnection client = (StreamConnection)poll(connector, null);
		StreamConnection server = (StreamConnection)poll(null, listener);
		assertNull(listener.getChannel());

		exchange(client, server);
		// The ends close in the opposite order from pipePair, so here the client's reader must see
		// the server's close.
		closeBoth(server, client);
		connector.shutdown();
		listener.shutdown();
		listener.join(5000);
		assertFalse(listener.isAlive());
	}

	@Test(timeout = 10000)
	public void ringWrapsAround() throws Exception
	{
		Pipe pipe = new Pipe(null);
		byte[] in = new byte[3000];
		// Each round writes 3000 bytes before reading them back. Five rounds move 15000 bytes,
		// which carries the read and write positions past the ring's end.
		for (int round = 0; round < 5; round++)
		{
			pipe.output.write(pattern(3000, round), 0, 3000);
			pipe.input.read(in, 0, 3000);
			assertArrayEquals(pattern(3000, round), in);
		}
		// A read into a larger buffer returns what has arrived instead of waiting for the rest.
		pipe.output.write(pattern(3, 9), 0, 3);
		// Only 3 bytes are waiting, so read returns 3 instead of blocking to fill 3000.
		assertEquals(3, pipe.input.read(in, 0, in.length));
		assertEquals(pattern(3, 9)[2], in[2]);
	}

	@Test
	public void fullRingAtItsEndIsNotOverwritten() throws Exception
	{
		final Pipe pipe = new Pipe(null);
		final Exception[] failure = new Exception[1];
		Thread writer = new Thread()
		{
			public void run()
			{
				try
				{
					pipe.output.write(pattern(4096, 3), 0, 4096);
				}
				catch (Exception e)
				{
					failure[0] = e;
				}
			}
		};
		writer.start();
		// Waits, at most about 5 s, until 4095 bytes are in and the writer is stalled on the last
		// byte.
		for (int i = 0; i < 5000 && pipe.output.writePos != 4095; i++)
			Thread.sleep(1);
		// A wakeup that frees no slot must fail the write, not overwrite the unread ring.
		writer.interrupt();
		writer.join(5000);
		// The writer's exception is stored in the array, because an exception thrown in run never
		// reaches the test thread.
		assertNotNull(failure[0]);
		byte[] in = new byte[4095];
		pipe.input.read(in, 0, 4095);
		byte[] expected = new byte[4095];
		System.arraycopy(pattern(4096, 3), 0, expected, 0, 4095);
		// The 4095 unread bytes must come back intact, with the interrupted 4096th byte not
		// written over the first.
		assertArrayEquals(expected, in);
	}

	@Test
	public void closedConnectionThrows() throws Exception
	{
		Pipe pipe = new Pipe(null);
		// Both streams sit on one pipe, so the connection reads back its own messages.
		StreamConnection c = new StreamConnection(new java.io.DataInputStream(pipe.input), new java.io.DataOutputStream(pipe.output));
		c.writeMessage(new byte[] { 5 });
		assertArrayEquals(new byte[] { 5 }, take(c));
		c.close();
		try
		{
			c.readMessage();
			fail("read on a closed connection");
		}
		catch (Exception expected) { }
		try
		{
			c.writeMessage(new byte[1]);
			fail("write on a closed connection");
		}
		catch (Exception expected) { }
		// close alone must stop this connection's reader and writer threads.
		assertEquals(0, liveWorkers());
	}
}
