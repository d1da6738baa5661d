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

    /** Takes a released object out of the pool, or returns null when none is kept. */
    public Object acquire() {
        if (size == 0) {
            return null;
        }
        Object instance = slots[--size];
        slots[size] = null;
        return instance;
    }

    /** Keeps instance for reuse; returns false when the pool is full. */
    public boolean release(Object instance) {
        // A release of an object that is already kept stores it a second time. androidx's
        // SimplePool throws IllegalStateException for that.
        if (size == slots.length) {
            return false;
        }
        slots[size++] = instance;
        return true;
    }
}
