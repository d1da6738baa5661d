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

    /**
     * Compares the child's edges with the parent's. Each nibble of flags stands for one pair (child
     * start with parent start, child start with parent end, child end with parent start, child end
     * with parent end, lowest nibble first) and holds the results it accepts: 1 greater, 2 equal,
     * 4 less. A pair whose nibble is 0 is not checked.
     */
    public boolean boundsMatch() {
        int[] results = {
            compare(childStart, parentStart), compare(childStart, parentEnd),
            compare(childEnd, parentStart), compare(childEnd, parentEnd)
        };
        for (int pair = 0; pair < 4; pair++) {
            int accepted = (flags >> (pair * 4)) & 0x7;
            if (accepted != 0 && (accepted & results[pair]) == 0) {
                return false;
            }
        }
        return true;
    }

    private static int compare(int a, int b) {
        return a > b ? 1 : a == b ? 2 : 4;
    }
}
