/*
 * Holds a set of keyed curves and evaluates each one at an x position. Each curve owns a run of
 * keys given by ranges, and each key has an x in xs and five floats in coeffs. evaluate finds the
 * segment holding x with a binary search, caches it per curve in segIndex, and returns a held,
 * stepped or cubic value. The cubic is rebuilt into bezier and slopes only when the segment
 * changes, so those arrays are per-curve state shared between calls. Outside the keys, evaluate
 * holds the end value or hands off to extrapolate, which calls evaluate back for the repeating
 * kinds. create and the constructor read a header, build SkeletonData and pass the rest of the
 * buffer to a task on Game.executor, which isLoaded polls.
 */
package app.render;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CurveFont extends LinkedNode2
{
    public final SkeletonData data;
    public final int id;
    public int count;
    /**
     * Key x positions, one short per key. A curve's keys must be in ascending order, because
     * evaluate binary-searches them and extrapolate takes the first and last as the key range.
     */
    public short[] xs;
    /**
     * Two ints per curve: the first key and one past the last. They index both xs and the
     * five-float groups of coeffs, and equal values mean the curve has no keys.
     */
    public int[] ranges;
    /**
     * Five floats per key: the value, the incoming tangent x and y, and the outgoing tangent x and
     * y. An outgoing tangent with both parts at Float.MAX_VALUE marks a stepped segment, and both
     * parts at 0 hold the key's value up to the next key.
     */
    public float[] coeffs;
    public boolean dirty;
    /**
     * Two bytes per curve for what happens before the first key and after the last. 0 holds the
     * end value, 1 continues along the end tangent, 2 repeats the curve, 3 repeats it shifted by
     * its rise per cycle, and 4 repeats it mirrored on alternate cycles.
     */
    public byte[] kinds;
    /**
     * At flags[index] for each curve: the y cubic in t with the constant term first, then the end
     * x at +4, and at +5 a 1 when x is linear in t so that no root solve is needed.
     */
    public float[] slopes;
    public int[] offsets;
    /**
     * Five floats per curve at index * 5, with the segment's start x at +4. With a slopes entry,
     * +0..+3 hold the normalized x cubic in t, constant term first. Without one, +0..+3 hold the y
     * cubic in local x, highest power first.
     */
    public float[] bezier;
    /**
     * Per-curve offset into slopes, or -1 to evaluate the segment as a cubic directly in x instead
     * of as a parametric curve.
     */
    public int[] flags;
    /**
     * Segment (key index) found by the last evaluate of each curve; a negative value forces a
     * search.
     */
    public int[] segIndex;
    public int[] prevIndex;
    /** Per skeleton group, the alpha curve id for type 5 groups; 0 means the group has none. */
    public int[] alphaCurves;
    /**
     * Static scratch space for the root solver output, shared by every instance.
     */
    public static final float[] tmpCoeffs = new float[5];
    public static final LruCache cache = new LruCache(128);
    /**
     * The smallest step above 1.0f, which is 2^-23; it serves as a margin that keeps the clamped x
     * control points strictly inside their bounds.
     */
    public static final float EPSILON = Math.ulp(1.0F);
    /**
     * Static scratch space for the x polynomial handed to the root solver.
     */
    public static final float[] tmpPoints = new float[4];
    /**
     * The pending background task started by the constructor; isLoaded clears it once the task is
     * done.
     */
    public Future loadTask;

    /**
     * The id packs the archive group into its upper 16 bits and the file into its lower 16. The
     * first header byte is skipped and the next two name the data file, which is read
     * synchronously into SkeletonData. The buffer, now past the header, goes to a background task.
     * Game.executor must already exist, which create ensures.
     */
    public CurveFont(final Archive source, final Archive dataArchive, final int id) {
        this.id = id;
        final PacketBuffer buffer = new PacketBuffer(source.loadFile(id >> 16 & 65535, id & 65535));
        buffer.readUnsignedByte();
        final int dataId = buffer.readUnsignedShort();
        final byte[] bytes = dataArchive.getFile(dataId, 0);
        this.data = new SkeletonData(bytes);
        this.loadTask = Game.executor.submit(new tasks.Task(this, 22, buffer));
        Game.executor.submit(new tasks.PacketTask(26, this));
        final List emptyList = Collections.EMPTY_LIST;
    }

    /**
     * Reads the same header bytes without consuming them: byte 0 is skipped and bytes 1 and 2 form
     * the data id big-endian, so 0x01, 0x2C give 300. Returns null when the header or data file is
     * missing or when the constructor throws.
     */
    public static CurveFont create(final Archive source, final Archive dataArchive, final int id) {
        final byte[] header = source.getFile(id >> 16 & 65535, 65535 & id);

        if (header != null)
        {
            final int high = (header[1] & 255) << 8;
            final int dataId = (header[2] & 255) | high;
            final byte[] bytes = dataArchive.getFile(dataId, 0);

            if (bytes != null)
            {
                Runtime runtime;

                // The shared executor is created lazily with no core threads, at most one thread
                // per processor, and a queue of processorCount * 100 + 100 tasks, which is 500
                // with four processors. ThreadPoolExecutor starts threads past the first only once
                // that queue is full.
                if (Game.executor == null) {
                    runtime = Runtime.getRuntime();
                    Game.processorCount = runtime.availableProcessors();
                    Game.executor = new ThreadPoolExecutor(0, Game.processorCount, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(Game.processorCount * 100 + 100), new WorkerFactory(1));
                }

                try
                {
                    return new CurveFont(source, dataArchive, id);
                }
                catch (final Exception e)
                {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * True when no task is pending. A finished task is dropped, so later calls skip the check.
     */
    public final boolean isLoaded() {
        if (this.loadTask == null)
        {
            return true;
        }
        else if (this.loadTask.isDone()) {
            this.loadTask = null;
            return true;
        }
        else
        {
            return false;
        }
    }

    // Value of a curve outside its key range, following the kind set for that end.
    public final float extrapolate(final int index, final float x, final boolean before) {
        final float firstX;
        final float lastX;

        final byte startKind = this.kinds[index * 2];
        final byte endKind = this.kinds[index * 2 + 1];
        final int start = this.ranges[index * 2];
        final int end = this.ranges[index * 2 + 1];

        // A curve with no keys extrapolates to 0.
        if (end - start == 0) {
            return 0.0F;
        }
        else {
            firstX = (float)(long) this.xs[start];
            lastX = (float)(long) this.xs[end - 1];
            final float span = lastX - firstX;

            // All keys share one x, so there is no span to repeat and the first key's value is
            // returned.
            if (span == 0.0F) {
                return this.coeffs[start * 5];
            }
            else {
                float offset;

                if (x > lastX) {
                    offset = x - lastX;
                }
                else {
                    offset = x - firstX;
                }

                // Folds x into the key range: remainder is how far x lies into its cycle, and
                // cycleCount is how many cycles out it is, counting the partial one. With keys at
                // 0 and 10, x = 13 gives offset 3, cycles 0.3, remainder 3 and cycleCount 1, and x
                // = -3 also gives remainder 3 and cycleCount 1.
                final float cycles = offset / span;
                final float wholeCycles = (float)(int) cycles;
                final float remainder = Math.abs(cycles - wholeCycles) * span;
                final float cycleCount = Math.abs(1.0F + wholeCycles);
                final float half = cycleCount / 2.0F;
                // parity is 0.5 for an odd cycleCount and 0 for an even one; kind 4 uses it to run
                // alternate cycles backwards.
                final float parity = half - (float)(int) half;

                float localX = remainder;

                if (before) {
                    // Before the range, the repeating kinds count back from the last key, so x =
                    // -3 maps to 7. Kind 4 on odd cycles mirrors to firstX + remainder instead,
                    // which is 3.
                    if (startKind == 4) {
                        if (parity != 0.0F) {
                            localX = remainder + firstX;
                        }
                        else {
                            localX = lastX - remainder;
                        }
                    }
                    else if (startKind != 2 && startKind != 3) {
                        if (startKind == 1) {
                            // Kind 1 extends the first key's incoming tangent as a line; a zero
                            // tangent x gives a flat line at the first value.
                            final float slopeX = this.coeffs[start * 5 + 1];
                            final float slopeY = this.coeffs[start * 5 + 2];
                            final float firstY = this.coeffs[start * 5];

                            if (slopeX != 0.0F) {
                                final float distance = firstX - x;
                                return firstY - distance * slopeY / slopeX;
                            }

                            return firstY;
                        }
                    }
                    else {
                        localX = lastX - remainder;
                    }
                }
                else if (endKind == 4) {
                    if (parity == 0.0F) {
                        localX = remainder + firstX;
                    }
                    else {
                        localX = lastX - remainder;
                    }
                }
                else if (endKind != 2 && endKind != 3) {
                    if (endKind == 1) {
                        // Kind 1 extends the last key's outgoing tangent as a line.
                        final float distance = x - lastX;
                        final float slopeX = this.coeffs[(end - 1) * 5 + 3];
                        final float slopeY = this.coeffs[(end - 1) * 5 + 4];
                        final float lastY = this.coeffs[(end - 1) * 5];

                        if (slopeX != 0.0F) {
                            return lastY + distance * slopeY / slopeX;
                        }

                        return lastY;
                    }
                }
                else {
                    localX = remainder + firstX;
                }

                final float value = this.evaluate(index, localX);

                // Kind 3 shifts each repeat by the curve's rise (last value minus first) once per
                // cycle. With values 2 and 5 and one cycle past the end, the result is value + 3.
                if (before && startKind == 3) {
                    final float rise = this.coeffs[(end - 1) * 5] - this.coeffs[start * 5];
                    return value - rise * cycleCount;
                }
                else if (!before && endKind == 3) {
                    final float rise = this.coeffs[(end - 1) * 5] - this.coeffs[start * 5];
                    return value + rise * cycleCount;
                }
                else {
                    return value;
                }
            }
        }
    }

    /**
     * Same as evaluate, applied to the curve before index.
     */
    public final float evaluatePrev(final int index, final float xValue) {
        return this.evaluate(index - 1, xValue);
    }

    /**
     * Returns the value of curve index at xValue. Outside the keys, kind 0 holds the end value and
     * the other kinds go to extrapolate. Inside, the code finds the segment from the truncated x,
     * rebuilds the segment's cubic if the segment changed, and takes the value from that cubic or
     * from a held or stepped key. It writes segIndex, bezier and slopes, so it is not a pure read.
     */
    public final float evaluate(final int index, final float xValue) {
        final int start = this.ranges[2 * index];
        final int end = this.ranges[2 * index + 1];

        if (xValue < (float)this.xs[start]) {
            return this.kinds[2 * index] == 0 ? this.coeffs[start * 5] : this.extrapolate(index, xValue, true);
        }
        else if (xValue > (float)this.xs[end - 1]) {
            return this.kinds[2 * index + 1] == 0 ? this.coeffs[(end - 1) * 5] : this.extrapolate(index, xValue, false);
        }
        else {
            // The segment lookup uses x truncated toward zero; the cubic still gets the full
            // fractional x.
            final int position = (int)xValue;
            int changed = 0;
            int segIndex = this.segIndex[index];

            // Binary search for the segment only when the cached one no longer holds the position.
            if (segIndex < 0 || this.xs[segIndex] > position || segIndex + 1 < end && this.xs[segIndex + 1] <= position) {
                if (end - start > 0) {
                    int lo = start;
                    int hi = end - 1;

                    // Finds the key k with xs[k] <= position < xs[k + 1]. With keys 0, 10, 20 and
                    // position 15: mid is 1, 15 is past 10, lo becomes 2, and 15 < 20, so the
                    // segment is 1.
                    do {
                        int mid = lo + hi >> 1;
                        final short midX = this.xs[mid];

                        if (position < midX) {
                            mid -= 1;

                            if (position > this.xs[mid]) {
                                segIndex = mid;
                                break;
                            }

                            hi = mid;
                        } else {
                            if (position <= midX) {
                                segIndex = mid;
                                break;
                            }

                            lo = mid + 1;

                            if (position < this.xs[lo]) {
                                segIndex = mid;
                                break;
                            }
                        }
                    } while (lo <= hi);
                }

                // changed tells the code below to rebuild the cubic for the new segment.
                if (this.segIndex[index] != segIndex) {
                    this.segIndex[index] = segIndex;
                    changed = 1;
                }
            }

            final int segment = this.segIndex[index];
            final int slopeBase = this.flags[index];

            if (end - start <= 0) {
                return 0.0F;
            }

            final int base = segment * 5;
            final float startSlope = this.coeffs[base + 3];
            final float endSlope = this.coeffs[base + 4];
            final int curve = index * 5;
            boolean constant = true;
            boolean stepped = false;

            if (startSlope == Float.MAX_VALUE && endSlope == Float.MAX_VALUE) {
                constant = false;
                stepped = true;
            }
            else if ((startSlope != 0.0F || endSlope != 0.0F) && segment + 1 < end) {
                // The cubic for the segment is rebuilt only after the segment changed.
                if (changed != 0) {
                    // Bezier control points: p1 sits a third of the outgoing tangent past p0, and
                    // p2 a third of the next key's incoming tangent before p3.
                    final float p0x = (float)this.xs[segment];
                    final float p0y = this.coeffs[base];
                    final float p1x = startSlope * 0.33333334F + p0x;
                    float p1y = endSlope * 0.33333334F + p0y;
                    final float p3x = (float)this.xs[segment + 1];
                    final int next = (segment + 1) * 5;
                    final float p3y = this.coeffs[next];
                    final float p2x = p3x - this.coeffs[base + 6] * 0.33333334F;
                    float p2y = p3y - this.coeffs[next + 2] * 0.33333334F;

                    // Parametric form: the x control points are normalized over the segment so
                    // that x(t) runs from 0 to 1.
                    if (slopeBase != -1) {
                        final float spanX = p3x - p0x;

                        if (spanX != 0.0F) {
                            final float t1 = (p1x - p0x) / spanX;
                            final float t2 = (p2x - p0x) / spanX;
                            // Control points at exactly 1/3 and 2/3 make x(t) = t, which lets
                            // evaluate skip solving for t.
                            this.slopes[slopeBase + 5] = t1 == 0.33333334F && t2 == 0.6666667F ? 1.0F : 0.0F;
                            // The inner points are clamped at the near ends here; the block below
                            // handles points past the far ends.
                            float c1 = t1 < 0.0F ? 0.0F : t1;
                            float c2 = t2 > 1.0F ? 1.0F : t2;

                            // Keeps the x control points such that x stays monotonic over the segment.
                            if (c1 > 1.0F || c2 < 0.0F) {
                                float d2 = 1.0F - c2;

                                if (d2 < 0.0F) {
                                    d2 = 0.0F;
                                }

                                if (c1 > 1.0F || d2 > 1.0F) {
                                    final float shifted = c1 - 2.0F;
                                    // test is c1² + c1·d2 + d2² − 2·c1 − 2·d2 + 1 with d2 = 1 −
                                    // c2. When it is not negative, d2 is moved into the interval
                                    // between the two roots of that quadratic in d2, which are
                                    // (−(c1 − 2) ± root) / 2. When c1 is at or past 4/3, both
                                    // points are instead set just below 4/3 and 1/3.
                                    final float test = (shifted + d2) * c1 + (d2 - 2.0F) * d2 + 1.0F;

                                    if (CurveFont.EPSILON + test > 0.0F) {
                                        if (CurveFont.EPSILON + c1 < 1.3333334F) {
                                            final float offset = c1 - 1.0F;
                                            final float root = (float) Math.sqrt(FixedMath.Stepper.discriminant(offset, 4.0F, offset, shifted * shifted));
                                            final float upper = (-shifted + root) * 0.5F;

                                            if (CurveFont.EPSILON + d2 > upper) {
                                                d2 = upper - CurveFont.EPSILON;
                                            } else {
                                                final float lower = (-shifted - root) * 0.5F + CurveFont.EPSILON;

                                                if (d2 < lower) {
                                                    d2 = lower;
                                                }
                                            }
                                        } else {
                                            c1 = 1.3333334F - CurveFont.EPSILON;
                                            d2 = 0.33333334F - CurveFont.EPSILON;
                                        }
                                    }
                                }

                                c2 = 1.0F - d2;
                            }

                            // Moving an x control point along its tangent scales its y offset by
                            // the same ratio, so the tangent direction is kept. With t1 = 1.5
                            // clamped to 1, p1's rise is scaled by 2/3.
                            if (c1 != t1 && t1 != 0.0F) {
                                p1y = (p1y - p0y) * c1 / t1 + p0y;
                            }

                            if (c2 != t2 && t2 != 1.0F) {
                                p2y = p3y - (1.0F - c2) * (p3y - p2y) / (1.0F - t2);
                            }

                            this.bezier[curve + 4] = p0x;
                            this.slopes[slopeBase + 4] = p3x;
                            // Power-basis coefficients of the Bezier with x points 0, c1, c2, 1: t
                            // gets 3·c1, t² gets 3·(c2 − 2·c1), and t³ gets 1 − 3·c2 + 3·c1.
                            final float ax = c1 - 0.0F;
                            final float bx = c2 - c1;
                            final float cx = bx - ax;
                            this.bezier[curve + 3] = 1.0F - c2 - bx - cx;
                            this.bezier[curve + 2] = cx + cx + cx;
                            this.bezier[curve + 1] = ax + ax + ax;
                            this.bezier[curve] = 0.0F;
                            // The same expansion is applied to y over p0y, p1y, p2y and p3y, and
                            // the result is stored in slopes.
                            final float ay = p1y - p0y;
                            final float by = p2y - p1y;
                            final float cy = by - ay;
                            this.slopes[slopeBase + 3] = p3y - p2y - by - cy;
                            this.slopes[slopeBase + 2] = cy + cy + cy;
                            this.slopes[slopeBase + 1] = ay + ay + ay;
                            this.slopes[slopeBase] = p0y;
                        }
                    } else {
                        // Non-parametric form: a cubic Hermite in tx = x − p0x, with the end
                        // slopes taken from the control points (zero when their x offset is zero).
                        // For p0 = (0, 0), p3 = (10, 10) and both slopes 1, the cubic and square
                        // terms are 0, so y = tx.
                        this.bezier[curve + 4] = p0x;
                        final float deltaX = p3x - p0x;
                        final float deltaY = p3y - p0y;
                        final float deltaInX = p1x - p0x;
                        final float tanIn = deltaInX != 0.0F ? (p1y - p0y) / deltaInX : 0.0F;
                        final float deltaOutX = p3x - p2x;
                        final float scale = 1.0F / (deltaX * deltaX);
                        final float inTerm = deltaX * tanIn;
                        final float outTerm = (deltaOutX != 0.0F ? (p3y - p2y) / deltaOutX : 0.0F) * deltaX;

                        this.bezier[curve] = (inTerm + outTerm - deltaY - deltaY) * scale / deltaX;
                        this.bezier[curve + 1] = (deltaY + deltaY + deltaY - inTerm - inTerm - outTerm) * scale;
                        this.bezier[curve + 2] = tanIn;
                        this.bezier[curve + 3] = p0y;
                    }
                }

                constant = false;
            }

            // Reached when the outgoing tangent is zero or the segment starts at the last key; the
            // key's value holds.
            if (constant) {
                return this.coeffs[base];
            }

            // A stepped segment keeps its own value only exactly at its key and takes the next
            // key's value everywhere after it.
            if (stepped) {
                if (this.xs[segment] != xValue && segment + 1 < end) {
                    return this.coeffs[(segment + 1) * 5];
                }

                return this.coeffs[base];
            }

            // t starts as the linear fraction of x across the segment, with the exact ends set
            // directly to 0 and 1.
            if (slopeBase != -1) {
                final float startX = this.bezier[curve + 4];
                float t = 1.0F;

                if (startX == xValue) {
                    t = 0.0F;
                } else {
                    final float endX = this.slopes[slopeBase + 4];

                    if (endX != xValue) {
                        t = (xValue - startX) / (endX - startX);
                    }
                }

                // Solve the x polynomial for t unless x is linear in t.
                if (this.slopes[slopeBase + 5] == 0.0F) {
                    CurveFont.tmpPoints[3] = this.bezier[curve + 3];
                    CurveFont.tmpPoints[2] = this.bezier[curve + 2];
                    CurveFont.tmpPoints[1] = this.bezier[curve + 1];
                    CurveFont.tmpPoints[0] = this.bezier[curve] - t;
                    Arrays.fill(CurveFont.tmpCoeffs, 0.0F);

                    // tmpPoints holds x(t) minus the target, constant term first. Only a single
                    // root is accepted; any other count falls back to t = 0.
                    final int rootCount = RootSolver.isolateRoots(CurveFont.tmpPoints, 3, true, true, CurveFont.tmpCoeffs);

                    t = rootCount == 1 ? CurveFont.tmpCoeffs[0] : 0.0F;
                }

                // Horner evaluation of the y cubic at t.
                return t * (t * (t * this.slopes[slopeBase + 3] + this.slopes[slopeBase + 2]) + this.slopes[slopeBase + 1]) + this.slopes[slopeBase];
            }

            // Hermite form, evaluated by Horner in x measured from the segment start.
            final float tx = xValue - this.bezier[curve + 4];

            return tx * (tx * (tx * this.bezier[curve] + this.bezier[curve + 1]) + this.bezier[curve + 2]) + this.bezier[curve + 3];
        }
    }
}
