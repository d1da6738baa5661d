// Replacement for the renamed list-view item holder of the RecyclerView library. The program only
// uses it as a key (TaggedDelegate's per-item animation records).
package recycler;

/**
 * One item view of a recycled list.
 */
public class Packet2 {
}
