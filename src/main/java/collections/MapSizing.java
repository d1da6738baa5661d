/*
 * Picks HashMap capacities that fit an expected entry count.
 */
package collections;

/**
 * Sizes hash maps.
 */
public final class MapSizing {

    /**
     * Returns a HashMap capacity that holds count entries at the default load factor of 0.75
     * without growing.
     */
    public static int capacityFor(int count) {
        if (count < 3) {
            // Small counts just get one extra slot.
            return count + 1;
        }
        if (count < 1 << 30) {
            // For example, 12 entries give 12 / 0.75 + 1 = 17.
            return (int) (count / 0.75F + 1.0F);
        }
        // Counts of 2^30 and above get the largest int.
        return Integer.MAX_VALUE;
    }
}
