/*
 * Holds a 3-component vector in 16.16 fixed point and does arithmetic on it in place, converting
 * to and from float Vector3 values by scaling with 65536. Products and quotients are widened to
 * long and shifted by 16 so the binary point stays in place. Sums and differences wrap in int,
 * because the overflow hook has an empty body.
 */
package unnamed;

// vector of three 16.16 fixed-point values
public class FixedVec3
{    
    /**
     * Index 0, 1 and 2 hold x, y and z; 1.0 is stored as 65536 and -0.5 as -32768.
     */
    public int[] v;
    
    public FixedVec3() {
        this.v = new int[3];
    }
    
    // does nothing; marks where a result may overflow 32 bits
    private static void checkOverflow(final long n) {
    }
    
    public void set(final Vector3 vec) {
        // The float is scaled, then the cast truncates it toward zero: 1.5f becomes 98304, and
        // 0.00001f becomes 0.
        this.v[0] = (int)(vec.values[0] * 65536.0f);
        this.v[1] = (int)(vec.values[1] * 65536.0f);
        this.v[2] = (int)(vec.values[2] * 65536.0f);
    }
    
    public void set(final FixedVec3 fixedVec3) {
        this.v[0] = fixedVec3.v[0];
        this.v[1] = fixedVec3.v[1];
        this.v[2] = fixedVec3.v[2];
    }
    
    public void setAll(final int n) {
        this.v[0] = n;
        this.v[1] = n;
        this.v[2] = n;
    }
    
    public void add(final Vector3 vec) {
        for (int i = 0; i < 3; ++i) {
            checkOverflow((long)this.v[0] + (long)(vec.values[0] * 65536.0f));
        }
        final int[] v = this.v;
        final int n = 0;
        v[n] += (int)(vec.values[0] * 65536.0f);
        final int[] v2 = this.v;
        final int n2 = 1;
        v2[n2] += (int)(vec.values[1] * 65536.0f);
        final int[] v3 = this.v;
        final int n3 = 2;
        v3[n3] += (int)(vec.values[2] * 65536.0f);
    }
    
    public void add(final FixedVec3 fixedVec3) {
        for (int i = 0; i < 3; ++i) {
            checkOverflow(this.v[i] + (long)fixedVec3.v[i]);
        }

        final int[] v = this.v;
        final int n = 0;
        v[n] += fixedVec3.v[0];
        final int[] v2 = this.v;
        final int n2 = 1;
        v2[n2] += fixedVec3.v[1];
        final int[] v3 = this.v;
        final int n3 = 2;
        v3[n3] += fixedVec3.v[2];
    }
    
    public void add(final int n) {
        final int[] v = this.v;
        final int n2 = 0;
        v[n2] += n;
        final int[] v2 = this.v;
        final int n3 = 1;
        v2[n3] += n;
        final int[] v3 = this.v;
        final int n4 = 2;
        v3[n4] += n;
    }
    
    public void subtract(final FixedVec3 fixedVec3) {
        final int[] v = this.v;
        final int n = 0;
        v[n] -= fixedVec3.v[0];
        final int[] v2 = this.v;
        final int n2 = 1;
        v2[n2] -= fixedVec3.v[1];
        final int[] v3 = this.v;
        final int n3 = 2;
        v3[n3] -= fixedVec3.v[2];
    }
    
    public void subtract(final long n) {
        final int[] v = this.v;
        final int n2 = 0;
        v[n2] -= (int)n;
        final int[] v2 = this.v;
        final int n3 = 1;
        v2[n3] -= (int)n;
        final int[] v3 = this.v;
        final int n4 = 2;
        v3[n4] -= (int)n;
    }
    
    public void scale(final int n) {
        // The long product carries 32 fractional bits and the shift drops 16 of them: 2.0 (131072)
        // times 1.5 (98304) gives 12884901888, which shifts to 196608, or 3.0. The cast keeps only
        // the low 32 bits.
        final long n2 = this.v[0] * (long)n >> 16;
        checkOverflow(n2);
        this.v[0] = (int)n2;
        final long n3 = this.v[1] * (long)n >> 16;
        checkOverflow(n3);
        this.v[1] = (int)n3;
        final long n4 = this.v[2] * (long)n >> 16;
        checkOverflow(n4);
        this.v[2] = (int)n4;
    }
    
    public void divide(final int n) {
        for (int i = 0; i < 3; ++i) {
            // Shifting the dividend left by 32 before dividing, then dropping 16 bits, keeps the
            // 16.16 scale: 3.0 (196608) divided by 2.0 (131072) yields 98304, or 1.5. An n of zero
            // throws ArithmeticException.
            this.v[i] = (int)(((long)this.v[i] << 32) / n >> 16);
        }
    }
    
    public static int difference(final int n, final int n2) {
        final long n3 = n - (long)n2;
        checkOverflow(n3);
        return (int)n3;
    }
    
    public static int quotient(final int n, final int n2) {
        // Same scaling as divide, applied to one pair of values.
        return (int)(((long)n << 32) / n2 >> 16);
    }
    
    private int fixedSqrt(final long n) {
        // Converts the 16.16 input to a double, takes the root and scales the result back, so 25.0
        // (1638400) returns 5.0 (327680).
        return (int)(Math.sqrt(n / 65536.0) * 65536.0);
    }
    
    public int length() {
        // Each squared component is shifted back to 16.16 before summing: (3, 4, 0) gives 589824 +
        // 1048576 = 1638400, whose root is 5.0.
        return this.fixedSqrt((this.v[0] * (long)this.v[0] >> 16) + (this.v[1] * (long)this.v[1] >> 16) + (this.v[2] * (long)this.v[2] >> 16));
    }
    
    public int dot(final FixedVec3 fixedVec3) {
        final long n = (this.v[0] * (long)fixedVec3.v[0] >> 16) + (this.v[1] * (long)fixedVec3.v[1] >> 16) + (this.v[2] * (long)fixedVec3.v[2] >> 16);
        checkOverflow(n);
        return (int)n;
    }
    
    public void toFloats(final Vector3 vec) {
        for (int i = 0; i < 3; ++i) {
            vec.values[i] = (float)(this.v[i] / 65536.0);
        }
    }
}
