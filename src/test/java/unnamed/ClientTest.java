/*
 * Tests the client in two ways. The byte-level tests put a ServerConnection on one end of two
 * in-memory pipes, write SceneWriter-shaped records into one shared buffer through b, f, entity,
 * player and prop, and then flush them with send. The menu tests start a GameLoop, press buttons
 * found by reflection in the loaded menu pages, and poll until the own player arrives or the scene
 * is torn down. Within one test, connect reuses the game and replaces only the pipes and the
 * client.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import fallen.FallenMidlet;

/** The client: decoding SceneWriter's records, FrameGenerator's entities, the game commands. */
public class ClientTest {
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private DataOutputStream out = new DataOutputStream(bytes);
	private StreamConnection server;
	private GameLoop game;
	private ServerConnection client;

	// a client on one end of a pipe pair, the test on the other as the server
	private void connect() throws Exception {
		PipedOutputStream toClient = new PipedOutputStream(), toServer = new PipedOutputStream();
		// The server end's input pipe holds 64 KiB, so the client's writes do not block while the
		// test is not reading.
		server = new StreamConnection(new DataInputStream(new PipedInputStream(toServer, 1 << 16)), new DataOutputStream(toClient));
		if (game == null) {
			// The game is made once per test and shutdown is called on it at once; its frame
			// source is replaced so that the test reads the decoded records directly from a
			// FrameGenerator.
			game = new GameLoop(FallenMidlet.canvas);
			game.shutdown();
			game.frameSource = new FrameGenerator(game);
		}
		client = new ServerConnection(game);
		client.connection = new StreamConnection(new DataInputStream(new PipedInputStream(toClient, 1 << 16)), new DataOutputStream(toServer));
		// Set by hand, since the test builds the connection itself instead of letting the client
		// open one.
		client.connected = true;
		game.connection = client;
	}

	// the records written as one message, ended by a tick record; false when receive failed
	private boolean send() throws Exception {
		// send appends a tick record carrying a fresh mark, and the mark showing up as serverTime
		// proves that this message has been decoded, not an earlier one.
		int mark = (int) System.nanoTime();
		b(3);
		out.writeInt(mark);
		server.writeMessage(bytes.toByteArray());
		bytes.reset();
		// Up to 500 polls 5 ms apart, about 2.5 s; a false receive means the client rejected the
		// message, which the failure test relies on.
		for (int i = 0; i < 500; i++) {
			if (!client.receive())
				return false;
			if (game.frameSource.serverTime == mark)
				return true;
			Thread.sleep(5);
		}
		throw new AssertionError("not delivered");
	}

	private void b(int... bytes) throws IOException {
		for (int x : bytes)
			out.writeByte(x);
	}

	private void f(float... floats) throws IOException {
		for (float x : floats)
			out.writeFloat(x);
	}

	// SceneWriter.writeTransform
	private void entity(int id, float[] pos, int link, float[] rot, int seq, int flags) throws IOException {
		b(1);
		out.writeShort(id);
		f(pos);
		// The link byte is followed by -1 for the second link, and velocity is always 6, 7, 8.
		b(link, -1);
		f(6, 7, 8);
		f(rot);
		b(seq);
		out.writeInt(flags);
	}

	// SceneWriter.writeNode
	private void player(int slot, int id, int type, float[] pos) throws IOException {
		b(2, slot);
		out.writeInt(id);
		// An id of -1 marks an empty slot and is followed by no body.
		if (id == -1)
			return;
		b(type);
		// Writes the shorts 10, 20, 30, 40, 50; playersArriveAndLeave expects health to come out
		// as 30.
		for (int i = 0; i < 5; i++)
			out.writeShort(10 * (i + 1));
		out.writeUTF("p" + slot);
		// The node's entity has id -slot and uses pos for both its position and its rotation.
		entity(-slot, pos, 0, pos, 0, 0x1000);
	}

	// SceneWriter.writeProp
	private void prop(int slot, int kind, float[] pos) throws IOException {
		b(9, slot, kind, 0);
		entity(-1, pos, 0, pos, 0, 0x1000);
	}

	private static float[] v(float... xyz) {
		return xyz;
	}

	@Test
	public void entityDeltaChangesOnlyTheFieldsOfItsMask() throws Exception {
		connect();
		entity(2, v(1, 2, 3), 4, v(9, 10, 11), 1, 0x1000);
		assertTrue(send());
		// SceneWriter.writeTransformDelta: posY, links, rotZ and flags changed
		b(5);
		out.writeShort(2);
		// 0x4102 | 0x2000 is 0x6102; the changed fields follow in mask order: posY 20, both links,
		// rotZ 110 and the flags 0x55.
		out.writeShort(0x4102 | 0x2000);
		f(20);
		b(7, -1);
		f(110);
		out.writeInt(0x55);
		assertTrue(send());
		Component c = (Component) client.entities.elementAt(2);
		assertEquals(0x4102 | 0x2000, c.changeMask);
		// The fields outside the mask keep the values of the full record: x 1, z 3, velocity 6, 7,
		// 8 and sequence 1.
		assertArrayEquals(v(1, 20, 3), v(c.posX, c.posY, c.posZ), 0);
		assertArrayEquals(new int[] { 7, -1 }, c.links);
		assertArrayEquals(v(6, 7, 8), v(c.velX, c.velY, c.velZ), 0);
		assertArrayEquals(v(9, 10, 110), v(c.rotX, c.rotY, c.rotZ), 0);
		assertEquals(1, c.sequence);
		assertEquals(0x55, c.flags);
	}

	@Test
	public void playersArriveAndLeave() throws Exception {
		connect();
		player(1, 7, 0, v(5, 6, 7));
		assertTrue(send());
		PlayerState p = (PlayerState) client.players.elementAt(1);
		// posY is 6 because it is the middle value of v(5, 6, 7).
		assertEquals("p1 30 6.0", p.name + " " + p.health + " " + p.posY);
		// SceneWriter.writeNodeDelta of an empty slot, and writeNode of one
		b(6, 1);
		out.writeInt(-1);
		player(0, -1, 0, null);
		assertTrue(send());
		assertNull(client.players.elementAt(0));
		assertNull(client.players.elementAt(1));
	}

	@Test
	public void invalidIndicesAndUnknownRecordsFail() throws Exception {
		connect();
		float[] o = v(0, 0, 0);
		// Entity 257, player slot -3, prop slot -1 and record type 12 must each make receive fail;
		// every case gets a fresh connection.
		entity(257, o, 0, o, 0, 0);
		assertFalse(send());
		connect();
		player(-3, 1, 0, o);
		assertFalse(send());
		connect();
		prop(-1, 0, o);
		assertFalse(send());
		connect();
		b(12);
		assertFalse(send());
	}

	// the canvas and menu, as FallenMidlet.startApp makes them
	private static void midlet() throws Exception {
		Emulator.init();
		if (FallenMidlet.canvas == null) {
			FallenMidlet.canvas = new GameCanvas();
			FallenMidlet.menu = new MenuThread(FallenMidlet.canvas);
		}
	}

	@Test
	public void tablesBecomeEntities() throws Exception {
		midlet();
		connect();
		FallenMidlet.game = game;
		// SceneWriter.writeSnapshot: map (level 0, client slot 0), door (entity 8), missile, ship
		b(7, 0, 0);
		out.writeInt(0);
		entity(8, v(384, 10, 0), 1, v(0, 1, 0), 0, 0x1000);
		prop(0, 1, v(0, 16, 0));
		player(0, 1, 0, v(-128, 32, -128));
		b(4);
		assertTrue(send());
		assertTrue(game.active);
		assertFalse(FallenMidlet.menu.menuOpen);
		FrameGenerator f = game.frameSource;
		int time = f.serverTime;
		// Keys 0x2 with a 30 ms frame; 0 is returned while there is something to draw, and later,
		// once the player has left, 1.
		assertEquals(0, f.generate(0x2, 30));
		assertEquals(10, game.scene.logic.entities[8].placement.position.values[1], 0);
		Prop missile = (Prop) game.scene.props.items.elementAt(0);
		assertEquals(1, missile.id);
		assertEquals(16, missile.placement.position.values[1], 0);
		assertTrue(f.playerEntities.elementAt(0) instanceof Ship);
		// the camera stands at the ship
		game.display.submit(f.cameraPlace);
		float[] m = new float[16];
		game.display.transform.get(m);
		// Indices 3 and 7 are the x and y translation of the row-major 4x4 matrix: the ship's -128
		// and 32.
		assertEquals(-128, m[3], 0);
		assertEquals(32, m[7], 0);
		// the sync request after the map, then the keys of the frame
		assertEquals(4, next()[0]);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(next()));
		assertEquals(1, in.readByte());
		// This is the input record that ServerUpdater reads: keys 2, frameDelta 30, localTime 30
		// and the serverTime taken before generate.
		assertArrayEquals(new int[] { 2, 30, 30, time }, new int[] { in.readInt(), in.readInt(), in.readInt(), in.readInt() });

		// the node turns into a building; the missile is destroyed (SceneWriter.writePropDelta)
		player(0, 1, 1, v(-100, 32, -128));
		// The prop delta record for slot 0 marks the missile destroyed, which must leave
		// props.items empty.
		b(10, 0, 1, 1, 5);
		out.writeShort(-1);
		out.writeShort(0);
		assertTrue(send());
		assertEquals(0, f.generate(0, 30));
		assertTrue(f.playerEntities.elementAt(0) instanceof Building);
		assertTrue(game.scene.props.items.isEmpty());
		// the player leaves: nothing to draw
		b(6, 0);
		out.writeInt(-1);
		assertTrue(send());
		assertEquals(1, f.generate(0, 30));
		assertNull(f.playerEntities.elementAt(0));
		game.reset();
	}

	private byte[] next() throws Exception {
		byte[] m = null;
		// readMessage returns null while nothing is waiting, so this tries up to 500 times, 5 ms
		// apart, and returns null if nothing arrives.
		for (int i = 0; i < 500 && m == null; i++, Thread.sleep(5))
			m = server.readMessage();
		return m;
	}

	// the menu's button of the command, as MenuThread wired it from /menu.txt
	private static CommandButton button(String command) throws Exception {
		// MenuThread.pages and CommandButton.command are private, so they are read through
		// reflection.
		Field pages = MenuThread.class.getDeclaredField("pages"), name = CommandButton.class.getDeclaredField("command");
		pages.setAccessible(true);
		name.setAccessible(true);
		Vector all = (Vector) pages.get(FallenMidlet.menu);
		for (int i = 0; i < all.size(); i++)
			for (int j = 0; all.elementAt(i) != null && j < ((MenuPage) all.elementAt(i)).nodes.size(); j++) {
				Object node = ((MenuPage) all.elementAt(i)).nodes.elementAt(j);
				if (node instanceof CommandButton && command.equals(name.get(node)))
					return (CommandButton) node;
			}
		throw new AssertionError(command);
	}

	private static GameLoop running() throws Exception {
		midlet();
		// Derives the port from nanoTime so that successive tests are unlikely to reuse a
		// listening port.
		Settings.serverPort = 20000 + (int) (System.nanoTime() % 20000);
		return FallenMidlet.game = new GameLoop(FallenMidlet.canvas);
	}

	// waits until the own player has arrived in a frame source other than old
	private static void joined(GameLoop g, FrameGenerator old) throws Exception {
		for (int i = 0; i < 1000; i++) {
			FrameGenerator f = g.frameSource;
			// A new frame source is required because joining another server builds a fresh one,
			// and the old one may already hold a player.
			if (g.active && f != null && f != old && f.ownState() != null)
				return;
			Thread.sleep(10);
		}
		throw new AssertionError(FallenMidlet.statusText);
	}

	private static void disconnect(GameLoop g) throws Exception {
		button("DISCONNECT").activate();
		for (int i = 0; i < 1000 && g.scene != null; i++)
			Thread.sleep(10);
		// The loop must have cleared active, its connection and its scene by itself before
		// shutdown is called here.
		assertTrue(!g.active && g.connection == null && g.scene == null);
		g.shutdown();
	}

	@Test
	public void startSingleGame() throws Exception {
		GameLoop g = running();
		button("STARTSINGLEGAME").activate();
		assertTrue(Settings.singlePlayer);
		assertEquals(8, FallenMidlet.menu.requestedPage);
		joined(g, null);
		assertEquals("local", Settings.serverAddress);
		assertEquals("initialized\nand running", FallenMidlet.statusText);
		disconnect(g);
	}

	@Test
	public void startServer() throws Exception {
		GameLoop g = running();
		button("STARTSERVER").activate();
		assertFalse(Settings.singlePlayer);
		joined(g, null);
		disconnect(g);
	}

	@Test
	public void joinServer() throws Exception {
		GameLoop g = running();
		button("STARTSERVER").activate();
		joined(g, null);
		// the host's client stays; this loop joins over a socket as a second MIDlet would
		ServerConnection host = g.connection;
		GameServerThread s = FallenMidlet.server;
		// The host's connection and server are hidden so that JOINSERVER starts a new socket
		// client, as a second MIDlet would; the server is put back right after.
		g.connection = null;
		FallenMidlet.server = null;
		button("JOINSERVER").activate();
		FallenMidlet.server = s;
		assertEquals("127.0.0.1:" + Settings.serverPort, Settings.serverAddress);
		joined(g, g.frameSource);
		assertTrue(g.connection.connectionFactory instanceof SocketConnector);
		// both players reach both clients
		Thread.sleep(300);
		assertTrue(host.receive());
		for (int i = 0; i < 2; i++)
			assertTrue(host.players.elementAt(i) != null && g.connection.players.elementAt(i) != null);
		// the joined MIDlet (no server, its menu left running here) exits: the host drops its ship
		MenuThread menu = FallenMidlet.menu;
		// With no server and no menu, destroyApp acts as the joined MIDlet's exit and ends only
		// its client; the host's menu is restored afterwards.
		FallenMidlet.server = null;
		FallenMidlet.menu = null;
		java.lang.reflect.Method exit = FallenMidlet.class.getDeclaredMethod("destroyApp", boolean.class);
		exit.setAccessible(true);
		exit.invoke(new FallenMidlet(), true);
		FallenMidlet.menu = menu;
		// Waits up to 1 s for the server to see the closed socket and free slot 1.
		for (int i = 0; i < 100 && s.updater.nodes[1] != null; i++)
			Thread.sleep(10);
		assertNull(s.updater.nodes[1]);
		host.disconnect();
		s.shutdown();
	}

	@Test
	public void disconnectEndsTheGame() throws Exception {
		GameLoop g = running();
		button("STARTSINGLEGAME").activate();
		joined(g, null);
		disconnect(g);
		// Disconnecting returns the menu to page 0 and must also end the single-player server.
		assertEquals(0, FallenMidlet.menu.requestedPage);
		assertTrue(FallenMidlet.server.terminated);
	}
}
