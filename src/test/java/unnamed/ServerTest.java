/*
 * Drives GameServerThread and ServerUpdater through real connections. send builds client messages,
 * and decode walks the server's update messages record by record until record 4. decode keeps each
 * slot's position, flags and presence and skips every other field by size, so its reads must match
 * the server's layout byte for byte. direct() builds a single-player server that is initialised
 * but not started; tests then drive its updater with poll and sendUpdate themselves. The last two
 * tests load level 0 directly and test the collision sweep on a two-cell world.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import fallen.FallenMidlet;
import org.junit.Test;

public class ServerTest {
	private static Object open(Connectable c) throws Exception {
		for (int i = 0; i < 500; i++) {
			Object o = c.open();
			if (o != null)
				return o;
			Thread.sleep(10);
		}
		throw new Exception("not connected");
	}

	/** Waits for the next message; drives the updater's poll when one is given. */
	private static byte[] take(StreamConnection c, ServerUpdater u) throws Exception {
		// When an updater is given, each try runs its poll first, so a server that is not started
		// still answers.
		for (int i = 0; i < 500; i++) {
			if (u != null)
				u.poll(5);
			byte[] m = c.readMessage();
			if (m != null)
				return m;
			Thread.sleep(5);
		}
		throw new Exception("no message");
	}

	/**
	 * The message starts with a type byte. If a name is given, a byte a and the UTF name follow;
	 * otherwise a is not written. Any ints come last. For example, send(a, 2, 1, "alpha", null)
	 * writes 2, 1 and then "alpha".
	 */
	private static void send(StreamConnection c, int type, int a, String name, int[] ints) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeByte(type);
		if (name != null) {
			o.writeByte(a);
			o.writeUTF(name);
		}
		for (int i = 0; ints != null && i < ints.length; i++)
			o.writeInt(ints[i]);
		c.writeMessage(b.toByteArray());
	}

	/** A map-load snapshot starts with record 3 (int) and then record 7: level, slot, time. */
	private static void assertMapLoad(byte[] m, int slot) {
		// Byte 0 is record 3 and bytes 1-4 are its int, so record 7 starts at index 5, with the
		// level at 6 and the slot at 7.
		assertEquals(3, m[0]);
		assertEquals(7, m[5]);
		assertEquals(0, m[6]);
		assertEquals(slot, m[7]);
	}

	/** Reads a transform delta; s gets x, y, z and flags when present. */
	private static void delta(DataInputStream in, float[] s) throws Exception {
		in.readShort();
		// Bits 0-2 mark the x, y and z floats. Bit 0x4000 marks two bytes, bits 3-8 mark six more
		// floats, bit 0x1000 marks a byte and bit 0x2000 marks the flags int. For example, a mask
		// of 0x2005 reads x, z and flags.
		int mask = in.readShort();
		for (int k = 0; k < 3; k++)
			if ((mask & (1 << k)) != 0)
				s[k] = in.readFloat();
		if ((mask & 0x4000) != 0)
			in.skipBytes(2);
		for (int k = 3; k < 9; k++)
			if ((mask & (1 << k)) != 0)
				in.readFloat();
		if ((mask & 0x1000) != 0)
			in.readByte();
		if ((mask & 0x2000) != 0)
			s[3] = in.readInt();
	}

	/** Applies an update message to nodes[slot] = {x, y, z, flags, present}. */
	private static void decode(byte[] m, float[][] nodes) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(m));
		float[] scratch = new float[4];
		for (int type = in.readByte(); type != 4; type = in.readByte()) {
			if (type == 3)
				in.readInt();
			else if (type == 5)
				delta(in, scratch);
			else if (type == 6) {
				int slot = in.readByte();
				// A -1 int marks an empty slot; nothing else follows for it.
				nodes[slot][4] = in.readInt() == -1 ? 0 : 1;
				if (nodes[slot][4] == 0)
					continue;
				in.readInt();
				int u = in.readByte();
				// Each bit of u adds a field to skip: 0x40 one byte, 1 four bytes, and 4, 8 and
				// 0x10 two bytes each. 0x20 adds a UTF string, and 2 adds twelve more bytes. One
				// byte always follows. For example, u = 0x21 skips 4 bytes, a string and then 1
				// byte.
				in.skipBytes(((u & 0x40) != 0 ? 1 : 0) + ((u & 1) != 0 ? 4 : 0) + ((u & 4) != 0 ? 2 : 0)
						+ ((u & 8) != 0 ? 2 : 0) + ((u & 0x10) != 0 ? 2 : 0));
				if ((u & 0x20) != 0)
					in.readUTF();
				in.skipBytes(((u & 2) != 0 ? 12 : 0) + 1);
				delta(in, nodes[slot]);
			} else if (type == 10) {
				in.skipBytes(4);
				delta(in, scratch);
			} else if (type == 11) {
				int f = in.readByte();
				// Record 11 is skipped by size: 13 bytes, plus 12 more if flag bit 1 is set, then
				// 1 byte, plus 1 more if flag bit 2 is set.
				in.skipBytes(13 + ((f & 1) != 0 ? 12 : 0) + 1 + ((f & 2) != 0 ? 1 : 0));
			} else
				fail("record " + type);
		}
	}

	private static GameServerThread direct() throws Exception {
		Settings.singlePlayer = true;
		LevelConfig.levelIndex = 0;
		GameServerThread s = new GameServerThread();
		FallenMidlet.server = s;
		assertTrue(s.initialize());
		return s;
	}

	@Test
	public void clientsJoinAndSteerTheirShips() throws Exception {
		Settings.singlePlayer = false;
		// Binding port 0 gets a port from the system; the socket is closed so the server can bind
		// that port itself.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		Settings.serverPort = free.getLocalPort();
		free.close();
		Settings.serverAddress = null;
		LevelConfig.levelIndex = 0;
		FallenMidlet.server = new GameServerThread();
		FallenMidlet.server.start();
		StreamConnection a = (StreamConnection) open(new LocalConnectionProvider());
		// Opening the local end leaves the address set to "local".
		assertEquals("local", Settings.serverAddress);
		send(a, 2, 1, "alpha", null);
		assertMapLoad(take(a, null), 0);
		StreamConnection b = (StreamConnection) open(new SocketConnector("127.0.0.1:" + Settings.serverPort));
		send(b, 2, 2, "beta", null);
		// The second player to join gets slot 1.
		assertMapLoad(take(b, null), 1);

		// Four slots, each holding {x, y, z, flags, present}. Slot 0's x and z start at -128 so
		// that any decoded move shows up.
		float[][] nodes = new float[4][5];
		nodes[0][0] = nodes[0][2] = -128;
		boolean moved = false, fired = false;
		for (int i = 0; i < 100 && !(moved && fired && nodes[1][4] == 1); i++) {
			// Type 1 carries four ints. The first combines UP (0x2) and FIRE1 (0x100), as the
			// assertions below name them.
			send(a, 1, 0, null, new int[] { 0x2 | 0x100, 30, i * 30, 0 });
			decode(take(a, null), nodes);
			moved = nodes[0][0] != -128 || nodes[0][2] != -128;
			fired = ((int) nodes[0][3] & 1) != 0;
			// b's messages are drained every round so they do not pile up unread.
			for (byte[] m = b.readMessage(); m != null; m = b.readMessage())
				;
		}
		assertTrue("ship moved with UP", moved);
		assertTrue("FIRE1 sets flag 1", fired);
		assertEquals("both players in a's updates", 1, nodes[1][4], 0);

		a.close();
		b.close();
		// With both clients gone the server ends; the test waits up to 5 s for this.
		for (int i = 0; i < 500 && !FallenMidlet.server.terminated; i++)
			Thread.sleep(10);
		assertTrue("server ends with its last client", FallenMidlet.server.terminated);
	}

	@Test
	public void fullServerRefuses() throws Exception {
		GameServerThread s = direct();
		// Every slot is filled, so the next join must be answered with the single byte 8 and the
		// updater must go inactive.
		for (int i = 0; i < s.updater.nodes.length; i++)
			s.updater.nodes[i] = new Ship();
		StreamConnection c = (StreamConnection) open(new LocalConnectionProvider());
		send(c, 2, 0, "late", null);
		assertArrayEquals(new byte[] { 8 }, take(c, s.updater));
		assertFalse(s.updater.isActive());
		s.updater.close();
	}

	@Test
	public void unknownTypeIsDroppedAndSyncIsAnswered() throws Exception {
		GameServerThread s = direct();
		StreamConnection c = (StreamConnection) open(new LocalConnectionProvider());
		// An unknown type 99 is dropped, and the join after it still gets slot 0.
		c.writeMessage(new byte[] { 99, 2, 0 });
		send(c, 2, 0, "one", null);
		assertMapLoad(take(c, s.updater), 0);
		send(c, 4, 0, null, null);
		byte[] m = take(c, s.updater);
		assertEquals(3, m[0]);
		// A sync (type 4) is answered with record 3 and then record 1 at index 5.
		assertEquals(1, m[5]);
		assertNotNull(s.updater.nodes[0]);
		c.close();
		for (int i = 0; i < 100 && s.updater.isActive(); i++)
			s.updater.poll(10);
		assertNull("a lost client's slot is cleared", s.updater.nodes[0]);
		s.updater.close();
	}

	@Test
	public void theDoorOpensForRedNotBlue() throws Exception {
		for (int team = 0; team < 2; team++) {
			GameServerThread s = direct();
			// the joining ship is placed in the corridor, west of the door (layer 1)
			s.context.logic.points[0].set(300, 32, 0);
			StreamConnection c = (StreamConnection) open(new LocalConnectionProvider());
			// Team 0 is red and team 1 is blue.
			send(c, 2, team, "pilot", null);
			assertMapLoad(take(c, s.updater), 0);
			ColliderEntity ship = s.updater.nodes[0];
			ship.velocity.values[1] = 1.5707964f;
			send(c, 1, 0, null, new int[] { 0x2, 100, 0, 0 });
			// Polls until it returns true, with at most 50 polls.
			for (int i = 0; i < 50 && !s.updater.poll(100); i++)
				;
			for (int i = 0; i < 40; i++) {
				s.context.logic.updateAll(100);
				s.updater.sendUpdate();
				while (c.readMessage() != null)
					;
			}
			float x = ship.placement.position.values[0];
			if (team == 0)
				assertTrue("red passes: " + x, x > 400);
			else
				assertTrue("blue is stopped: " + x, x > 360 && x < 380);
			c.close();
			s.updater.close();
		}
	}

	@Test
	public void levelFillsTheWorld() {
		CollisionWorld cw = new CollisionWorld();
		World w = new World();
		assertTrue(MapLoader.load(0, cw, new CollisionSystem(), w));
		assertEquals(3, cw.cells.size());
		assertEquals(4, w.points.length);
		String names = "";
		for (int i = 0; i < w.entities.length; i++)
			names += w.entities[i].getClass().getName() + (w.entities[i].parent != null ? "^" : "") + " ";
		assertTrue(names, names.contains("BaseEntityImpl ") && names.contains("ConfigurableEntity ")
				&& names.contains("Prop ") && names.contains("GroupEntity^ ") && names.contains("GroupEntity2^ "));
		CollisionSystem cs = new CollisionSystem();
		w.setup(new GameContext(cw, w, new EntityList(), null, cs, new EffectSystem(), new EntryList()), true);
		// Setup with a fresh CollisionSystem registers 3 bodies.
		assertEquals("bodies of the pickups", 3, cs.bodies.size());
		assertEquals(2, w.spawners.length);
		assertEquals(1, w.doors.length);
		assertFalse(MapLoader.load(99, new CollisionWorld(), new CollisionSystem(), new World()));
		EffectsLayer fx = MapLoader.loadEffects(0);
		assertEquals(8, fx.nodes.length);
		assertEquals(3, fx.root.getChildCount());
		// load caches its result: both calls for 4 give the same object, and 5 gives null.
		assertTrue(Config.load(4).sequences[1].id == 9 && Config.load(4) == Config.load(4));
		assertNull(Config.load(5));
	}

	private static FixedVec3 at(float x, float y, float z) {
		FixedVec3 v = new FixedVec3();
		// The v components are fixed point with 65536 per unit, as the assertions below show: x 15
		// is 15 * 65536.
		v.set(new Vector3(x, y, z));
		return v;
	}

	@Test
	public void sweepHitMissAndCellEdge() {
		CollisionWorld cw = new CollisionWorld();
		// The two cells share the face at x 10.
		cw.addCell(new Vector3(0, 0, 0), new Vector3(10, 10, 10));
		cw.addCell(new Vector3(10, 0, 0), new Vector3(20, 10, 10));
		Bounds box = new Bounds();
		box.min.set(new Vector3(-0.5f, -0.5f, -0.5f));
		box.max.set(new Vector3(0.5f, 0.5f, 0.5f));
		NullEntity e = new NullEntity();
		// Flag 2 is matched by sweep mask 2 but not by mask 4.
		e.flags = 2;
		e.bounds.min.set(new Vector3(6, 0, 0));
		e.bounds.max.set(new Vector3(7, 10, 10));
		cw.link(0, e, 0);
		// cells[0] is the cell the sweep starts in; sweep rewrites it when the box crosses into
		// another cell.
		int[] cells = { 0, -1 };
		Entity[] hit = new Entity[1];
		FixedVec3 n = new FixedVec3(), end = at(9, 5, 5);

		assertEquals(1, cw.sweep(at(1, 5, 5), end, box, cells, hit, n, 0, true, 2, null));
		assertSame(e, hit[0]);
		// A box of half-size 0.5 moving +x from 1 meets the entity at x 6, so it stops at 6 - 0.5
		// = 5.5. The normal is -1 in x, which is -65536.
		assertEquals(5.5f * 65536, end.v[0], 1);
		assertEquals(-65536, n.v[0]);
		end = at(9, 5, 5);
		// The last argument names an entity for the sweep to skip; skipping e leaves no hit and a
		// zero normal.
		assertEquals("self is skipped", 0, cw.sweep(at(1, 5, 5), end, box, cells, hit, n, 0, true, 2, e));
		assertEquals(0, n.v[0]);
		assertEquals("mask misses", 0, cw.sweep(at(1, 5, 5), at(9, 5, 5), box, cells, hit, n, 0, true, 4, null));

		end = at(15, 5, 5);
		// Mask 0 ignores the entity; the box crosses into cell 1 and reaches x 15 unchanged.
		assertEquals("into the next cell", 0, cw.sweep(at(8, 5, 5), end, box, cells, hit, n, 0, true, 0, null));
		assertEquals(1, cells[0]);
		assertEquals(15 * 65536, end.v[0]);
		end = at(25, 5, 5);
		// The far wall stops the sweep at x 20 with no entity hit and a normal of -1 in x.
		assertEquals("the far wall", 1, cw.sweep(at(15, 5, 5), end, box, cells, hit, n, 0, true, 0, null));
		assertNull(hit[0]);
		assertEquals(20 * 65536, end.v[0]);
		assertEquals(-65536, n.v[0]);
		// add gives -1 for a point outside both cells, and 0 for a point on the shared face when
		// given 0.
		assertEquals(-1, cw.add(new Vector3(25, 5, 5), -1, false, 0));
		assertEquals(0, cw.add(new Vector3(10, 5, 5), 0, false, 0));
		cw.unlink(0, e, 0);
		// Once e is unlinked, the same sweep that hit it now passes.
		assertEquals(0, cw.sweep(at(1, 5, 5), at(9, 5, 5), box, cells, hit, n, 0, true, 2, null));
	}
}
