// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Graphics3D
{
	private static Graphics3D instance;

	private Object target;
	private Camera camera;
	private Transform cameraTransform;
	private int viewportX, viewportY, viewportWidth, viewportHeight;

	private Graphics3D()
	{
	}

	public static synchronized Graphics3D getInstance()
	{
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target)
	{
		// Null and any target type are accepted here, while M3G throws for both.
		if (this.target != null)
			throw new IllegalStateException("a target is already bound");
		this.target = target;
	}

	public void releaseTarget()
	{
		target = null;
	}

	public Object getTarget()
	{
		return target;
	}

	// the transform is copied; null stands for identity
	public void setCamera(Camera camera, Transform transform)
	{
		this.camera = camera;
		cameraTransform = (transform == null) ? null : new Transform(transform);
	}

	public void setViewport(int x, int y, int width, int height)
	{
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
	}

	public void clear(Background background)
	{
	}

	public void render(Node node, Transform transform)
	{
	}
}
