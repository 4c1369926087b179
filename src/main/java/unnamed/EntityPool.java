/*
 * Keeps a fixed pool of 128 PoolItems whose first count entries are live. acquire hands out the
 * next free one, removeAt disposes one and swaps the last live item into its place, and updateAll
 * runs each live item's type handler and removes those that return 0. applyAction starts one-off
 * effects by type without using the pool.
 */
package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

public class EntityPool {
   	public int count;
    public PoolItem[] items;
    public Random random;

    public void init(final GameContext context) {
        this.items = new PoolItem[128];
        for (int i = 0; i < 128; ++i) {
            this.items[i] = new PoolItem();
            this.items[i].world = context;
        }
        this.count = 0;
        this.random = new Random();
    }

    public void clear() {
        while (this.count != 0) {
            this.removeAt(0);
        }
    }

    public PoolItem acquire() {
        // Returns null once all 128 are live; only scale is reset, so other fields carry over from
        // the item's last use.
        if (this.count < 128) {
            this.items[this.count].scale.set(1.0f, 1.0f, 1.0f);
            return this.items[this.count++];
        }
        return null;
    }

    private void removeAt(final int n) {
        this.items[n].dispose();
        // Swapping rather than copying keeps the disposed object in the pool for reuse; order is
        // lost, so removing index 0 of 3 moves item 2 into slot 0.
        if (this.count - 1 != n) {
			final PoolItem poolItem = items[n];
			items[n] = items[count - 1];
			items[count - 1] = poolItem;
        }
        --this.count;
    }

    /**
     * type selects the effect; each case reads target in its own way.
     */
    public void applyAction(final Vector3 pos, final int cell, final Vector3 direction, final int type, final int target) {
        final Entity entity;
        switch (type) {
            case 7: {
                FallenMidlet.game.effects.spawn(target, pos);
                break;
            }
            case 3: {
                entity = FallenMidlet.game.scene.logic.entities[target];
                entity.force.copyFrom(direction);
                Pickup.apply(entity);
                break;
            }
            case 6: {
                Projectile.spawn(pos, cell, direction.values[1], direction.values[0], direction.values[2], target != 0);
                break;
            }
            case 2: {
                TeleportAction.apply(pos, cell, target);
                break;
            }
        }
    }

    public void updateAll(final int n, final Vector3 vector3) {
		for (int idx = 0; idx < this.count; ++idx) {
			// Items with flag 0x10 are skipped but stay live.
			if ((this.items[idx].flags & 0x10) == 0x0) {
				int n2 = 0;
				switch (this.items[idx].type) {
					case 1:
						n2 = Countdown.update(this.items[idx], n);
						break;
					case 4:
						n2 = Spawner2.update(this.items[idx], n);
						break;
					case 3:
						n2 = Pickup.update(this.items[idx], n);
						break;
					case 5:
						n2 = UnitSpawner.updateProgress(this.items[idx], n);
						break;
					case 6:
						n2 = Projectile.update(this.items[idx], n);
						break;
					case 2:
						n2 = TeleportAction.step(this.items[idx], n, vector3);
						break;
				}
				// A type with no case leaves n2 at 0, so such an item is removed on its first
				// update; idx-- makes the item swapped into this slot get updated in the same
				// pass.
				if (n2 == 0) {
					this.removeAt(idx--);
				}
			}
		}
    }
}
