// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Camera extends Node
{
	private float fovy, aspectRatio, near, far;

	public Camera()
	{
	}

	public void setPerspective(float fovy, float aspectRatio, float near, float far)
	{
		// These values go unchecked here, while M3G throws for invalid ones.
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}
}
