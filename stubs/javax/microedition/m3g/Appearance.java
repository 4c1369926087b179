// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D
{
	// two texture units
	private Texture2D[] textures = new Texture2D[2];

	public Appearance()
	{
	}

	// the copy uses the same textures
	void copied()
	{
		super.copied();
		textures = (Texture2D[]) textures.clone();
	}

	public void setTexture(int index, Texture2D texture)
	{
		textures[index] = texture;
	}

	public Texture2D getTexture(int index)
	{
		return textures[index];
	}
}
