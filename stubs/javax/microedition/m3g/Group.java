// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
	private Vector children = new Vector();

	public Group()
	{
	}

	// the copy gets duplicates of the children
	void copied()
	{
		super.copied();
		Vector old = children;
		children = new Vector();
		for (int i = 0; i < old.size(); i++)
			addChild((Node) ((Node) old.elementAt(i)).duplicate());
	}

	public void addChild(Node child)
	{
		// Unlike M3G, an ancestor of this group is not refused.
		if (child == this || child.parent != null)
			throw new IllegalArgumentException("node already has a parent");
		child.parent = this;
		children.addElement(child);
	}

	public void removeChild(Node child)
	{
		if (child != null && children.removeElement(child))
			child.parent = null;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public Node getChild(int index)
	{
		return (Node) children.elementAt(index);
	}
}
