// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable
{
	private Image2D image;

	public Texture2D(Image2D image)
	{
		// Unlike M3G, a null or non-power-of-two image is kept.
		this.image = image;
	}
}
