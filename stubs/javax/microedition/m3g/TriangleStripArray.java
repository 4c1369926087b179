// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer
{
	private int firstIndex;
	private int[] stripLengths;

	public TriangleStripArray(int firstIndex, int[] stripLengths)
	{
		this.firstIndex = firstIndex;
		// Strip lengths under three go unchecked, while M3G rejects them.
		this.stripLengths = (int[]) stripLengths.clone();
	}
}
