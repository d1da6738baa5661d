/*
 * Three fixed visibility constants, each with a position index and a separate id code.
 */
package app.render;

public final class Visibility implements Indexed {
    public static final Visibility BETA = new Visibility(0, 1);
    public static final Visibility GAMMA = new Visibility(1, 2);
    public static final Visibility ALPHA = new Visibility(2, 0);

    public final int index;
    public final int code;

    public Visibility(int index, int code) {
        this.index = index;
        this.code = code;
    }

    @Override
    public final int getId() {
        // Returns code, not index: ALPHA has index 2 but id 0.
        return code;
    }
}
