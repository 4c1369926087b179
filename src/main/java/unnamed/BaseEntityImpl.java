/*
 * Sets up a world object with model config 8 and kind 8 that never expires (lifetime -1). With
 * true it collides on mask 2 through one BoostEffect listener shared by every instance, and with
 * false it has no collision at all. It links only slot 0 into the world and builds a body before
 * attaching.
 */
package unnamed;

public class BaseEntityImpl extends Actor2
{
    private static BoostEffect sharedCache;
    
    static {
        BaseEntityImpl.sharedCache = new BoostEffect();
    }
    
    @Override
    public void initialize(final boolean b) {
        super.model = Config.load(8);
        super.flags = 2048;
        if (b) {
            super.collisionMask = 2;
            super.collisionListener = BaseEntityImpl.sharedCache;
        }
        else {
            super.collisionMask = 0;
            super.collisionListener = null;
        }
        for (int i = 0; i < 2; ++i) {
            super.placement.links[i] = -1;
        }
        // Links must be filled before attach, which links only the slots that are not -1.
        super.placement.links[0] = super.world.world.add(super.placement.position, -1, false, 0);
        super.placement.body = super.world.resources.createBody(super.placement.position);
        this.updateBounds();
        this.attach();
        this.setSequence(0);
        this.kind = 8;
        super.lifetime = -1;
    }
}
