/*
 * A fixed-size int buffer: values keeps the capacity given at construction, and count starts at 0.
 */
package app.render;

/**
 * A list of ints: the first count entries of values are in use.
 */
public final class IntCollection {

    public int[] values;
    public int count;

    public IntCollection(int capacity) {
        this.values = new int[capacity];
    }
}
