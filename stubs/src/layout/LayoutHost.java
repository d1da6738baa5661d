// Replacement for a renamed constraint-layout type: a guide line widget.
package layout;

/**
 * A guide line at begin past its container's start, along orientation (0 horizontal axis, 1
 * vertical axis).
 */
public class LayoutHost extends LayoutChild {
    public int orientation;
    public int begin;
}
