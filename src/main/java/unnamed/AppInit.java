package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Builds the template meshes that the menu and the HUD draw (their art is missing: each is a blank
 * placeholder mesh). Layout: 0-25 letters a-z, 26-44 punctuation (TextRenderer), 45-54 digits 0-9
 * and 55 the minus sign (NumberDisplay), 56-59 icons (IconRenderer), 111 the menu background.
 */
public class AppInit {
	public static Mesh[] templates;

	public static void init() {
		// Later calls keep the first templates.
		if (templates != null) {
			return;
		}
		// 112 slots, so that 111, the menu background, is the last index.
		Mesh[] meshes = new Mesh[112];
		for (int i = 0; i < meshes.length; i++) {
			meshes[i] = new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] { 3 }), new Appearance());
		}
		// Assigned only once every mesh is built, so a non-null templates is always full.
		templates = meshes;
	}
}
