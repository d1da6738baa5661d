/*
 * Pools up to 16 transforms, each a Quaternion rotation with translation and scale vectors.
 * acquire pops a pooled instance reset to identity, or builds a new one if the pool is empty, and
 * release pushes an instance back. Both synchronize on the pool array.
 */
package app.render;

public final class PooledTransform {

    public static final PooledTransform[] pool;
    public static int poolSize;
    public Quaternion matrix;
    public Vector3 translation;
    public Vector3 scale;

    static {
        pool = new PooledTransform[16];
    }

    public static PooledTransform acquire() {
        PooledTransform[] g = PooledTransform.pool;
        synchronized (g) {
            // A fresh instance is not tracked anywhere until it is released.
            if (0 == PooledTransform.poolSize) {
                PooledTransform pooledMat = new PooledTransform();
                pooledMat.matrix = new Quaternion();
                pooledMat.translation = new Vector3();
                pooledMat.scale = new Vector3(1.0F, 1.0F, 1.0F);
                return pooledMat;
            } else {
                --PooledTransform.poolSize;
                PooledTransform reused = PooledTransform.pool[PooledTransform.poolSize];
                // Resets to identity rotation (w = 1), zero translation and unit scale, so a
                // reused instance carries no leftover state.
                reused.matrix.z = 0.0F;
                reused.matrix.y = 0.0F;
                reused.matrix.x = 0.0F;
                reused.matrix.w = 1.0F;
                reused.translation.z = 0.0F;
                reused.translation.y = 0.0F;
                reused.translation.x = 0.0F;
                reused.scale.x = 1.0F;
                reused.scale.y = 1.0F;
                reused.scale.z = 1.0F;
                return reused;
            }
        }
    }

    public final void release() {
        PooledTransform[] g = PooledTransform.pool;
        synchronized (g) {
            // When the pool is full, the instance is simply dropped. Nothing checks whether it is
            // already pooled, so release each instance once and do not use it afterwards.
            if (PooledTransform.poolSize < 16) {
                PooledTransform.pool[PooledTransform.poolSize++] = this;
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (!(o instanceof PooledTransform)) {
            return false;
        } else {
            PooledTransform transform = (PooledTransform) o;
            return this.matrix.equals(transform.matrix) && this.translation.isEqualTo(transform.translation) && this.scale.isEqualTo(transform.scale);
        }
    }

    @Override
    public final int hashCode() {
        int ret = 1;
        // Standard 31-multiplier combination of the same three parts that equals compares.
        ret = 31 * ret + this.matrix.hashCode();
        ret = 31 * ret + this.translation.hashCode();
        ret = 31 * ret + this.scale.hashCode();
        return ret;
    }

    @Override
    public final String toString() {
        return "[" + this.matrix.toString() + "|" + this.translation.toString() + "|" + this.scale.toString() + "]";
    }
}
