/*
 * Declares one callback that receives an entity and the other entity involved.
 */
package unnamed;

public interface CollisionListener{
	public void onCollision(Entity self, Entity other);
}
