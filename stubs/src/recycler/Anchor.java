// Replacement for the renamed full-span item record of the RecyclerView library's staggered grid.
package recycler;

/**
 * An item kept at an adapter position; the position follows insertions and removals.
 */
public class Anchor {
    public int position;
}
