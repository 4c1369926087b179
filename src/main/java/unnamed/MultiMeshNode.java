/*
 * Wraps copies of a mesh range's meshes in one Group so a caller can switch which copy renders,
 * and attaches or detaches that group from the game's effects root as a single unit.
 */
package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;

// holds duplicated meshes of a mesh range and shows one of them at a time
public class MultiMeshNode extends MeshRange
{
	public Group group;
	private int activeIndex;
	public MultiMeshNode(MeshRange node)
	{
		type = node.type;
		start = node.start;
		count = node.count;
		group = new Group();

		meshes = new Mesh[node.meshes.length];
		for (int i = 0; i < node.meshes.length; i++)
		{
			meshes[i] = (Mesh)node.meshes[i].duplicate();
			meshes[i].setRenderingEnable(false);
			group.addChild(meshes[i]);
		}

		// -1 means no mesh is enabled yet, so the first setActiveMesh call has nothing to hide.
		activeIndex = -1;
	}

	public void setActiveMesh(int index)
	{
		if (activeIndex == index)
			return;

		if (activeIndex != -1)
			meshes[activeIndex].setRenderingEnable(false);

		activeIndex = index;

		meshes[activeIndex].setRenderingEnable(true);
	}

	public void addToScene()
	{
		FallenMidlet.game.effects.root.addChild(group);
	}

	public void removeFromScene()
	{
		FallenMidlet.game.effects.root.removeChild(group);
	}
}
