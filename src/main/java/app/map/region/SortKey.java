/*
 * Three shared ordering constants whose group and slot match; getId returns slot, so FIRST, SECOND
 * and THIRD give ids 0, 1 and 2.
 */
package app.map.region;

import app.render.Indexed;

public final class SortKey implements Indexed {
    public final static SortKey FIRST = new SortKey(0, 0);
    public final static SortKey SECOND = new SortKey(1, 1);
    public final static SortKey THIRD = new SortKey(2, 2);

    public final int group;
    public final int slot;

    public SortKey(int group, int slot) {
        this.group = group;
        this.slot = slot;
    }

    @Override
    public int getId() {
        return slot;
    }
}
