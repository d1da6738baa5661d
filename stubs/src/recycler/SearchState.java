// Replacement for the renamed view-bounds check state of the RecyclerView library: the flags and
// the four edges of one check.
package recycler;

/**
 * The flags and edges of one bounds check.
 */
public class SearchState {
    public int flags;
    public int parentStart;
    public int parentEnd;
    public int childStart;
    public int childEnd;
}
