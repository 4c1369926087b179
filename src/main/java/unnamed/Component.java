package unnamed;

/**
 * One entity record as it goes over the wire: the server's last-sent state and the client's
 * received state, in SceneWriter's field order. changeMask holds the bits of the last delta.
 */
public class Component {
	public float posX;
	public float posY;
	public float posZ;
	/**
	 * One cell link per CollisionWorld slot; -1 is none.
	 */
	public int[] links = { -1, -1 };
	public float velX;
	public float velY;
	public float velZ;
	public float rotX;
	public float rotY;
	public float rotZ;
	public int sequence;
	public int flags;
	/**
	 * The bits of the fields the last delta carried.
	 */
	public int changeMask;
}
