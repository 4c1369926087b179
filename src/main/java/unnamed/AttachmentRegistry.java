/*
 * Keeps the moving entities' scene attachments: create copies a mesh, places it when given a
 * position, adds it to the client's scene and records it, while remove and clear detach and forget
 * one or every record.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

/**
 * Attachments of moving entities: a copy of a mesh placed in the client's scene.
 */
public class AttachmentRegistry {
	private static Vector live = new Vector();

	public static Attachment create(Mesh mesh, Vector3 pos) {
		Attachment a = new Attachment((Node) mesh.duplicate());
		if (pos != null)
			a.node.setTranslation(pos.values[0], pos.values[1], pos.values[2]);
		// build adds the node under FallenMidlet.game's effects root, so the game loop must exist
		// before create is called.
		a.build();
		live.addElement(a);
		return a;
	}

	public static void remove(Attachment a) {
		a.detach();
		live.removeElement(a);
	}

	public static void clear() {
		for (int i = 0; i < live.size(); i++)
			((Attachment) live.elementAt(i)).detach();
		live.removeAllElements();
	}
}
