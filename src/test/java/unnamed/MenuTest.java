/*
 * Runs the menu on a headless MicroEmulator device. One GameCanvas is shared by every test, and
 * each test gets a new MenuThread on it. stop() shuts the thread down and resets the static
 * settings and status text that the tests change. The tests check that the pages loaded match
 * menu.txt, test the stream readers, and send real key presses timed against the menu thread's
 * tick. The last test covers key rebinding and its refusals.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.*;

import fallen.FallenMidlet;

public class MenuTest {
	private static GameCanvas canvas;
	private MenuThread menu;

	@BeforeClass
	public static void device() throws Exception {
		// The device must be set up before any canvas is built; init does this only once.
		Emulator.init();
		canvas = new GameCanvas();
	}

	@Before
	public void start() throws Exception {
		FallenMidlet.canvas = canvas;
		menu = new MenuThread(canvas);
		// Gives the new menu thread time to start before any key is sent.
		Thread.sleep(250);
	}

	@After
	public void stop() {
		menu.shutdown();
		canvas.stop();
		// These statics outlive the test: the team cycle, the fire-2 rebinding and refused binds
		// all change them.
		Settings.playerTeam = 0;
		Settings.keyFire2 = 42;
		FallenMidlet.statusText = "";
	}

	private static DataInputStream in(String s) {
		return new DataInputStream(new ByteArrayInputStream(s.getBytes()));
	}

	private Vector pages() throws Exception {
		// pages is private, so it is read by reflection; the test gets the menu's live Vector.
		Field f = MenuThread.class.getDeclaredField("pages");
		f.setAccessible(true);
		return (Vector) f.get(menu);
	}

	// one press and release, then time for the menu thread's 100 ms tick to take it
	private static void tap(int keyCode) throws Exception {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		Thread.sleep(250);
	}

	@Test
	public void loadsThePagesAndNodesOfMenuTxt() throws Exception {
		String[] types = { "TEXT", "LINK", "CYCLE", "FUNCTION", "VALUE", "SYSSTRING", "ICON", "MODEL", "STRING", "KEYBIND" };
		Class[] classes = { TextPopup.class, LinkNode.class, CycleNode.class, CommandButton.class, ValueNode.class,
				SysStringNode.class, IconNode.class, ModelNode.class, StringNode.class, KeyBindItem.class };
		BufferedReader r = new BufferedReader(new InputStreamReader(MenuTest.class.getResourceAsStream("/menu.txt")));
		Vector pages = pages();
		boolean[] seen = new boolean[types.length];
		String text = "";
		MenuPage page = null;
		int n = 0, count = 0;
		// Walks menu.txt itself. "MENU n" starts page n, each following line's first word names a
		// node type, and "END" checks that the page holds exactly as many nodes as were listed.
		for (String line; (line = r.readLine()) != null; ) {
			text += line + "\n";
			String word = line.split(" ")[0];
			if (word.equals("MENU")) {
				page = (MenuPage) pages.elementAt(Integer.parseInt(line.split(" ")[1]));
				n = 0;
				count++;
			} else if (word.equals("END")) {
				assertEquals(n, page.nodes.size());
				page = null;
			} else if (page != null) {
				int t = java.util.Arrays.asList(types).indexOf(word);
				assertTrue(line, t >= 0);
				// The n-th node of the page must have the class listed for its type word.
				assertEquals(line, classes[t], page.nodes.elementAt(n++).getClass());
				seen[t] = true;
			}
		}
		// Six pages in all, and every node type must appear at least once.
		assertEquals(6, count);
		for (int t = 0; t < types.length; t++)
			assertTrue(types[t], seen[t]);
		String[] commands = { "STARTSINGLEGAME", "STARTSERVER", "JOINSERVER", "DISCONNECT", "EXITGAME" };
		for (int i = 0; i < commands.length; i++)
			assertTrue(commands[i], text.contains("FUNCTION ") && text.contains(" " + commands[i] + " "));
	}

	@Test
	public void readTokenAndReadLine() {
		// Tokens end at a space, CR or LF. CRLF counts as one end. A double space yields an empty
		// token. "last" has no end mark, so it gives null.
		DataInputStream d = in("ab cd\r\nx  y\nlast");
		assertEquals("ab", MenuThread.readToken(d));
		assertEquals("cd", MenuThread.readToken(d));
		assertEquals("x", MenuThread.readToken(d));
		assertEquals("", MenuThread.readToken(d));
		assertEquals("y", MenuThread.readToken(d));
		assertNull("no end mark before the end of the stream", MenuThread.readToken(d));
		d = in("a b\r\n\nrest");
		// readLine keeps inner spaces, returns "" for the blank line, and gives null for "rest"
		// because no line end follows it.
		assertEquals("a b", MenuThread.readLine(d));
		assertEquals("", MenuThread.readLine(d));
		assertNull(MenuThread.readLine(d));
		char[] big = new char[300];
		java.util.Arrays.fill(big, 'z');
		// 300 characters do not fit the reader's buffer, so null is returned.
		assertNull("longer than the buffer", MenuThread.readToken(in(new String(big) + " ")));
		// The popup text is a\\b\ followed by a newline. The test expects three lines from it:
		// "a", an empty line, and "b".
		TextPopup t = (TextPopup) TextPopup.load(in("0 0 BIG a\\\\b\\\n"), menu);
		assertTrue(t.big);
		assertEquals("[a, , b]", t.lines.toString());
	}

	@Test
	public void keysMoveSelectActivateAndSwitchPages() throws Exception {
		Vector pages = pages();
		MenuPage main = (MenuPage) pages.elementAt(0);
		// Counts the down presses needed: one for each selectable node not already selected, up to
		// the link to page 1.
		int downs = 0;
		for (int i = 0; i < main.nodes.size(); i++) {
			MenuItem node = (MenuItem) main.nodes.elementAt(i);
			if (node.isSelectable() && !node.selected)
				downs++;
			if (node instanceof LinkNode && ((LinkNode) node).page == 1)
				break;
		}
		for (int i = 0; i < downs; i++)
			tap(Settings.keyDown);
		tap(Settings.keyFire1);
		assertEquals("the settings link opens page 1", 1, menu.requestedPage);
		MenuPage settings = (MenuPage) pages.elementAt(1);
		// On entering page 1, node 1 starts out selected.
		assertTrue(((MenuItem) settings.nodes.elementAt(1)).selected);
		tap(Settings.keyDown);
		// Down moves to the team cycle, and right steps it from team 0 to team 1.
		tap(Settings.keyRight);
		assertEquals("the team cycle steps to team 1", 1, Settings.playerTeam);
		tap(Settings.keyFire1);
		assertEquals("and wraps", 0, Settings.playerTeam);
		tap(Settings.keyUp);
		tap(Settings.keyUp);
		// Two ups from node 2 stop at node 1; the selection does not go above the first selectable
		// node.
		assertTrue("stays at the first selectable node", ((MenuItem) settings.nodes.elementAt(1)).selected);
	}

	@Test
	public void rebindRefusesBoundKeysAndWaitsForItsCooldown() throws Exception {
		KeyBindItem item = (KeyBindItem) KeyBindItem.fromStream(in("0 0 FIRE2 fire 2\n"), menu);
		item.activate();
		assertTrue(item.editing);
		// The up key is already bound, so it is refused: editing goes on and the status text
		// explains why.
		canvas.keyPressed(Settings.keyUp);
		item.update(100);
		assertTrue("a bound key is refused", item.editing);
		assertEquals("key already\nbound", FallenMidlet.statusText);
		canvas.keyPressed(50);
		item.update(100);
		assertFalse(item.editing);
		assertEquals(50, Settings.keyFire2);
		// Key 50 is still held, so the poll reports fire 2's bit, 0x200.
		assertEquals(0x200, canvas.pollKeys(true) & 0x200);
		item.activate();
		// Activating right after a bind is ignored until update has spent 1000 ms.
		assertFalse("cooldown", item.editing);
		item.update(1000);
		item.activate();
		assertTrue(item.editing);
		KeyBindItem unknown = (KeyBindItem) KeyBindItem.fromStream(in("0 0 JUMP jump\n"), menu);
		unknown.activate();
		canvas.keyPressed(51);
		unknown.update(100);
		assertFalse(unknown.editing);
		// Up (0x2) and key 50 are still pressed, which gives 0x202. Key 51 is bound to an unknown
		// action, so it adds no bit.
		assertEquals("held: up, 50 (fire 2), 51 (no action)", 0x202, canvas.pollKeys(true));
	}
}
