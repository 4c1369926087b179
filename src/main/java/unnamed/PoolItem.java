package unnamed;

import javax.microedition.m3g.Node;

/**
 * A short-lived client effect kept in the EntityPool. type says what it is (1 Countdown,
 * 2 TeleportAction, 3 Pickup, 4 Spawner2, 5 UnitSpawner, 6 Projectile); it plays a clip of its
 * animation and is drawn in the frame's effects step.
 */
public class PoolItem extends Entity {
	public int type;
	public int typeFlags;
	public int counter;
	public Vector3 color = new Vector3();
	public AnimationLibrary animation;
	// the clip played, its current frame and the time in that frame (counting up from minus the
	// frame's duration, as Entity.timer does)
	public int clip = -1;
	public int frame;
	public int elapsed;
	public float progress;
	// the entity a Pickup follows
	public Entity subject;
	// a Projectile that ends on something it hit
	public boolean hit;

	public void initialize(boolean b) {
	}

	public void update(int dt) {
	}

	public void draw(int dt) {
	}

	// sets up a fresh item of the given type at pos, with the pool's effect clips
	public void start(int type, Vector3 pos) {
		this.type = type;
		placement.position.copyFrom(pos);
		velocity.fill(0.0f);
		rotation.fill(0.0f);
		counter = 0;
		subject = null;
		hit = false;
		// Every item takes its clips from the shared EFFECTS library, whatever its type.
		animation = AnimationLibrary.get(AnimationLibrary.EFFECTS);
		attachment = null;
		// After start there is no clip until setState is called.
		clip = -1;
	}

	// starts the clip of the given sequence id; -1 when the animation has none
	public void setState(int id) {
		state = id;
		clip = animation != null ? animation.find(id) : -1;
		frame = 0;
		// elapsed starts at minus the first frame's duration. With offsets {100, 50} it starts at
		// -100.
		elapsed = clip != -1 ? -animation.clips[clip].offsets[0] : 0;
	}

	// true once the clip has played to its end, at once when there is no clip
	public boolean advance(int dt) {
		if (clip == -1)
			return true;
		AnimationLibrary.Clip c = animation.clips[clip];
		elapsed += dt;
		// The loop handles a dt longer than one frame. With offsets {100, 50}, elapsed -100 and dt
		// 120, elapsed reaches 20, so the clip moves to frame 1 and elapsed becomes -30. A further
		// dt of 40 reaches the last frame and returns true.
		while (elapsed > 0) {
			if (frame + 1 == c.offsets.length)
				return true;
			frame++;
			elapsed -= c.offsets[frame];
		}
		return false;
	}

	// lets the pool update the item and gives it a copy of its model's first mesh to draw
	public void activate() {
		// Clearing flag 0x10 is what lets the pool update the item.
		flags &= ~0x10;
		// Each item gets its own duplicate, so moving one attachment does not move the library's
		// mesh.
		if (animation != null && animation.model.meshCount > 0)
			attachment = new Attachment((Node) animation.model.meshes[0][0].duplicate());
	}

	// drops what the item showed; the pool removes it next
	public void release() {
		attachment = null;
		animation = null;
		clip = -1;
	}
}
