/*
 * A ship entity that fires from a shared cooldown. Bit 1 fires a missile with the 1500 cooldown,
 * bit 0x4000 fires a bomb with the 1000 cooldown, and otherwise both request bits are cleared.
 * Sequence 9 blocks firing. initialize loads model 4, creates two world links, and sets the flags
 * and fixed handling stats. update then steers, hands the ship to the server's updater and runs
 * movement and weapons. A ship with no hull skips all of that and only plays its death effect and
 * counts toward respawn.
 */
package unnamed;

import fallen.FallenMidlet;

public class Ship extends ColliderEntity {

    private final int shortCooldown;
    private final int longCooldown;
    /**
     * The offsets are mirrored in X: the left one spawns missiles and the right one bombs.
     */
    public static Vector3 rightOffset = new Vector3(14.0F, 10.0F, 0.0F);
    public static Vector3 leftOffset = new Vector3(-14.0F, 10.0F, 0.0F);
    public static Vector3 tempVector = new Vector3();

    public Ship() {
        shortCooldown = 1000;
        longCooldown = 1500;
    }

    public void initialize(boolean flag) {
        model = Config.load(4);
        controller = null;
        flags = 0x820002;
        // The true branch adds bits 0x100800 to the collision mask.
        if (flag)
            collisionMask = 0x1c0802;
        else
            collisionMask = 0xc0002;
        // One link is created per index 0 and 1.
        for (int i = 0; i < 2; i++)
            placement.links[i] = world.world.add(placement.position, -1, false, i);

        lastMesh = -1;
        resetState();
        attach();
        setSequence(9);
        // A point 32 units below the position is passed to slideAlong.
        tempVector.copyFrom(placement.position);
        tempVector.values[1] -= 32F;
        world.logic.slideAlong(this, tempVector);
        maxSpeed = 20F;
        range = 96F;
        turnRate = 1.5707964F;
        hull = 100;
        maxHull = 100;
        missiles = 5;
        bombs = 20;
        acceleration = 0.15F;
        brakeForce = 0.15F;
        friction = 0.15F;
        turnSpeed = 0.075F;
        drag = 0.025F;
        gravity = 0.0F;
        dampening = 0.0002F;
        shieldMax = 100;
        fuel = 150;
        respawnTime = 20;
        score = 50;
        rotation.set(0.0F, 0.0F, 0.0F);
        target.set(0.0F, 0.0F, 0.0F);
        leftLauncher.setOffset(0.0F, 0.0F, 0.0F);
        rightLauncher.setOffset(0.0F, 0.0F, 0.0F);
    }

    public void update(int frameTime) {
        // Clears bit 0x800000, which the initial flags 0x820002 set, at the start of every update.
        flags = flags & 0xff7fffff;
        // A dead ship only raises bit 0x10, plays the death effect and counts down to its respawn;
        // steering, firing and movement are skipped.
        if (hull <= 0) {
            flags = flags | 0x10;
            world.effects.addEntry(placement.position, placement.links[0], force, 3, spawnPoint);
            respawn(frameTime);
            return;
        }
        steer(range, turnRate, frameTime);
        getSequenceId();
        cooldown = cooldown - frameTime;
        kind = 3;
        // Example: after a missile sets 1500 with frameTime 50, 30 updates bring it to 0, which is
        // not below 0, so the 31st update fires.
        if (cooldown < 0 && getSequenceId() != 9)
            if ((flags & 1) != 0 && missiles > 0) {
                cooldown = longCooldown;
                kind = 2;
                world.props.items.addElement(new Bullet(this, leftOffset));
                missiles--;
                world.effects.addEntry(placement.position, placement.links[0], null, 7, 1);
            } else
            if ((flags & 0x4000) != 0 && bombs > 0) {
                cooldown = shortCooldown;
                Shooter2.fire(this, rightOffset);
                kind = 2;
                bombs--;
                world.effects.addEntry(placement.position, placement.links[0], null, 7, 2);
            } else {
                // With no shot possible, both fire-request bits are dropped instead of staying
                // set.
                flags = flags & 0xfffffffe;
                flags = flags & 0xffffbfff;
            }
        else {
            flags = flags & 0xfffffffe;
            flags = flags & 0xffffbfff;
        }
        // The updater receives the ship together with its own index in that list.
        int i = FallenMidlet.server.updater.indexOf(this);
        FallenMidlet.server.updater.update(this, i, frameTime);
        if (getSequenceId() != 9)
            flags = flags & 0xfffdffff;
        updateMovement(frameTime);
        updateWeapons(frameTime);
    }
}
