package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

/**
 * Reads a level, /level<n>.txt: words and numbers split by white space, '#' starting a comment to
 * the line's end, one record per line:
 *
 * <pre>
 * nodes 6                          # scene nodes of the client's scene graph, 0..5
 * cell -256 0 -256 256 128 256     # a cell: min x y z, max x y z in world units
 * actor 2 3 -16 0 -4 16 48 4       # a parent: first node, node count, body box min, max
 * entity Prop 10 0 20 1.57 -1 0    # class, position x y z, yaw (radians), parent actor or -1,
 *                                  # collisionLayer (the layer bits a door asks of a ship, or 0)
 * </pre>
 *
 * Actors are numbered in file order. NullEntity entities are the spawn points.
 */
public class MapLoader {

	/**
	 * Fills the collision world with the cells and the world with the entities (not yet
	 * initialized: World.setup does that) and the spawn points. Returns false when the level file
	 * is missing or bad.
	 */
	public static boolean load(int level, CollisionWorld world, CollisionSystem system, World logic) {
		Vector actors = new Vector();
		Vector entities = new Vector();
		// actors is needed even though it is not kept, because an entity's parent is an actor
		// index.
		if (read(level, world, actors, entities) < 0)
			return false;
		Vector points = new Vector();
		for (int i = 0; i < entities.size(); i++) {
			// The points are the entities' own position vectors, not copies.
			if (entities.elementAt(i) instanceof NullEntity)
				points.addElement(((Entity) entities.elementAt(i)).placement.position);
		}
		// A level with no cell or no spawn point fails.
		if (world.cells.size() == 0 || points.size() == 0)
			return false;
		logic.entities = new Entity[entities.size()];
		entities.copyInto(logic.entities);
		logic.points = new Vector3[points.size()];
		points.copyInto(logic.points);
		return true;
	}

	/**
	 * Builds the client's scene graph of the level: a blank placeholder node for each scene node;
	 * nodes that an actor holds are left out of the root, for their GroupEntity to take. Returns
	 * null when the level file is missing or bad.
	 */
	public static EffectsLayer loadEffects(int level) {
		Vector actors = new Vector();
		// Cells and entities are parsed but not kept; entity classes are still instantiated and
		// must load.
		int count = read(level, null, actors, null);
		if (count < 0)
			return null;
		Group root = new Group();
		Node[] nodes = new Node[count];
		for (int i = 0; i < count; i++) {
			nodes[i] = Config.blankMesh();
			boolean held = false;
			for (int j = 0; j < actors.size(); j++) {
				Actor a = (Actor) actors.elementAt(j);
				// Held if any actor's range covers i: actor 2 3 holds nodes 2, 3 and 4.
				held |= i >= a.start && i < a.start + a.count;
			}
			if (!held)
				root.addChild(nodes[i]);
		}
		return new EffectsLayer(root, nodes);
	}

	/**
	 * Reads the level's records into the given places (cells only when world is given, entities
	 * only when entities is given). Returns the scene node count, or -1 when the file is missing
	 * or bad.
	 */
	private static int read(int level, CollisionWorld world, Vector actors, Vector entities) {
		Vector words = Config.readWords("/level" + level + ".txt");
		if (words == null)
			return -1;
		int nodes = 0;
		try {
			int at = 0;
			while (at < words.size()) {
				String key = (String) words.elementAt(at++);
				if (key.equals("nodes")) {
					// Must come before any actor, because the actor check compares against it.
					nodes = (int) Config.number(words, at++);
				} else if (key.equals("cell")) {
					Vector3 min = new Vector3(Config.number(words, at), Config.number(words, at + 1), Config.number(words, at + 2));
					Vector3 max = new Vector3(Config.number(words, at + 3), Config.number(words, at + 4), Config.number(words, at + 5));
					at += 6;
					if (world != null)
						world.addCell(min, max);
				} else if (key.equals("actor")) {
					Actor a = new Actor(0, 0);
					a.start = (int) Config.number(words, at++);
					a.count = (int) Config.number(words, at++);
					a.body.min.set(new Vector3(Config.number(words, at), Config.number(words, at + 1), Config.number(words, at + 2)));
					a.body.max.set(new Vector3(Config.number(words, at + 3), Config.number(words, at + 4), Config.number(words, at + 5)));
					at += 6;
					// For example, with nodes 6, actor 4 3 reaches node 7 and fails the level.
					if (a.start < 0 || a.count < 0 || a.start + a.count > nodes)
						return -1;
					actors.addElement(a);
				} else if (key.equals("entity")) {
					String name = (String) words.elementAt(at++);
					// The name is looked up in package unnamed; the class needs a public
					// no-argument constructor.
					Entity e = (Entity) Class.forName("unnamed." + name).newInstance();
					e.placement.position.set(Config.number(words, at), Config.number(words, at + 1), Config.number(words, at + 2));
					// Yaw is stored in velocity.values[1], which FrameGenerator reads as the
					// heading.
					e.velocity.values[1] = Config.number(words, at + 3);
					int parent = (int) Config.number(words, at + 4);
					e.collisionLayer = (int) Config.number(words, at + 5);
					at += 6;
					// The parent must be an earlier actor; a later index throws and fails the
					// level.
					if (parent >= 0)
						e.parent = (Actor) actors.elementAt(parent);
					if (entities != null)
						entities.addElement(e);
				} else {
					// An unknown record fails the whole level.
					return -1;
				}
			}
		} catch (Exception e) {
			// A number missing or not a number, an unknown class or a parent not yet read.
			return -1;
		}
		// With no nodes record this is 0, and any actor with a count above 0 has already failed.
		return nodes;
	}
}
