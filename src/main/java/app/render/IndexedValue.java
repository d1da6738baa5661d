/*
 * Pairs an int key with a mutable value, as MultiStore stores in its map.
 */
package app.render;

public final class IndexedValue {
    public final int key;
    public Object value;

    public IndexedValue(int key) {
        this.key = key;
    }

    public IndexedValue(int key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IndexedValue))
            return false;

        IndexedValue other = (IndexedValue) o;
        Object otherValue = other.value;
        // These two checks make a null value equal only to another null value.
        if (otherValue == null && this.value != null)
            return false;

        Object ownValue = this.value;
        if (ownValue == null && otherValue != null)
            return false;

        // With both values null only the keys decide, so (5, null) equals (5, null) but not (6,
        // null).
        return this.key == other.key && (otherValue == null || otherValue.equals(ownValue));
    }
}
