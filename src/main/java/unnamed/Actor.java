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

	public Actor(int x, int y){
		this.x = x;
		this.y = y;
		body = new Bounds();
		velocity = new Vector3();
	}
}
