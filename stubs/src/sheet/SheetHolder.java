// Replacement for a renamed material type: a bottom sheet's behavior and whether its gesture inset
// is applied.
package sheet;

/**
 * The behavior of a bottom sheet and its gesture-inset setting.
 */
public final class SheetHolder {
    public final Object behavior;
    public final boolean applyGestureInsets;

    public SheetHolder(Object behavior, boolean applyGestureInsets) {
        this.behavior = behavior;
        this.applyGestureInsets = applyGestureInsets;
    }
}
