package unnamed;

public class Prop extends Entity {
	// set when the prop is done; EntityList drops it after SceneWriter has sent it once
	public boolean destroyed;
	// its kind, sent to the clients with it
	public int id;

	@Override
	public void initialize(final boolean b) {
		// Collision mask 0 means sweeps against this prop are never blocked by what it hits.
		this.model = Config.load(21);
		this.flags = 0;
		this.collisionMask = 0;
		for (int i = 0; i < 2; ++i) {
			this.placement.links[i] = -1;
		}
		this.placement.links[0] = this.world.world.add(this.placement.position, -1, false, 0);
		this.kind = 3;
		this.updateBounds();
		this.attach();
		this.setSequence(0);
		// The visual attachment is built only when the initialize argument is false. Velocity Y
		// serves as the yaw in radians, and the extra 180 degrees turns the model to face the
		// other way.
		if (this.model != null && !b) {
			this.attachment = AttachmentFactory.create(this.model.meshes[0][0], this.placement.position, this.velocity.values[1]);
			this.attachment.node.setTranslation(this.placement.position.values[0], this.placement.position.values[1], this.placement.position.values[2]);
			this.attachment.node.setOrientation(this.velocity.values[1] * 57.295776f + 180.0f, 0.0f, 1.0f, 0.0f);
		}
	}
	
	@Override
	public void update(final int n) {
	}
	
	@Override
	public void draw(final int n) {
		// The attachment is hidden each draw call.
		if (this.attachment != null) {
			this.attachment.setActive(false);
		}
	}
}
