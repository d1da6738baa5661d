/*
 * A mutable tally holding a count, a total, a bounding box and two point lists.
 */
package app.map.region;

import java.util.ArrayList;

public final class Counters {
    public int count, total;
    public int minX, minY, maxX, maxY;
    public ArrayList pointsA, pointsB;
}
