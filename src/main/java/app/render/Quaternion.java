/*
 * obtain and copy hand quaternions out, and recycle hands them back, so instances are reused
 * last-in-first-out from the shared array. The pool's lock guards poolSize and the slots.
 * setAxisAngle and setYaw build a rotation, and multiply composes two.
 */
package app.render;

/**
 * A rotation quaternion (w + xi + yj + zk), taken from and returned to a small shared pool.
 */
public final class Quaternion {
    /**
     * Number of filled pool slots; it is read and written only inside synchronized (pool).
     */
    public static int poolSize = 0;
    /** Holds up to 16 recycled quaternions in slots 0 to poolSize-1, changed only under its lock. */
    public static final Quaternion[] pool = new Quaternion[16];
    public float x;
    public float y;
    public float z;
    public float w;

    /** The identity rotation. */
    public Quaternion() {
        this.w = 1.0F;
    }

    /** A quaternion with real part w and a zero vector part. */
    public Quaternion(float w) {
        this.w = w;
    }

    /** Returns a pooled (or new) identity quaternion. */
    public static Quaternion obtain() {
        synchronized (pool) {
            if (poolSize == 0) {
                return new Quaternion();
            }
            // A recycled quaternion keeps its old values, so it is reset to identity before reuse.
            Quaternion q = pool[--poolSize];
            q.x = q.y = q.z = 0.0F;
            q.w = 1.0F;
            return q;
        }
    }

    /** Returns a pooled (or new) quaternion equal to other. */
    public static Quaternion copy(Quaternion other) {
        Quaternion q = obtain();
        q.x = other.x;
        q.y = other.y;
        q.z = other.z;
        q.w = other.w;
        return q;
    }

    /** Sets the rotation by angle radians about the axis (ax, ay, az), which must be unit length. */
    public void setAxisAngle(float ax, float ay, float az, float angle) {
        // Uses half angles: a turn of pi about y gives w = cos(pi/2) = 0 and y = 1.
        float s = (float) Math.sin(angle * 0.5F);
        float c = (float) Math.cos(angle * 0.5F);
        this.x = ax * s;
        this.y = ay * s;
        this.z = az * s;
        this.w = c;
    }

    /** Sets the rotation by angle radians about the vertical (y) axis. */
    public void setYaw(float angle) {
        this.setAxisAngle(0.0F, 1.0F, 0.0F, angle);
    }

    /** Sets this to other * this, so other's rotation is applied after this one. */
    public void multiply(Quaternion other) {
        // Hamilton product other * this. It is computed into temporaries so that no component is
        // overwritten before the others read it.
        float nx = other.w * this.x + other.x * this.w + other.y * this.z - other.z * this.y;
        float ny = other.w * this.y - other.x * this.z + other.y * this.w + other.z * this.x;
        float nz = other.w * this.z + other.x * this.y - other.y * this.x + other.z * this.w;
        float nw = other.w * this.w - other.x * this.x - other.y * this.y - other.z * this.z;
        this.x = nx;
        this.y = ny;
        this.z = nz;
        this.w = nw;
    }

    /** Returns this quaternion to the pool; when the pool is full it is left to the collector. */
    public void recycle() {
        synchronized (pool) {
            // Once recycled, the quaternion may be handed out again by obtain, so the caller must
            // stop using it.
            if (poolSize < 16) {
                pool[poolSize++] = this;
            }
        }
    }
}
