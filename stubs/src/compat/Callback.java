// Replacement for the renamed item-animation state of the RecyclerView library. The program only
// stores and hands it on (TaggedDelegate's per-item records).
package compat;

/**
 * An item's position and size at one point of an animation.
 */
public class Callback {
}
