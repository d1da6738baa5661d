// Replacement for a renamed constraint-layout type: a helper widget that references other widgets.
package layout;

import java.util.ArrayList;

/**
 * A helper placed after the widgets it references.
 */
public class LayoutFlow extends LayoutChild {
    public final ArrayList<LayoutChild> references = new ArrayList<>();
}
