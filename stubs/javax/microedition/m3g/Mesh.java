// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node
{
	private VertexBuffer vertices;
	private IndexBuffer[] submeshes;
	private Appearance[] appearances;

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance)
	{
		// Null buffers are kept here, while M3G throws NullPointerException for them.
		this.vertices = vertices;
		submeshes = new IndexBuffer[] { submesh };
		appearances = new Appearance[] { appearance };
	}

	// the copy uses the same buffers and appearances
	void copied()
	{
		super.copied();
		submeshes = (IndexBuffer[]) submeshes.clone();
		appearances = (Appearance[]) appearances.clone();
	}

	public Appearance getAppearance(int index)
	{
		return appearances[index];
	}

	public void setAppearance(int index, Appearance appearance)
	{
		appearances[index] = appearance;
	}

	public int getSubmeshCount()
	{
		return submeshes.length;
	}

	public VertexBuffer getVertexBuffer()
	{
		return vertices;
	}
}
