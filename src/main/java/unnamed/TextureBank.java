package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Mesh;

/**
 * Mesh ranges by model id, loaded once: the first mesh of each frame of the model.
 */
public class TextureBank {
	private static Vector ranges = new Vector();

	// null when there is no such model
	public static MeshRange get(int id) {
		// Lookup is a linear search of the ranges loaded so far, by model id.
		for (int i = 0; i < ranges.size(); i++) {
			MeshRange r = (MeshRange) ranges.elementAt(i);
			if (r.type == id)
				return r;
		}
		// A failed load is not cached, so the model is tried again on every call.
		AnimationSet set = Config.load(id);
		if (set == null)
			return null;
		MeshRange r = new MeshRange();
		r.type = id;
		r.start = 0;
		// Mesh i is the first mesh of frame i.
		r.count = set.meshCount;
		r.meshes = new Mesh[set.meshCount];
		for (int i = 0; i < set.meshCount; i++)
			r.meshes[i] = set.meshes[i][0];
		ranges.addElement(r);
		return r;
	}

	public static void release(MultiMeshNode node) {
		node.removeFromScene();
	}

	public static void clear() {
		ranges.removeAllElements();
	}
}
