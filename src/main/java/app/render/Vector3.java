/*
 * Mutable float 3D vector with a few shared direction constants. cross hands out vectors from a
 * static pool of up to 16, and recycle returns them, both synchronized on the pool array.
 */
package app.render;

public final class Vector3 {
    public static final Vector3 BACK = new Vector3(0.0f, 0.0f, -1.0f);
    public static final Vector3 DOWN = new Vector3(0.0f, -1.0f, 0.0f);
    public static int poolSize = 0;
    public static final Vector3[] pool = new Vector3[16];
    public float x;
    public float y;
    public float z;
    public static final Vector3 ZERO = new Vector3(0.0f, 0.0f, 0.0f);
    public static final Vector3 UP = new Vector3(0.0f, 1.0f, 0.0f);
    public static final Vector3 FORWARD = new Vector3(0.0f, 0.0f, 1.0f);

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void setValues(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    // Returns a pooled (or new) vector holding a x b.
    public static final Vector3 cross(Vector3 a, Vector3 b) {
        Vector3 c;
        Vector3[] lockedPool = pool;
        synchronized (lockedPool) {
            // With an empty pool a new copy of a is made; otherwise the top pooled vector is
            // overwritten with a.
            if (poolSize == 0) {
                c = new Vector3(a);
            } else {
                poolSize--;
                lockedPool[poolSize].set(a);
                c = lockedPool[poolSize];
            }
        }
        // a's components are saved before setValues overwrites c, so c may be reused in place:
        // (1,0,0) x (0,1,0) gives (0*0-0*1, 0*0-1*0, 1*1-0*0) = (0,0,1).
        float cx = c.x;
        float cy = c.y;
        float cz = c.z;
        c.setValues((cy * b.z) - (cz * b.y), (cz * b.x) - (cx * b.z), (cx * b.y) - (cy * b.x));
        return c;
    }

    public final float dot(Vector3 b) {
        return (this.x * b.x) + ((this.y * b.y) + (this.z * b.z));
    }

    public final boolean isEqualTo(Vector3 b) {
        return this.x == b.x && this.y == b.y && this.z == b.z;
    }

    public final void normalize() {
        float x = this.x;
        float y = this.y;
        float z = this.z;
        // For a zero vector the square root is 0, the factor is infinite, and every component
        // becomes NaN.
        float invSqrt = 1.0f / ((float) Math.sqrt((x * x) + ((y * y) + (z * z))));
        this.x *= invSqrt;
        this.y *= invSqrt;
        this.z *= invSqrt;
    }

    public final void set(Vector3 other) {
        setValues(other.x, other.y, other.z);
    }

    public final boolean isNearZero() {
        float x = this.x;
        // The bound is 1/1024, exclusive, and each axis is checked on its own, so (0.0005,
        // -0.0009, 0) counts as near zero.
        boolean xNearZero = x < 0.0009765625f && x > -0.0009765625f;
        float y = this.y;
        boolean xyNearZero = xNearZero & (y < 0.0009765625f && y > -0.0009765625f);
        float z = this.z;
        return xyNearZero & (z < 0.0009765625f && z > -0.0009765625f);
    }

    public final void subtract(Vector3 b) {
        this.x -= b.x;
        this.y -= b.y;
        this.z -= b.z;
    }

    @Override
    public final String toString() {
        return this.x + ", " + this.y + ", " + this.z;
    }

    public final void recycle() {
        Vector3[] lockedPool = pool;
        synchronized (lockedPool) {
            // A full pool drops the vector; a pooled vector may later be handed out and
            // overwritten by cross, so it must not be used after recycling.
            if (poolSize < 16) {
                Vector3[] slots = pool;
                int index = poolSize;
                poolSize = index + 1;
                slots[index] = this;
            }
        }
    }
}
