package unnamed;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Draws the template mesh AppInit.templates[id] at x, y, turned by angle degrees about the view
 * axis. The mesh is a blank placeholder with no colour, so color is not applied.
 */
public class SpriteRenderer {
	private static Transform spriteTransform = new Transform();
	private static float[] matrix = new float[16];

	public static void draw(int id, float x, float y, Graphics3D g3d, Transform transform, int color, float angle) {
		// The caller's transform is copied, so it is left unchanged. The static scratch objects
		// allow one caller at a time.
		transform.get(matrix);
		spriteTransform.set(matrix);
		spriteTransform.postTranslate(x, y, 0.0f);
		// Rotating after the translate turns the sprite about its own position, not about the
		// origin.
		spriteTransform.postRotate(angle, 0.0f, 0.0f, 1.0f);
		g3d.render(AppInit.templates[id], spriteTransform);
	}
}
