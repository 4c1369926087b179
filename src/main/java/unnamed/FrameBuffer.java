package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * The camera of the frame being drawn: the place FrameGenerator gives it and a projection that
 * follows the canvas size.
 */
public class FrameBuffer {
	public Camera camera = new Camera();
	public Transform transform = new Transform();
	private int width;
	private int height;
	private float[] matrix = new float[16];

	public void submit(Transform place) {
		// Copied through the matrix, so later changes to place do not move the camera.
		place.get(matrix);
		transform.set(matrix);
		int w = FallenMidlet.canvas.getWidth();
		int h = FallenMidlet.canvas.getHeight();
		// The projection is set again only when the canvas size changes; width and height start at
		// 0, so the first call sets it.
		if (w != width || h != height) {
			width = w;
			height = h;
			// the menu's projection (MenuThread.updateCamera)
			camera.setPerspective(90.0f, (float) w / h, 4.0f, 4000.0f);
		}
	}

	public void clear() {
		// Leaves the projection alone; only the camera's place goes back to the origin.
		transform.setIdentity();
	}
}
