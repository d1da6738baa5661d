/*
 * Three fixed pairs of an index and a step, where the step runs opposite to the index.
 */
package app.render;

public final class Step implements Indexed {
    public static final Step INDEX_2 = new Step(2, 0);
    public static final Step INDEX_1 = new Step(1, 1);
    public static final Step INDEX_0 = new Step(0, 2);
    public final int index;
    public final int step;

    public Step(int index, int step) {
        this.index = index;
        this.step = step;
    }

    @Override
    public final int getId() {
        // The id is the step, not the index, so INDEX_2 reports 0 and INDEX_0 reports 2.
        return this.step;
    }
}
