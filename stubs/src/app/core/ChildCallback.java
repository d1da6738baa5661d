// Replacement for the renamed RecyclerView child-helper callback: it names the RecyclerView whose
// children the helper manages.
package app.core;

import androidx.recyclerview.widget.RecyclerView;

public final class ChildCallback {
    public final RecyclerView recyclerView;

    public ChildCallback(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
