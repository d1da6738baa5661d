package app.map.region;

import app.util.e_2;

public abstract class MenuOptionOrdinals
{
    /**
     * Same mapping as PlayerOptionOrdinals; ordinal 61 maps to 7 and 63 to 14.
     */
    public static final int[] ordinalMap = new int[e_2.values().length];

    static
    {
        // enum ordinals in case order; case numbers start at 1
        int[] ordinals = {1, 2, 3, 4, 5, 6, 61, 17, 18, 19, 20, 21, 22, 63};
        for (int i = 0; i < ordinals.length; i++)
        {
            ordinalMap[ordinals[i]] = i + 1;
        }
    }
}
