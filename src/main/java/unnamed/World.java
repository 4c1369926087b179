/*
 * Holds a level's entities and moves them through the collision world. setup must run first: it
 * gives each entity the context and initializes it, takes the context's collision world, and sorts
 * entities by class into spawners, movers, doors and triggers. slideAlong moves one entity by
 * sweeping, notifying collision listeners, and pushOut repeats it up to four times, bending the
 * target each time; castRay tests a straight line. The scratch vectors and boxes are fields so
 * these calls allocate nothing, which also means one World must not be used from two threads at
 * once.
 */
package unnamed;

public class World {
	/**
	 * tmpA to tmpF are pushOut's scratch, while tmpG and tmpPlacement belong to slideAlong, so
	 * pushOut can call slideAlong without either overwriting the other.
	 */
	private Vector3 tmpA;
	private Vector3 tmpB;
	private Vector3 tmpC;
	private Vector3 tmpD;
	private Vector3 tmpE;
	private Vector3 tmpF;
	private Vector3 tmpG;
	private Placement tmpPlacement;
	/**
	 * One-slot out parameter through which the sweep reports the entity hit.
	 */
	private Entity[] hitBuffer;
	public Entity[] entities;
	public Entity[] spawners;
	public Entity[] movers;
	public Entity[] doors;
	public Entity[] triggers;
	public Vector3[] points;
	public CollisionWorld collisionWorld;
	private FixedVec3 startBox;
	private FixedVec3 endBox;
	private FixedVec3 sweepBox;
	private Bounds sweepTransform;
	private int[] sweepHits;
	private Entity[] hitEntity;
	
	public FixedVec3 entityBox;
	public FixedVec3 targetBox;
	public FixedVec3 entityBounds;
	public FixedVec3 tmpBox;
	
	public World() {
		this.tmpA = new Vector3();
		this.tmpB = new Vector3();
		this.tmpC = new Vector3();
		this.tmpD = new Vector3();
		this.tmpE = new Vector3();
		this.tmpF = new Vector3();
		this.tmpG = new Vector3();
		this.tmpPlacement = new Placement();
		this.hitBuffer = new Entity[1];
		this.startBox = new FixedVec3();
		this.endBox = new FixedVec3();
		this.sweepBox = new FixedVec3();
		this.sweepTransform = new Bounds();
		this.sweepHits = new int[2];
		this.hitEntity = new Entity[1];
		this.entityBox = new FixedVec3();
		this.targetBox = new FixedVec3();
		this.entityBounds = new FixedVec3();
		this.tmpBox = new FixedVec3();
	}
	
	public void setup(final GameContext context, final boolean b) {
		// world must be set before initialize, which the shown subclasses use to register with the
		// world.
		for (int i = 0; i < this.entities.length; ++i) {
			this.entities[i].world = context;
			this.entities[i].initialize(b);
		}
		this.collisionWorld = context.world;
		// Each category is counted first and then filled, so its array has no empty slots; an
		// entity whose class matches several categories is listed in each.
		int n = 0;
		for (int j = 0; j < this.entities.length; ++j) {
			if (this.entities[j] instanceof Spawner || this.entities[j] instanceof BaseEntityImpl) {
				++n;
			}
		}
		this.spawners = new Entity[n];
		for (int n2 = 0, n3 = 0; n3 < this.entities.length; ++n3) {
			if (this.entities[n3] instanceof Spawner || this.entities[n3] instanceof BaseEntityImpl) {
				this.spawners[n2++] = this.entities[n3];
			}
		}
		int n4 = 0;
		for (int l = 0; l < this.entities.length; ++l) {
			if (this.entities[l] instanceof ConfigurableEntity || this.entities[l] instanceof Walker) {
				++n4;
			}
		}
		this.movers = new Entity[n4];
		for (int n5 = 0, n6 = 0; n6 < this.entities.length; ++n6) {
			if (this.entities[n6] instanceof ConfigurableEntity || this.entities[n6] instanceof Walker) {
				this.movers[n5++] = this.entities[n6];
			}
		}
		int n7 = 0;
		for (int n8 = 0; n8 < this.entities.length; ++n8) {
			if (this.entities[n8] instanceof GroupEntity2) {
				++n7;
			}
		}
		this.doors = new Entity[n7];
		for (int n9 = 0, n10 = 0; n10 < this.entities.length; ++n10) {
			if (this.entities[n10] instanceof GroupEntity2) {
				this.doors[n9++] = this.entities[n10];
			}
		}
		int n11 = 0;
		for (int n12 = 0; n12 < this.entities.length; ++n12) {
			if (this.entities[n12] instanceof Hazard) {
				++n11;
			}
		}
		this.triggers = new Entity[n11];
		for (int n13 = 0, n14 = 0; n14 < this.entities.length; ++n14) {
			if (this.entities[n14] instanceof Hazard) {
				this.triggers[n13++] = this.entities[n14];
			}
		}
	}
	
	public void dispose() {
		for (int i = 0; i < this.entities.length; ++i) {
			this.entities[i].dispose();
		}
		// Entities are disposed before the arrays are dropped, and the one-slot hit buffers are
		// cleared so they hold no entity; setup needs a new entities array afterwards.
		this.entities = null;
		this.spawners = null;
		this.movers = null;
		this.doors = null;
		this.triggers = null;
		this.hitBuffer[0] = null;
		this.hitEntity[0] = null;
	}
	
	public boolean castRay(final Vector3 vector3, final Vector3 vector4, final int n) {
		this.startBox.set(vector3);
		this.endBox.set(vector4);
		// Only slot 1 is cleared here; slot 0 gets the link that add returns for the start point,
		// and -1 from add means no ray is cast.
		for (int i = 1; i < 2; ++i) {
			this.sweepHits[i] = -1;
		}
		this.sweepHits[0] = this.collisionWorld.add(vector3, n, true, 0);
		if (this.sweepHits[0] == -1) {
			return false;
		}
		// The ray is swept as a box from -1 to 1 on each axis.
		this.sweepTransform.max.v[0] = 1;
		this.sweepTransform.max.v[1] = 1;
		this.sweepTransform.max.v[2] = 1;
		this.sweepTransform.min.v[0] = -1;
		this.sweepTransform.min.v[1] = -1;
		this.sweepTransform.min.v[2] = -1;
		// A sweep result of 0 means nothing was hit, so the line of sight is clear.
		if (this.collisionWorld.sweep(this.startBox, this.endBox, this.sweepTransform, this.sweepHits, this.hitEntity, this.sweepBox, 0, false, 0, null) == 0) {
			return true;
		}
		return false;
	}
	
	public boolean slideAlong(final Entity entity, final Vector3 vector3) {
		// The start placement and target are saved so a non-blocking hit can restart from them;
		// the entity stays unlinked while it moves and is attached again at every exit.
		this.tmpPlacement.copyFrom(entity.placement);
		this.tmpG.copyFrom(vector3);
		entity.detach();
		int n = 0;
		// Either flag bit 0x2 or 0x40000 switches the sweep's mode argument to 1.
		if ((entity.flags & 0x40002) != 0x0) {
			n = 1;
		}
		int n2;
		while (true) {
			int n3 = -1;
			this.entityBox.set(entity.placement.position);
			this.targetBox.set(vector3);
			this.entityBounds.set(entity.lastPosition);
			// The sweep reads entity.currentPose, which updateBounds sets, and its end results are
			// copied back into vector3 and entity.lastPosition.
			n2 = this.collisionWorld.sweep(this.entityBox, this.targetBox, entity.currentPose, entity.placement.links, this.hitBuffer, this.entityBounds, n, true, entity.collisionMask, entity);
			this.targetBox.toFloats(vector3);
			this.entityBounds.toFloats(entity.lastPosition);
			// Any result but 1 ends the move at the swept target, and only 0 reports success.
			if (n2 != 1) {
				break;
			}
			// On a hit both sides' listeners run, the mover's first.
			if (this.hitBuffer[0] != null) {
				if (entity.collisionListener != null) {
					entity.collisionListener.onCollision(entity, this.hitBuffer[0]);
				}
				if (this.hitBuffer[0].collisionListener != null) {
					this.hitBuffer[0].collisionListener.onCollision(this.hitBuffer[0], entity);
				}
				// Non-blocking hit: restore the start state and sweep again
				if ((this.hitBuffer[0].flags & entity.collisionMask) == 0x0 || (this.hitBuffer[0].flags & 0x400) != 0x0) {
					entity.placement.copyFrom(this.tmpPlacement);
					vector3.copyFrom(this.tmpG);
					continue;
				}
			}
			// A blocking hit, or a result of 1 with no entity, also moves to the swept target and
			// returns true.
			entity.placement.position.copyFrom(vector3);
			entity.updateBounds();
			entity.attach();
			return true;
		}
		entity.placement.position.copyFrom(vector3);
		entity.updateBounds();
		entity.attach();
		if (n2 == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * vector3 is the wanted destination and is overwritten. Each pass slides once, then shifts the
	 * old target along the vector slideAlong left in lastPosition, by the reached position's
	 * offset from the old target measured along that vector, plus 0.1. If that vector is (0,1,0),
	 * the old target y is 0 and the reached y is 2, the next target y is 2.1. It stops when a
	 * slide fails, after four passes, or when the new target no longer points the way of the
	 * original move.
	 */
	public void pushOut(final Entity entity, final Vector3 vector3) {
		boolean b = false;
		int i = 0;
		final float n = entity.placement.position.values[1];
		boolean b2 = (entity.flags & 0x8) != 0x0;
		this.tmpA.copyFrom(vector3);
		this.tmpC.copyFrom(vector3);
		this.tmpC.subtract(entity.placement.position);
		while (i < 4) {
			this.tmpD.copyFrom(entity.placement.position);
			this.tmpE.copyFrom(vector3);
			if (!this.slideAlong(entity, vector3)) {
				return;
			}
			this.tmpF.copyFrom(entity.lastPosition);
			vector3.copyFrom(entity.placement.position);
			vector3.subtract(this.tmpE);
			final float n2 = vector3.dot(this.tmpF) + 0.1f;
			vector3.values[0] = this.tmpE.values[0] + n2 * this.tmpF.values[0];
			vector3.values[1] = this.tmpE.values[1] + n2 * this.tmpF.values[1];
			vector3.values[2] = this.tmpE.values[2] + n2 * this.tmpF.values[2];
			this.tmpB.copyFrom(vector3);
			this.tmpB.subtract(entity.placement.position);
			if (this.tmpB.dot(this.tmpC) <= 0.0f) {
				return;
			}
			++i;
		}
		if (b) {
			vector3.copyFrom(entity.placement.position);
			vector3.values[1] -= 17.0f;
			this.slideAlong(entity, vector3);
		}
	}
	
	public void updateAll(final int n) {
		// Entities with flag 0x10 are skipped and keep their state.
		for (int i = 0; i < this.entities.length; ++i) {
			final Entity entity = this.entities[i];
			if ((entity.flags & 0x10) == 0x0) {
				entity.update(n);
			}
		}
	}
	
	/**
	 * Aim of a gun of entity, as pitch [0] and yaw [1] (radians) added to the heading
	 * velocity.values[1]: target is the gun's muzzle offset in the model frame (as computeAngles
	 * takes it). Guns are fixed in their mounts: every muzzle fires level and straight along the
	 * heading, whatever its offset.
	 */
	public void computeAim(final Entity entity, final Vector3 target, final Vector3 out) {
		out.set(0.0f, 0.0f, 0.0f);
	}
	
	/**
	 * Muzzle point: pos plus offset, the offset given in the model frame (+x right, +y up, -z
	 * forward), which the heading h turns by h + pi about y (as Prop turns its model), so forward
	 * is (sin h, 0, cos h).
	 */
	public void computeAngles(final Vector3 pos, final Vector3 offset, final float heading, final Vector3 out) {
		// Heading 0 gives c = 1 and s = 0, so offset (1, 2, 3) from the origin yields (-1, 2, -3).
		final float c = (float)Math.cos(heading);
		final float s = (float)Math.sin(heading);
		final float x = pos.values[0] - offset.values[0] * c - offset.values[2] * s;
		final float y = pos.values[1] + offset.values[1];
		final float z = pos.values[2] + offset.values[0] * s - offset.values[2] * c;
		out.set(x, y, z);
	}
}
