// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D
{
	private float tx, ty, tz;
	private float angle, ax, ay, az;
	private float sx = 1.0f, sy = 1.0f, sz = 1.0f;
	private Transform matrix = new Transform();

	Transformable()
	{
	}

	void copied()
	{
		super.copied();
		matrix = new Transform(matrix);
	}

	public void setTranslation(float tx, float ty, float tz)
	{
		this.tx = tx;
		this.ty = ty;
		this.tz = tz;
	}

	public void getTranslation(float[] xyz)
	{
		xyz[0] = tx;
		xyz[1] = ty;
		xyz[2] = tz;
	}

	public void setOrientation(float angle, float ax, float ay, float az)
	{
		// A zero axis with a nonzero angle is kept, while M3G throws.
		this.angle = angle;
		this.ax = ax;
		this.ay = ay;
		this.az = az;
	}

	public void setScale(float sx, float sy, float sz)
	{
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;
	}

	// the generic matrix component, as in the real API
	public void getTransform(Transform transform)
	{
		transform.set(matrix.m);
	}

	public void setTransform(Transform transform)
	{
		if (transform == null)
			matrix.setIdentity();
		else
			matrix.set(transform.m);
	}
}
