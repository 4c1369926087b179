/*
 * Collision listener that resets counters when an entity touches a ColliderEntity whose layers
 * hold every bit among 1, 2, 4 and 8 that is set in the entity's collisionLayer; other bits are
 * not checked.
 */
package unnamed;

public class LayerResetListener implements CollisionListener
{
    public void onCollision(final Entity entity, final Entity entity2) {
        if (!(entity2 instanceof ColliderEntity)) {
            return;
        }
        final ColliderEntity collider = (ColliderEntity)entity2;
        if ((entity.collisionLayer & 0x1) != 0x0 && (collider.layers & 0x1) == 0x0) {
            return;
        }
        if ((entity.collisionLayer & 0x2) != 0x0 && (collider.layers & 0x2) == 0x0) {
            return;
        }
        if ((entity.collisionLayer & 0x4) != 0x0 && (collider.layers & 0x4) == 0x0) {
            return;
        }
        if ((entity.collisionLayer & 0x8) != 0x0 && (collider.layers & 0x8) == 0x0) {
            return;
        }
        // The entity is cast to GroupEntity2 without a check; when it has members, each member's
        // counter is cleared instead of its own.
        if (((GroupEntity2)entity).members != null) {
            for (int n = 0; n < ((GroupEntity2)entity).members.size(); ++n) {
                final GroupEntity2 groupEntity2 = (GroupEntity2)((GroupEntity2)entity).members.elementAt(n);
                groupEntity2.counter = 0;
            }
        }
        else {
            ((GroupEntity2)entity).counter = 0;
        }
    }
}
