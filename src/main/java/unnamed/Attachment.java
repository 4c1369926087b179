package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

/**
 * The visual node of an entity in the client's scene.
 */
public class Attachment {
	public Node node;

	// an empty group that the caller fills
	public Attachment() {
		node = new Group();
	}

	public Attachment(Node node) {
		this.node = node;
	}

	public void setActive(boolean active) {
		node.setRenderingEnable(active);
	}

	// puts the node into the client's scene
	public void build() {
		// Needs FallenMidlet.game and its effects root, so this works on the client only.
		FallenMidlet.game.effects.root.addChild(node);
	}

	// takes the node out of whatever group holds it
	public void detach() {
		// A node with no parent group is left as it is, so detach may be called twice.
		if (node.getParent() instanceof Group)
			((Group) node.getParent()).removeChild(node);
	}
}
