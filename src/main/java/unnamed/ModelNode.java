package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Shows a model (its first frame's meshes) turning with MenuThread.rotation: MODEL x y id
 */
public class ModelNode extends MenuItem {
	private AnimationSet model;
	private Transform modelTransform = new Transform();
	private float[] matrix = new float[16];

	public ModelNode(MenuThread menu) {
		super(menu);
	}

	public void render(Graphics3D g3d, Transform transform) {
		if (this.model == null) {
			return;
		}
		// Copied through the matrix so the page's transform stays as it was.
		transform.get(this.matrix);
		this.modelTransform.set(this.matrix);
		this.modelTransform.postTranslate(x, y, 0.0f);
		// rotation is in degrees, as M3G's postRotate takes.
		this.modelTransform.postRotate(menu.rotation, 0.0f, 1.0f, 0.0f);
		// model units (a ship is about 16 across) to menu units
		this.modelTransform.postScale(0.01f, 0.01f, 0.01f);
		// Only frame 0's meshes are drawn.
		for (int i = 0; i < this.model.meshes[0].length; i++) {
			g3d.render(this.model.meshes[0][i], this.modelTransform);
		}
	}

	/** A model id that Config cannot load shows nothing. */
	public static MenuItem read(DataInputStream in, MenuThread menu) {
		ModelNode node = new ModelNode(menu);
		node.readHeader(in);
		// An id that is not a number throws here, and the page is dropped.
		node.model = Config.load(Integer.parseInt(MenuThread.readToken(in)));
		return node;
	}
}
