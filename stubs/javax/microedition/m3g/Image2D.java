// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D
{
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private int format, width, height;

	public Image2D(int format, int width, int height)
	{
		// Nothing is checked here, while M3G throws for a bad format or size.
		this.format = format;
		this.width = width;
		this.height = height;
	}
}
