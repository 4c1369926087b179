package unnamed;

/**
 * A weapon mount of a node (its offset) and, static, what a hit does to what it hits.
 */
public class Launcher {
	public Vector3 offset = new Vector3();

	public void setOffset(float x, float y, float z) {
		offset.set(x, y, z);
	}

	/**
	 * A hit on target by attacker: a live ColliderEntity loses damage from its armor first,
	 * then from its hull, and its motion gains push * dampening; destroying it adds its
	 * score to the attacker's. A Prop hit is destroyed. A dead node takes no more hits. b (false
	 * at every call) is not used.
	 */
	public static void launch(Entity target, Entity attacker, int damage, Vector3 push, boolean b) {
		if (target instanceof ColliderEntity) {
			ColliderEntity node = (ColliderEntity) target;
			// A node already at 0 hull or less takes nothing more, so a kill is scored only once.
			if (node.hull <= 0)
				return;
			// For example, armor 5 and damage 12 leave armor 0 and take 7 from hull.
			int armor = Math.min(node.armor, damage);
			node.armor -= armor;
			node.hull -= damage - armor;
			// Counts the whole damage, the part the armor took included.
			node.pendingDelta += damage;
			for (int k = 0; k < 3; k++)
				node.motion.values[k] += push.values[k] * node.dampening;
			// Destroying oneself scores nothing.
			if (node.hull <= 0 && attacker instanceof ColliderEntity && attacker != target)
				((ColliderEntity) attacker).kills += node.score;
		} else if (target instanceof Prop) {
			target.detach();
			((Prop) target).destroyed = true;
		}
	}
}
