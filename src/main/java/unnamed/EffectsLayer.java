package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

/**
 * The client's visual scene of a level: the root drawn each frame and the level's nodes, which
 * GroupEntity places under its attachments.
 */
public class EffectsLayer {
	public Group root;
	/**
	 * Indexed by scene node number as the level file counts them; nodes held by an actor are here
	 * but not under root.
	 */
	public Node[] nodes;

	public EffectsLayer(Group root, Node[] nodes) {
		this.root = root;
		this.nodes = nodes;
	}

	// a flash of the given kind at a point, kept in the client's EntityPool
	public void spawn(int kind, Vector3 pos) {
		Countdown.spawn(FallenMidlet.game.scene.effectPool, kind, pos);
	}
}
