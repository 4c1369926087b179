/*
 * Bone node: local position and rotation, single parent and child links, meshes, keyframes.
 */
package unnamed;

public class Bone{
	public Vector3 localPosition = new Vector3();
	public Vector3 localRotation = new Vector3();
	public Bone parent = null;
	public Bone child = null;
	public MeshPart[] meshes = null;
	public TimedValue[] keyframes;
}
