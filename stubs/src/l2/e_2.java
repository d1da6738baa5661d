// Replacement for a renamed class that R8 merged from two libraries: the SLF4J helpers' shared
// state and report call (statics), and the drag helper's callback (instance methods, which each
// callback overrides).
package l2;

import android.view.View;

public abstract class e_2 {
    /** Stack reader made on first use, or null when it could not be made. */
    public static d_2 K;
    /** Set once making K has been tried. */
    public static boolean L;

    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    /**
     * Reports a logging-setup problem on standard error.
     */
    public static void G(String message) {
        System.err.println("SLF4J: " + message);
    }

    /** A view was captured for dragging by the pointer. */
    public abstract void A(View view, int pointerId);

    /** The drag state changed. */
    public abstract void B(int state);

    /** The captured view moved to left, by dy vertically. */
    public abstract void C(View view, int left, int dy);

    /** The captured view was released with the given velocities. */
    public abstract void D(View view, float xVelocity, float yVelocity);

    /** Whether the pointer may capture the view. */
    public abstract boolean O(View view, int pointerId);

    /** Clamps a proposed horizontal position. */
    public abstract int d(View view, int left);

    /** Clamps a proposed vertical position. */
    public abstract int e(View view, int top);

    /** The horizontal drag range of the view. */
    public abstract int n(View view);
}
