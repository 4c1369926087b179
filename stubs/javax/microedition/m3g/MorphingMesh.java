// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class MorphingMesh extends Mesh
{
	private VertexBuffer[] targets;
	private float[] weights;

	public MorphingMesh(VertexBuffer base, VertexBuffer[] targets, IndexBuffer submesh, Appearance appearance)
	{
		super(base, submesh, appearance);
		this.targets = (VertexBuffer[]) targets.clone();
		weights = new float[targets.length];
	}

	void copied()
	{
		super.copied();
		weights = (float[]) weights.clone();
	}

	public void setWeights(float[] weights)
	{
		// A short array throws ArrayIndexOutOfBoundsException here, not M3G's
		// IllegalArgumentException.
		System.arraycopy(weights, 0, this.weights, 0, this.weights.length);
	}

	public void getWeights(float[] weights)
	{
		System.arraycopy(this.weights, 0, weights, 0, this.weights.length);
	}

	public int getMorphTargetCount()
	{
		return targets.length;
	}
}
