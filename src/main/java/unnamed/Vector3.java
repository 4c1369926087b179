/*
 * Holds a triple in values (0 x, 1 y, 2 z) that every method changes in place; the constructor and
 * copyFrom both write through set.
 */
package unnamed;

/**
 * Three floats: a position, a direction, angles or a colour.
 */
public class Vector3 {
	public float[] values = new float[3];

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		values[0] = x;
		values[1] = y;
		values[2] = z;
	}

	/**
	 * The three arguments are read before set writes them, so copying a vector onto itself leaves
	 * it unchanged.
	 */
	public void copyFrom(Vector3 other) {
		set(other.values[0], other.values[1], other.values[2]);
	}

	public void fill(float value) {
		set(value, value, value);
	}

	public void subtract(Vector3 other) {
		for (int i = 0; i < 3; i++)
			values[i] -= other.values[i];
	}

	public void scale(float factor) {
		for (int i = 0; i < 3; i++)
			values[i] *= factor;
	}

	public float dot(Vector3 other) {
		return values[0] * other.values[0] + values[1] * other.values[1] + values[2] * other.values[2];
	}
}
