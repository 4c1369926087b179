package unnamed;

/**
 * One mesh piece of a Bone.
 */
public class MeshPart {
}
