// Replacement for a renamed crypto-library type: the precomputed odd multiples of a point.
package ec;

/**
 * P, 3P, 5P ... and their negations, for wNAF digits of one window width.
 */
public final class WnafTable {
    public final int width;
    public final CurvePoint[] points;
    public final CurvePoint[] negatedPoints;

    public WnafTable(int width, CurvePoint[] points, CurvePoint[] negatedPoints) {
        this.width = width;
        this.points = points;
        this.negatedPoints = negatedPoints;
    }
}
