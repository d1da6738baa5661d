/*
 * A rectangle tagged with a type, plus a static free list of at most eight instances guarded by a
 * lock on that list.
 */
package app.render;

public final class PooledSlot
{
    public final int type;
    public int x;
    public int y;
    public int width;
    public int height;
    public static int freeCount;
    public static final PooledSlot[] freePool = new PooledSlot[8];

    public PooledSlot(final int type)
    {
        this.type = type;
    }

    /**
     * Adds this slot to the free list; once eight are held, further slots are dropped.
     */
    public void release()
    {
        synchronized (freePool)
        {
            if (freeCount < 8)
            {
                freePool[freeCount++] = this;
            }
        }
    }

    /**
     * The edges are half-open: x must lie in x..x+width-1, and y likewise.
     */
    public boolean contains(final int px, final int py)
    {
        return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
    }

    public String toString()
    {
        return this.type != 0 ? super.toString() : null;
    }

    /**
     * Copies the rectangle; the copy always gets type 3.
     */
    public PooledSlot(final PooledSlot other)
    {
        this.type = 3;
        this.y = other.y;
        this.x = other.x;
        this.width = other.width;
        this.height = other.height;
    }

    public PooledSlot(final int x, final int y, final int width, final int height) {
        this.type = 0;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
