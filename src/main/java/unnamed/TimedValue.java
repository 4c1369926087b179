/*
 * Plain pair of an int index and a float value, stored as Bone keyframes.
 */
package unnamed;

public class TimedValue{
	public int index;
	public float value;
}
