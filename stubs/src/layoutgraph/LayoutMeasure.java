// Replacement for a renamed constraint-layout analyzer type: the request and result of measuring
// one widget.
package layoutgraph;

/**
 * Modes (1 fixed, 2 wrap, 3 match constraints, 4 match parent) and sizes asked for, and the
 * measured size and baseline.
 */
public final class LayoutMeasure {
    public int horizontalMode;
    public int verticalMode;
    public int horizontalSize;
    public int verticalSize;
    public int measuredWidth;
    public int measuredHeight;
    public int measuredBaseline;
    public boolean measuredHasBaseline;
}
