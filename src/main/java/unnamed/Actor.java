package unnamed;

/**
 * Integer position with collision bounds and a velocity.
 */
public class Actor{
	public int flags;
	public int x;
	public int y;
	public Bounds body;
	public Vector3 velocity;
	// the scene nodes start .. start + count - 1 that a GroupEntity with this parent holds
	public int start;
	public int count;

	public Actor(int x, int y){
		this.x = x;
		this.y = y;
		body = new Bounds();
		velocity = new Vector3();
	}
}
