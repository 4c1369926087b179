package unnamed;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Draws an icon (IconNode.lookup gives its id) as its template mesh, AppInit.templates[56 + icon].
 * The mesh is a blank placeholder with no colour, so color is not applied.
 */
public class IconRenderer {
	private static Transform iconTransform = new Transform();
	private static float[] matrix = new float[16];

	public static void render(int icon, float x, float y, Graphics3D g3d, Transform transform, int color) {
		// Copied through the matrix so the caller's transform stays as it was.
		transform.get(matrix);
		iconTransform.set(matrix);
		iconTransform.postTranslate(x, y, 0.0f);
		iconTransform.postScale(0.1f, 0.1f, 0.1f);
		// icon must be 0 or more; -1 would index template 55.
		g3d.render(AppInit.templates[56 + icon], iconTransform);
	}
}
