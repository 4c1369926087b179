/*
 * Base of the game's objects: it holds a placement with two world-link slots, motion vectors, a
 * world-space box and an animation cursor into an AnimationSet, while subclasses supply
 * initialize, update and draw. Flag bit 0x1000 records whether the links are registered with the
 * world, and attach and detach keep it in step. Animation runs on sequence (an index into
 * model.sequences), frameIndex and a timer that counts up from minus the frame's duration to zero;
 * advanceFrame, resetFrame and getMeshes all read these. The shown subclasses fill model and links
 * before calling updateBounds, attach and setSequence.
 */
package unnamed;

import javax.microedition.m3g.Mesh;

public abstract class Entity {
    public Placement placement;
    public Vector3 velocity;
    public Vector3 scale;
    /**
     * One-element buffer that getMeshes reuses to hand each morph weight to setWeights.
     */
    private float[] weights;
    public Bounds bounds;
    /**
     * Local box that bounds was last built from; updateBounds points it at the model's or the
     * parent's box.
     */
    public Bounds currentPose;
    public Vector3 rotation;
    public Vector3 target;
    public Vector3 force;
    public int flags;
    public int sequence;
    public int frameIndex;
    public int meshIndex;
    public int timer;
    public int lastMesh;
    public int variant;
    public int kind;
    public float speed;
    public CollisionListener collisionListener;
    public int trailCount;
    public Vector3 lastPosition;
    public int collisionMask;
    public int collisionLayer;
    public int state;
    public int health;
    public Entity[] children;
    public AnimationSet model;
    public MeshRange controller;
    public Actor parent;
    public GameContext world;

    public Attachment attachment;

    public Entity() {
        this.weights = new float[1];
        this.placement = new Placement();
        this.velocity = new Vector3();
        this.scale = new Vector3(1.0f, 1.0f, 1.0f);
        this.bounds = new Bounds();
        this.rotation = new Vector3();
        this.target = new Vector3();
        this.force = new Vector3();
        this.lastPosition = new Vector3();
        this.children = new Entity[2];
        this.model = null;
        this.controller = null;
        this.parent = null;
        this.collisionListener = null;
        this.lastMesh = -1;
    }

    public abstract void initialize(final boolean p0);
    
    public abstract void update(final int p0);
    
    public abstract void draw(final int p0);

    public void updateBounds() {
        if (this.model != null) {
            this.bounds.min.set(this.placement.position);
            this.bounds.min.add(this.model.poseBounds.min);
            this.bounds.max.set(this.placement.position);
            this.bounds.max.add(this.model.poseBounds.max);
            this.currentPose = this.model.poseBounds;
        }
        else if (this.parent != null) {
            this.bounds.min.set(this.placement.position);
            this.bounds.min.add(this.parent.body.min);
            this.bounds.max.set(this.placement.position);
            this.bounds.max.add(this.parent.body.max);
            this.currentPose = this.parent.body;
        }
        else {
            // Default box around the position
            this.bounds.min.set(this.placement.position);
            // Without a model or parent, the box is a fixed size around the position, twice as
            // tall as it is wide: ±1048576 on x and z and ±2097152 on y. currentPose keeps
            // whatever it held before.
            this.bounds.min.v[0] -= 1048576;
            this.bounds.min.v[1] -= 2097152;
            this.bounds.min.v[2] -= 1048576;
            this.bounds.max.set(this.placement.position);
            this.bounds.max.v[0] += 1048576;
            this.bounds.max.v[1] += 2097152;
            this.bounds.max.v[2] += 1048576;
        }
    }

    public void detach() {
        if ((this.flags & 0x1000) == 0x0) {
            return;
        }
        // Clears only bit 0x1000 before unlinking, so a second detach returns at once; each slot
        // holding -1 is skipped.
        this.flags &= 0xFFFFEFFF;
        for (int i = 0; i < 2; ++i) {
            if (this.placement.links[i] != -1) {
                this.world.world.unlink(this.placement.links[i], this, i);
            }
        }
    }

    public void attach() {
        if ((this.flags & 0x1000) != 0x0) {
            return;
        }
        // The bit is set first, so repeated attach calls link each slot only once; the slot index
        // i is passed so the world knows which link it is.
        this.flags |= 0x1000;
        for (int i = 0; i < 2; ++i) {
            if (this.placement.links[i] != -1) {
                this.world.world.link(this.placement.links[i], this, i);
            }
        }
    }

    public int getSequenceId() {
        return this.model.sequences[this.sequence].id;
    }

    public int getFrameId() {
        return this.model.sequences[this.sequence].frames[this.frameIndex];
    }

    /**
     * n is a sequence id, found by a linear search over sequenceCount entries; an id that no
     * sequence has leaves the current sequence and frame untouched. Because sequence starts at 0,
     * a first call with the id of sequences[0] returns early without resetFrame.
     */
    public void setSequence(final int n) {
        if (this.model == null) {
            return;
        }
        if (this.sequence != -1 && this.model.sequences[this.sequence].id == n) {
            return;
        }
        for (int i = 0; i < this.model.sequenceCount; ++i) {
            if (this.model.sequences[i].id == n) {
                this.sequence = i;
                this.resetFrame();
                break;
            }
        }
    }

    /**
     * Moves at most one frame per call. Once timer passes 0 it steps, wraps to frame 0 at
     * frameCount (returning true), and reloads timer with minus the new frame's duration, dropping
     * any overshoot. With durations {100, 50}, frame 0 and timer -100, two calls with 60 give -40
     * and then 20, which moves to frame 1 with timer -50.
     */
    public boolean advanceFrame(final int n) {
        boolean b = false;
        this.timer += n;
        if (this.timer > 0) {
            ++this.frameIndex;
            if (this.frameIndex == this.model.sequences[this.sequence].frameCount) {
                this.frameIndex = 0;
                b = true;
            }
            this.timer = -this.model.sequences[this.sequence].durations[this.frameIndex];
            this.meshIndex = this.getFrameId();
        }
        return b;
    }

    public void resetFrame() {
        this.frameIndex = 0;
        this.timer = -this.model.sequences[this.sequence].durations[this.frameIndex];
        this.meshIndex = this.getFrameId();
    }

    public void applyState(final Component component) {
        if (component == null) {
            return;
        }
        this.placement.position.set(component.posX, component.posY, component.posZ);
        // World links must be removed under the old slot values and added under the new ones, so
        // an attached entity detaches before the copy and reattaches after it.
        if ((this.flags & 0x1000) != 0x0) {
            this.detach();
        }
        for (int i = 0; i < 2; ++i) {
            this.placement.links[i] = component.links[i];
        }
        if ((this.flags & 0x1000) != 0x0) {
            this.attach();
        }
        this.velocity.set(component.velX, component.velY, component.velZ);
        this.rotation.set(component.rotX, component.rotY, component.rotZ);
        // Then the attached state follows the component's bit 0x1000; after this toggle both
        // agree, so the flags copy below keeps it.
        if ((component.flags & 0x1000) != (this.flags & 0x1000)) {
            if ((this.flags & 0x1000) != 0x0) {
                this.detach();
            }
            else {
                this.attach();
            }
        }
        if (this.model != null && this.getSequenceId() != component.sequence) {
            this.setSequence(component.sequence);
        }
        // Bit 0x800000 is never taken from the component.
        this.flags = (component.flags & 0xFF7FFFFF);
    }

    public void dispose() {
        if (this.controller != null && this.controller instanceof MultiMeshNode) {
            // Frees, in order, the mesh node, the registry attachment and the world links;
            // attachment is nulled so a second dispose skips it.
            TextureBank.release((MultiMeshNode) this.controller);
        }
        if (this.attachment != null) {
            AttachmentRegistry.remove(this.attachment);
            this.attachment = null;
        }
        if ((this.flags & 0x1000) != 0x0) {
            this.detach();
        }
    }

    public Mesh[] getMeshes() {
        if (this.model == null) {
            return null;
        }
        // Models without morphing use the plain mesh set at meshIndex.
        if (!Config.morphing[this.model.configIndex]) {
            return this.model.meshes[this.meshIndex];
        }
        // Range checks with no effect
        if (this.sequence >= 0 && this.sequence >= this.model.sequenceCount) {
        }
        if (this.frameIndex >= 0 && this.frameIndex >= this.model.sequences[this.sequence].frameCount) {
        }
        if (this.meshIndex >= 0 && this.meshIndex >= this.model.meshCount) {
        }
        // The blend fraction grows from 0 to 1 through the frame as timer climbs from minus the
        // duration to 0: a duration of 100 with timer -25 gives 0.75. The clamp covers timer
        // values outside that span.
        float n = (this.model.sequences[this.sequence].durations[this.frameIndex] + this.timer) / (float)this.model.sequences[this.sequence].durations[this.frameIndex];
        if (n < 0.0f) {
            n = 0.0f;
        }
        if (n > 1.0f) {
            n = 1.0f;
        }
        // Every morph mesh of the current frame gets the same weight, which is also stored in
        // morphWeights.
        for (int i = 0; i < this.model.morphMeshes[this.sequence][this.frameIndex].length; ++i) {
            this.model.morphWeights[this.sequence][this.frameIndex][i] = n;
            this.weights[0] = n;
            this.model.morphMeshes[this.sequence][this.frameIndex][i].setWeights(this.weights);
        }
        return this.model.morphMeshes[this.sequence][this.frameIndex];
    }
}
