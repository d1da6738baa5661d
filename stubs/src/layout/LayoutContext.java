// Replacement for a renamed constraint-layout type: the container widget of a constraint layout.
package layout;

import java.util.ArrayList;

/**
 * A widget that holds the other widgets.
 */
public class LayoutContext extends LayoutChild {
    public final ArrayList<LayoutChild> children = new ArrayList<>();

    public void add(LayoutChild child) {
        // Unlike the library, an old parent keeps the child.
        children.add(child);
        child.parent = this;
    }
}
