package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

/**
 * Attachments of static props: a copy of a mesh placed and turned once in the client's scene.
 */
public class AttachmentFactory {
	private static Vector made = new Vector();

	// yaw in radians about the Y axis
	public static Attachment create(Mesh mesh, Vector3 pos, float yaw) {
		// A copy, so that each prop has its own transform.
		Attachment a = new Attachment((Node) mesh.duplicate());
		a.node.setTranslation(pos.values[0], pos.values[1], pos.values[2]);
		// M3G takes degrees, and 57.295776 is 180/pi: a yaw of 1.5708 turns the copy 90 degrees.
		a.node.setOrientation(yaw * 57.295776f, 0.0f, 1.0f, 0.0f);
		a.build();
		made.addElement(a);
		return a;
	}

	/**
	 * made is static, so this detaches the props of every factory.
	 */
	public void clear() {
		for (int i = 0; i < made.size(); i++)
			((Attachment) made.elementAt(i)).detach();
		made.removeAllElements();
	}
}
