// Replacement for the renamed relative-padding record of the Material components library: a
// view's padding as it was before window insets were added.
package layout;

/**
 * Padding by start, top, end and bottom edge, in pixels.
 */
public class FaceNormal {
    public int start;
    public int top;
    public int end;
    public int bottom;
}
