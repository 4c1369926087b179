package unnamed;

import javax.microedition.m3g.Mesh;

/**
 * A run of count nodes starting at index start.
 */
public class MeshRange {

	// the id TextureBank keeps the range under
	public int type;
	public int start;
	public int count;

	public float scale;

	public Mesh[] meshes;

}
