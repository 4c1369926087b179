/*
 * Plays ships, shots, pickups and the door on level 0 with no network and no display. setUp loads
 * the level into a fresh GameContext and runs the level's setup. It then installs a
 * GameServerThread holding that context and a ServerUpdater in the static FallenMidlet.server, so
 * game code that reaches for the server sees this test's world. Tests build ships through ship(),
 * advance time with tick(), and check positions, ammunition, flags and the effects recorded in
 * ctx.effects.
 */
package unnamed;

import static org.junit.Assert.*;

import fallen.FallenMidlet;
import org.junit.Before;
import org.junit.Test;

/**
 * The gameplay rules on the shipped level 0, ticked as GameServerThread ticks: the level's
 * entities, the props, then the ships (100 ms each).
 */
public class GameplayTest {
	/**
	 * Pi/2 as a float. Headings live in velocity.values[1], and the turning test expects another
	 * pi/2 after one second of LEFT.
	 */
	private static final float EAST = 1.5707964f;
	private GameContext ctx;

	@Before
	public void setUp() {
		ctx = new GameContext(new CollisionWorld(), new World(), new EntityList(), null, new CollisionSystem(),
				new EffectSystem(), new EntryList());
		// load returns false for a level it cannot load; ServerTest checks this with level 99.
		assertTrue(MapLoader.load(0, ctx.world, ctx.resources, ctx.logic));
		ctx.logic.setup(ctx, true);
		// The server is shared static state, so each test replaces it before anything reads it.
		FallenMidlet.server = new GameServerThread();
		FallenMidlet.server.context = ctx;
		FallenMidlet.server.updater = new ServerUpdater(FallenMidlet.server);
	}

	// a ship as ServerUpdater places one (it drops from y 32 to the floor), armed unless told not
	private Ship ship(float x, float z, float heading, boolean armed) {
		Ship s = new Ship();
		s.world = ctx;
		s.placement.position.set(x, 32, z);
		s.velocity.values[1] = heading;
		s.initialize(true);
		// The loop runs while the ship sits in sequence 9, the arming sequence, for at most 20
		// updates of 100 ms, 2 s in all. An unarmed ship is left in sequence 9 so that a test can
		// check that firing is ignored there.
		for (int i = 0; armed && i < 20 && s.getSequenceId() == 9; i++)
			s.update(100);
		return s;
	}

	private void tick(Ship[] ships, int n) {
		for (int i = 0; i < n; i++) {
			// The order is the level's entities, then the props, then the ships, the same order
			// the server ticks them in.
			ctx.logic.updateAll(100);
			ctx.props.drawAll(100);
			for (int j = 0; j < ships.length; j++)
				ships[j].update(100);
		}
	}

	private Entity first(Class c) {
		for (int i = 0; i < ctx.logic.entities.length; i++)
			if (c.isInstance(ctx.logic.entities[i]))
				return ctx.logic.entities[i];
		return null;
	}

	/**
	 * Searches the recorded effects for one kind aimed at one target. For example, sent(7, 1) is
	 * true after the missile is fired.
	 */
	private boolean sent(int kind, int marker) {
		for (int i = 0; i < ctx.effects.count; i++) {
			Effect e = (Effect) ctx.effects.entries.elementAt(i);
			if (e.type == kind && e.target == marker)
				return true;
		}
		return false;
	}

	@Test
	public void shipMovesAndStopsAtAWall() {
		Ship s = ship(0, -150, EAST, false);
		// initialize has already dropped the ship from y 32 to the floor at y 0.
		assertEquals(0, s.placement.position.values[1], 0.01f);
		s.controls = 0x2;
		tick(new Ship[] { s }, 1);
		assertTrue("thrust moves it east", s.placement.position.values[0] > 0);
		tick(new Ship[] { s }, 40);
		// Four seconds of thrust end with x held at 256, z unchanged and the x motion zeroed.
		assertEquals("stopped at the hall's east wall", 256, s.placement.position.values[0], 0.01f);
		assertEquals(-150, s.placement.position.values[2], 0.01f);
		assertEquals(0, s.motion.values[0], 0.01f);
		s.controls = 0x4;
		// Ten ticks are 1 s, so the heading ends at EAST + pi/2 = pi.
		tick(new Ship[] { s }, 10);
		assertEquals("LEFT turns it at pi/2 per second", EAST + 1.5707964f, s.velocity.values[1], 0.01f);
		s.controls = 0x2;
		tick(new Ship[] { s }, 3);
		assertTrue("now it heads -z", s.placement.position.values[2] < -150);
		s.controls = 0;
		// With no controls for 2 s, the z motion decays to zero.
		tick(new Ship[] { s }, 20);
		assertEquals("it coasts to a stop", 0, s.motion.values[2], 0.01f);
	}

	@Test
	public void missileHitsAndDamages() {
		Ship a = ship(-100, -100, EAST, false);
		Ship b = ship(50, -114, 0, false);
		// Bit 1 asks to fire. Here a is still arming, so the request must not produce a missile.
		a.flags |= 1;
		tick(new Ship[] { a, b }, 1);
		assertEquals("no shot in the arming sequence 9", 0, ctx.props.items.size());
		for (int i = 0; i < 20 && a.getSequenceId() == 9; i++)
			tick(new Ship[] { a, b }, 1);
		a.flags |= 1;
		tick(new Ship[] { a, b }, 1);
		assertEquals(1, ctx.props.items.size());
		// One shot leaves 4 missiles and records effect 7 with target 1.
		assertEquals(4, a.missiles);
		assertTrue(sent(7, 1));
		Bullet m = (Bullet) ctx.props.items.elementAt(0);
		assertEquals(-114, m.placement.position.values[2], 0.01f);
		a.flags |= 1;
		tick(new Ship[] { a, b }, 1);
		// Asking again during the cooldown is dropped: the request bit is cleared and no second
		// missile appears.
		assertEquals("the cooldown is not spent: no second missile", 1, ctx.props.items.size());
		assertEquals(0, a.flags & 1);
		for (int i = 0; i < 10 && !m.destroyed; i++)
			tick(new Ship[] { a, b }, 1);
		assertTrue(m.destroyed);
		assertTrue("a spark where it hit the ship", sent(2, 0));
		// The hit takes b's hull from 100 to 60 and records the same 40 in pendingDelta.
		assertEquals(60, b.hull);
		assertEquals(40, b.pendingDelta);
		assertTrue("pushed east", b.motion.values[0] > 0);
		tick(new Ship[] { a, b }, 1);
		// The destroyed missile stays in the list until the next tick removes it.
		assertEquals("EntityList dropped it", 0, ctx.props.items.size());
	}

	@Test
	public void bombHitsAndDamagesArmorFirst() {
		Ship a = ship(-100, -100, EAST, true);
		Ship b = ship(50, -86, 0, true);
		b.armor = 10;
		// Bit 0x4000 asks for a bomb. Firing one takes bombs to 19 and records effect 6 with
		// target 1.
		a.flags |= 0x4000;
		tick(new Ship[] { a, b }, 1);
		assertEquals(19, a.bombs);
		assertTrue(sent(6, 1));
		assertEquals(0, b.armor);
		// The 10 armor points are used up first; after that the hull loses between 23 and 32.
		assertTrue(b.hull <= 100 - 23 && b.hull >= 100 - 32);
		a.bombs = 0;
		// The cooldown is zeroed so that only the missing ammunition can block this request.
		a.cooldown = 0;
		a.flags |= 0x4000;
		tick(new Ship[] { a, b }, 1);
		assertEquals("no ammunition: nothing fired, the request cleared", 0, a.flags & 0x4000);
		assertEquals(0, a.bombs);
	}

	@Test
	public void shipDiesAndRespawns() {
		// clear of every spawn point, so b does not come back on top of a
		Ship a = ship(-60, -100, EAST, true);
		Ship b = ship(50, -86, 0, true);
		b.hull = 5;
		a.flags |= 0x4000;
		tick(new Ship[] { a, b }, 1);
		assertTrue(b.hull <= 0);
		// The kill adds 50 to a's kills.
		assertEquals("the kill scores", 50, a.kills);
		tick(new Ship[] { a, b }, 1);
		assertTrue("dead", (b.flags & 0x10) != 0);
		assertEquals("the wreck is unlinked", 0, b.flags & 0x1000);
		assertTrue(sent(3, b.spawnPoint));
		int hull = b.hull;
		// A 50-point hit is aimed at the dead ship; neither its hull nor a's score may change.
		Launcher.launch(b, a, 50, new Vector3(), false);
		assertEquals("a dead ship takes no hits", hull, b.hull);
		assertEquals(50, a.kills);
		b.controls = 0x2;
		float x = b.placement.position.values[0];
		tick(new Ship[] { a, b }, 5);
		assertEquals("a dead ship does not move", x, b.placement.position.values[0], 0.01f);
		Vector3 spawn = ctx.logic.entities[b.spawnPoint].placement.position;
		b.controls = 0;
		// The ticks so far are 1 for the kill, 1, 5 and now 12, making 19 ticks or 1.9 s. The next
		// tick, at 2.0 s, is when the respawn must happen.
		tick(new Ship[] { a, b }, 12);
		assertTrue("still dead at 1.9 s", (b.flags & 0x10) != 0);
		tick(new Ship[] { a, b }, 1);
		assertEquals(0, b.flags & 0x10);
		assertEquals(100, b.hull);
		assertEquals(spawn.values[0], b.placement.position.values[0], 0.01f);
		assertEquals(0, b.placement.position.values[1], 0.01f);
		// The respawned ship is back at its spawn point's x, on the floor, full hull, and linked
		// again (0x1000 set).
		assertTrue((b.flags & 0x1000) != 0);
	}

	@Test
	public void boostIsTakenAndComesBack() {
		Actor2 boost = (Actor2) first(BaseEntityImpl.class);
		Ship s = ship(0, -60, 0, false);
		s.controls = 0x2;
		// Eight ticks of thrust carry the ship along +z from -60, through the pickup, and past z
		// 20.
		tick(new Ship[] { s }, 8);
		assertEquals("the ship took its power", 25, s.armor);
		assertTrue("not blocked by it", s.placement.position.values[2] > 20);
		assertEquals(0, boost.flags & 0x1800);
		ConfigurableEntity turning = (ConfigurableEntity) first(ConfigurableEntity.class);
		// The second pickup's listener is called directly, without moving the ship to it.
		turning.collisionListener.onCollision(turning, s);
		assertEquals("the other pickup shares the rule", 50, s.armor);
		assertEquals(25000, turning.lifetime);
		// lifetime counts down from 25000 ms, so ms starts as the time already passed since the
		// pickup.
		int ms = 25000 - boost.lifetime;
		for (; ms < 30000 && (boost.flags & 0x1000) == 0; ms += 100)
			ctx.logic.updateAll(100);
		// ms is raised after every update. If the pickup returns on the update that reaches 25000
		// ms, the loop therefore stops with ms at 25100.
		assertEquals("back after 25 s", 25100, ms);
		assertEquals(0x1800, boost.flags & 0x1800);
	}

	@Test
	public void doorOpensForAShipAndCloses() {
		GroupEntity2 door = (GroupEntity2) ctx.logic.doors[0];
		Ship s = ship(300, 0, EAST, false);
		// Layer 1 is the corridor west of the door, as in ServerTest.
		s.layers = 1;
		s.controls = 0x2;
		for (int i = 0; i < 20 && door.counter != 0; i++)
			tick(new Ship[] { s }, 1);
		assertEquals("touched", 0, door.counter);
		assertTrue("the closed door stops it", s.placement.position.values[0] < 380);
		tick(new Ship[] { s }, 6);
		assertTrue("the door opened", s.placement.position.values[0] > 400);
		// Bit 0x1000 is clear while the door is open and is set again once it has closed.
		assertEquals(0, door.flags & 0x1000);
		s.controls = 0;
		tick(new Ship[] { s }, 20);
		assertTrue("and closed again", (door.flags & 0x1000) != 0);
	}
}
