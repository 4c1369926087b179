// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

// A 4x4 matrix kept row-major.
public class Transform
{
	float[] m = new float[16];

	public Transform()
	{
		setIdentity();
	}

	public Transform(Transform transform)
	{
		set(transform.m);
	}

	public void setIdentity()
	{
		for (int i = 0; i < 16; i++)
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
	}

	public void get(float[] matrix)
	{
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void set(float[] matrix)
	{
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void postTranslate(float tx, float ty, float tz)
	{
		postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	public void postScale(float sx, float sy, float sz)
	{
		postMultiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	// angle in degrees about the axis (ax, ay, az)
	public void postRotate(float angle, float ax, float ay, float az)
	{
		if (angle == 0.0f)
			return;
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (len == 0.0f)
			throw new IllegalArgumentException("zero rotation axis");
		float x = ax / len, y = ay / len, z = az / len;
		double rad = Math.toRadians(angle);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1.0f - c;
		postMultiply(new float[] {
			x * x * t + c,     x * y * t - z * s, x * z * t + y * s, 0,
			y * x * t + z * s, y * y * t + c,     y * z * t - x * s, 0,
			z * x * t - y * s, z * y * t + x * s, z * z * t + c,     0,
			0, 0, 0, 1 });
	}

	// each 4 floats are a vector (x, y, z, w), replaced by this matrix times it
	public void transform(float[] vectors)
	{
		float[] v = new float[4];
		// Floats left over past a multiple of four are ignored, while M3G throws
		// IllegalArgumentException.
		for (int i = 0; i + 3 < vectors.length; i += 4) {
			for (int r = 0; r < 4; r++)
				v[r] = m[r * 4] * vectors[i] + m[r * 4 + 1] * vectors[i + 1]
					+ m[r * 4 + 2] * vectors[i + 2] + m[r * 4 + 3] * vectors[i + 3];
			System.arraycopy(v, 0, vectors, i, 4);
		}
	}

	// this = this * b
	private void postMultiply(float[] b)
	{
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				r[i * 4 + j] = m[i * 4] * b[j] + m[i * 4 + 1] * b[4 + j]
					+ m[i * 4 + 2] * b[8 + j] + m[i * 4 + 3] * b[12 + j];
		m = r;
	}
}
