/*
 * Holds the launcher's game revision and a set of unrelated static helpers. The first is an
 * integer segment test built on cross-product signs and an in-box check. Two middle-pivot
 * quicksorts reorder a parallel int array along with string or float keys. The last scans an
 * EntityList for the first view whose spriteCache has an entry for an index. The helpers share no
 * state; CacheLoader sends majorVersion in its update-server hello.
 */
package app.map.region;

/**
 * Sorting and geometry helpers, and the game revision that the launcher reads from its params.
 */
public final class SortUtil {

    /** The game revision (param 25, e.g. 238); data formats older than 238 are read the old way. */
    public static int majorVersion;

    /**
     * Whether the segment from (x1, y1) to (x2, y2) and the segment from (x3, y3) to (x4, y4)
     * share a point.
     */
    public static boolean segmentsCross(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // d1 and d2 say on which side of the second segment's line the first segment's ends lie,
        // and d3 and d4 the reverse; for (0,0)-(2,2) against (0,2)-(2,0) they are -4, 4, 4 and -4.
        long d1 = cross(x3, y3, x4, y4, x1, y1);
        long d2 = cross(x3, y3, x4, y4, x2, y2);
        long d3 = cross(x1, y1, x2, y2, x3, y3);
        long d4 = cross(x1, y1, x2, y2, x4, y4);
        // Strictly opposite signs on both pairs mean a proper crossing; a zero on any side falls
        // through to the touching checks below.
        if ((d1 > 0 && d2 < 0 || d1 < 0 && d2 > 0) && (d3 > 0 && d4 < 0 || d3 < 0 && d4 > 0)) {
            return true;
        }
        // A zero cross product puts an end point on the other segment's line; it touches when it
        // also lies inside that segment's box.
        return d1 == 0 && onSegment(x3, y3, x4, y4, x1, y1)
            || d2 == 0 && onSegment(x3, y3, x4, y4, x2, y2)
            || d3 == 0 && onSegment(x1, y1, x2, y2, x3, y3)
            || d4 == 0 && onSegment(x1, y1, x2, y2, x4, y4);
    }

    /** Cross product of (b - a) and (p - a): its sign says on which side of a-b the point p lies. */
    static long cross(int ax, int ay, int bx, int by, int px, int py) {
        // The long casts keep each product from overflowing int when the coordinate differences
        // are large.
        return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
    }

    /** Whether p, known to lie on the line a-b, lies between a and b. */
    static boolean onSegment(int ax, int ay, int bx, int by, int px, int py) {
        return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
    }

    /**
     * Sorts keys[low..high] in ascending order, nulls first, and moves the entries of order with
     * them.
     */
    public static void sort(String[] keys, int[] order, int low, int high) {
        if (low < high) {
            // The middle element is the pivot; >>> keeps the midpoint right even when low + high
            // passes Integer.MAX_VALUE.
            String pivot = keys[(low + high) >>> 1];
            int i = low;
            int j = high;
            while (i <= j) {
                // Both scans stop at an element equal to the pivot, and the pivot value stays
                // inside the sub-range, so neither scan runs past it.
                while (compare(keys[i], pivot) < 0) {
                    i++;
                }
                while (compare(keys[j], pivot) > 0) {
                    j--;
                }
                // Swapping keys and order together keeps each order entry beside its key.
                if (i <= j) {
                    String key = keys[i];
                    keys[i] = keys[j];
                    keys[j] = key;
                    int index = order[i];
                    order[i] = order[j];
                    order[j] = index;
                    i++;
                    j--;
                }
            }
            // After the loop j < i; any element between them already equals the pivot and needs no
            // further sorting.
            sort(keys, order, low, j);
            sort(keys, order, i, high);
        }
    }

    static int compare(String a, String b) {
        // Two nulls compare equal and a null sorts before any string; non-null strings use
        // String.compareTo.
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /**
     * Sorts scores[low..high] in ascending order and moves the entries of ids with them.
     */
    public static void sort(int low, int high, float[] scores, int[] ids) {
        if (low < high) {
            float pivot = scores[(low + high) >>> 1];
            int i = low;
            int j = high;
            while (i <= j) {
                while (scores[i] < pivot) {
                    i++;
                }
                while (scores[j] > pivot) {
                    j--;
                }
                if (i <= j) {
                    float score = scores[i];
                    scores[i] = scores[j];
                    scores[j] = score;
                    int id = ids[i];
                    ids[i] = ids[j];
                    ids[j] = id;
                    i++;
                    j--;
                }
            }
            sort(low, j, scores, ids);
            sort(i, high, scores, ids);
        }
    }

    /**
     * Returns the first view of entities whose spriteCache holds index, or the list's sentinel
     * view when none does (Game.findMap does the same for shapeCache).
     */
    public static app.render.MapView findMap(int index, app.render.EntityList entities) {
        // Views are checked in the list's iteration order, so the first match wins.
        for (app.render.MapView view : entities) {
            if (view.spriteCache.get(index) != null) {
                return view;
            }
        }
        return entities.sentinel;
    }
}
