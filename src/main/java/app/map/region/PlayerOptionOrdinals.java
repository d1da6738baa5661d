/*
 * Fills a lookup from e_2 ordinal to a 1-based case number; ordinals not listed keep 0.
 */
package app.map.region;

import app.util.e_2;

public abstract class PlayerOptionOrdinals
{
    public static final int[] ordinalMap = new int[e_2.values().length];

    static
    {
        // enum ordinals in case order; case numbers start at 1
        int[] ordinals = {1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 17, 18, 19, 20, 21, 22,
                43, 44, 45, 46, 47, 48, 49, 50};
        for (int i = 0; i < ordinals.length; i++)
        {
            // Position i gives case i + 1, so ordinal 8, seventh in the list, maps to 7.
            ordinalMap[ordinals[i]] = i + 1;
        }
    }
}
