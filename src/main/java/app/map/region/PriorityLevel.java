/*
 * Four shared priority constants, each pairing a value with a rank. getId returns the rank, so ids
 * run 0 to 3 from HIGHEST to LOWEST while the values run 2, 1, 0, 3.
 */
package app.map.region;

import app.render.Indexed;

public final class PriorityLevel implements Indexed {
    public final static PriorityLevel HIGHEST = new PriorityLevel(2, 0);
    public final static PriorityLevel HIGH = new PriorityLevel(1, 1);
    public final static PriorityLevel LOW = new PriorityLevel(0, 2);
    public final static PriorityLevel LOWEST = new PriorityLevel(3, 3);

    public final int value;
    public final int rank;

    public PriorityLevel(int value, int rank) {
        this.value = value;
        this.rank = rank;
    }

    @Override
    public int getId() {
        return rank;
    }
}
