package unnamed;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.MorphingMesh;

/**
 * A model as Config.load reads it: its sequences, the meshes of each frame (meshes[frame][part]),
 * for morphing models one morphing mesh set per sequence frame, and the pose box.
 */
public class AnimationSet {
	public int id;
	public int configIndex;
	public Sequence[] sequences;
	public int sequenceCount;
	/**
	 * meshCount rows of the model's parts; a sequence frame picks a row by its mesh index.
	 */
	public Mesh[][] meshes;
	public int meshCount;
	/**
	 * Stays null unless the model is morphing; indexed as [sequence][frame][part].
	 */
	public MorphingMesh[][][] morphMeshes;
	public float[][][] morphWeights;
	public Bounds poseBounds;
}
