// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable
{
	private int userID;

	Object3D()
	{
	}

	public final Object3D duplicate()
	{
		try {
			Object3D copy = (Object3D) clone();
			copy.copied();
			return copy;
		}
		catch (CloneNotSupportedException e) {
			throw new Error(e.toString());
		}
	}

	// called on a fresh shallow copy made by duplicate(), to give it its own state
	void copied()
	{
	}

	public int getUserID()
	{
		return userID;
	}

	public void setUserID(int userID)
	{
		this.userID = userID;
	}
}
