// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable
{
	private boolean renderingEnabled = true;
	Node parent;

	Node()
	{
	}

	void copied()
	{
		super.copied();
		parent = null;
	}

	public void setRenderingEnable(boolean enable)
	{
		renderingEnabled = enable;
	}

	public boolean isRenderingEnabled()
	{
		return renderingEnabled;
	}

	public Node getParent()
	{
		return parent;
	}
}
