// Replacement for the renamed androidx core object pool: a fixed number of slots for reusable objects.
package pool;

/**
 * Keeps up to a fixed number of released objects for reuse.
 */
public final class ObjectPool {
    public final Object[] slots;
    public int size;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.slots = new Object[maxSize];
    }
}
