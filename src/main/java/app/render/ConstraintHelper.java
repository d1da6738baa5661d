/*
 * Decodes a partitioned vector stream and also measures layout children through their Views, with
 * both jobs sharing one set of fields. The bit-stream constructor reads bounds, a partition size,
 * a class count, a classification book index and an eight-pass book table. decodeVector then uses
 * these to add codebook vectors into an output array, pass by pass. measureChild sizes a
 * ConstraintLayout widget through its companion View, keeps wrap results per widget in
 * wrapMeasures, and takes its parent specs and padding from the same numeric fields. measure and
 * layoutSpec do a simpler exact-or-unspecified measurement, and the second constructor only keeps
 * a ConstraintLayout in valueTable.
 */
package app.render;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.VirtualLayout;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.WeakHashMap;

import codec.Codebook;
import app.render.BitReader;

public final class ConstraintHelper {
    
    /**
     * Read as 16 bits. decodeVector spreads each codebook vector across the partition when it is
     * 0, and writes vectors back to back otherwise. measureChild adds it to maximum as vertical
     * padding.
     */
    public int minimum;
    /**
     * Offset of the first partition in decodeVector's output, read as 24 bits. It is also part of
     * measureChild's vertical padding.
     */
    public int maximum;
    /**
     * End offset of the decoded range, read as 24 bits: decodeVector covers (entryCount - maximum)
     * / quantWidth partitions. measureChild uses it as horizontal padding.
     */
    public int entryCount;
    /**
     * Size of each partition, read as 24 bits plus 1. After the bit-stream constructor it is at
     * least 1, so the divisions in decodeVector do not see 0.
     */
    public int quantWidth;
    /**
     * Number of classes, 1 to 64 after the bit-stream constructor (6 bits plus 1). It is the base
     * for splitting classification words in decodeVector and the parent spec for widths in
     * measureChild.
     */
    public int partitionCount;
    /**
     * Index into the codebook array of the book that yields classification words. It is also the
     * parent spec for heights in measureChild.
     */
    public int lookupType;
    
    /**
     * Either an int[partitionCount * 8] of book indices or -1 from the bit-stream constructor, or
     * the ConstraintLayout from the other constructor. Entry class * 8 + pass names the book used
     * for that class in that pass.
     */
    public final Object valueTable;

    /** Last wrap measures per widget: width, height, then the two cross sizes. */
    public final WeakHashMap<ConstraintWidget, int[]> wrapMeasures = new WeakHashMap<>();
    
    /**
     * Fields are read in a fixed order, then one pass mask per class, then a book index for each
     * set mask bit. Each value starts where the previous one ended, so this order must match the
     * stream exactly.
     */
    public ConstraintHelper(BitReader reader) {
        
        this.minimum = reader.readBits(16);
        this.maximum = reader.readBits(24);
        this.entryCount = reader.readBits(24);
        
        this.quantWidth = reader.readBits(24) + 1;
        this.partitionCount = reader.readBits(6) + 1;
        
        this.lookupType = reader.readBits(8);
        
        int[] masks = new int[this.partitionCount];
        int value;
        
        // Each mask has a 3-bit low part and, when the following flag bit is 1, a 5-bit high part,
        // giving up to 8 bits with one per pass. For example, low 3 with high 1 gives 3 | 8 = 11,
        // which enables passes 0, 1 and 3.
        for (int i = 0; i < this.partitionCount; i++) {
            value = reader.readBits(3);
            boolean extended = reader.readBit() != 0;
            if (extended) {
                int hi = reader.readBits(5);
                value |= hi << 3;
            }
            masks[i] = value;
        }
        
        this.valueTable = new int[this.partitionCount * 8];
        
        // Slot i belongs to class i >> 3 and pass i & 7. It gets an 8-bit book index only when
        // that pass bit is set in the class mask; otherwise it stays -1, which decodeVector skips.
        for (int i = 0; i < this.partitionCount * 8; i++) {
            value = -1;
            boolean mask = (masks[i >> 3] & 1 << (i & 7)) != 0;
            if (mask) {
                value = reader.readBits(8);
            }
            
            ((int[]) this.valueTable)[i] = value;
        }
        
    }
    
    /**
     * Fills measure with the size and baseline of child, taken from its companion View. The
     * behaviours and dimensions in measure become MeasureSpecs and the view is measured. The
     * result is then clamped and fitted to the dimension ratio, and the view is measured again if
     * that changed a size. A null child leaves measure untouched.
     */
    public void measureChild(ConstraintWidget child, BasicMeasure.Measure measure) {
        
        if (child == null) {
            return;
        }
        
        ConstraintAnchor wComp = child.mRight;
        ConstraintAnchor hComp = child.mLeft;
        // One int[4] per widget, created on first use. It is held in a WeakHashMap, so the entry
        // goes once the widget is no longer strongly reachable.
        int[] cacheData = wrapMeasures.computeIfAbsent(child, w -> new int[4]);
        
        // When the child is gone (8) the sizes are zeroed without measuring, and the baseline and solver flags
        // keep their old values.
        if (child.getVisibility() == 8) {
            measure.measuredWidth = 0;
            measure.measuredHeight = 0;
            measure.measuredBaseline = 0;
            return;
        } else {
            
            // The ordinals follow ConstraintWidget.DimensionBehaviour: 0 FIXED, 1 WRAP_CONTENT, 2
            // MATCH_CONSTRAINT, 3 MATCH_PARENT. Adding 1 gives the values 1 to 4 that the checks
            // below compare against.
            int dimensionsKnown = measure.horizontalBehavior.ordinal() + 1;
            int matchPadding = measure.verticalBehavior.ordinal() + 1;
            int baseline = measure.horizontalDimension;
            int hRatio = measure.verticalDimension;

            // Width specs take partitionCount as the parent spec and entryCount as padding. Height
            // specs take lookupType and maximum + minimum.
            int verticalPadding = this.maximum + this.minimum;
            int horizontalPadding = this.entryCount;

            // The companion must be a View; any other non-null companion makes this cast throw
            // ClassCastException.
            View view  = (View) child.getCompanionWidget();
            
            int widthSpec = 0;
            int heightSpec = 0;
            
            boolean cacheWidth = false;
            boolean cacheHeight = false;
            
            // Case 0 is an exact size from measure.horizontalDimension. Case 1 is WRAP_CONTENT (-2). Case 3 is
            // MATCH_PARENT (-1) with the wComp and hComp margins added.
            switch(dimensionsKnown - 1) {
                case 0:
                    widthSpec = View.MeasureSpec.makeMeasureSpec(baseline, View.MeasureSpec.EXACTLY);
                    cacheData[2] = baseline;
                    break;
                case 1:
                    widthSpec = ViewGroup.getChildMeasureSpec(this.partitionCount, horizontalPadding, -2);
                    cacheData[2] = -2;
                    cacheWidth = true;
                    break;
                // MATCH_CONSTRAINT first asks for wrap content and marks the width for caching,
                // with slot 2 reset to 0.
                case 2:
                    widthSpec = ViewGroup.getChildMeasureSpec(this.partitionCount, horizontalPadding, -2);
                    boolean horizontalSpread = child.mMatchConstraintDefaultWidth == 1;
                    cacheData[2] = 0;
                    cacheWidth = true;
                    
                    // When given dimensions are tried, this becomes exactly the widget width. It stays wrap only
                    // when the match default is wrap (1) and the cache is not stale.
                    if (measure.measureStrategy != BasicMeasure.Measure.SELF_DIMENSIONS) {
                        // The vertical switch has not run yet, so slot 3 still holds the value
                        // left by the previous call. Slot 0 is compared with the widget's current
                        // width.
                        boolean stale = horizontalSpread && cacheData[3] != 0 && cacheData[0] != child.getWidth();
                        
                        if (!horizontalSpread || stale) {
                            widthSpec = View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY);
                            cacheWidth = false;
                        }
                    }
                    break;
                case 3:
                    // The margins of mLeft (hComp) and mRight (wComp) are added to the padding,
                    // each only when that anchor is non-null.
                    widthSpec = ViewGroup.getChildMeasureSpec(this.partitionCount, horizontalPadding + (wComp != null ? (hComp != null ? hComp.mMargin : 0) + wComp.mMargin : (hComp != null ? hComp.mMargin : 0)), -1);
                    cacheData[2] = -1;
            }
            
            switch(matchPadding - 1) {
                case 0:
                    heightSpec = View.MeasureSpec.makeMeasureSpec(hRatio, View.MeasureSpec.EXACTLY);
                    cacheData[3] = hRatio;
                    break;
                case 1:
                    // The vertical axis repeats the horizontal cases with lookupType, maximum +
                    // minimum and the widget's height.
                    heightSpec = ViewGroup.getChildMeasureSpec(this.lookupType, verticalPadding, -2);
                    cacheData[3] = -2;
                    cacheHeight = true;
                    break;
                case 2:
                    heightSpec = ViewGroup.getChildMeasureSpec(this.lookupType, verticalPadding, -2);
                    boolean verticalSpread = child.mMatchConstraintDefaultHeight == 1;
                    cacheData[3] = 0;
                    cacheHeight = true;
                    
                    if (measure.measureStrategy != BasicMeasure.Measure.SELF_DIMENSIONS) {
                        // Slot 2 was already set by the horizontal switch of this same call.
                        boolean stale = verticalSpread && cacheData[2] != 0 && cacheData[1] != child.getHeight();
                        
                        if (!verticalSpread || stale) {
                            heightSpec = View.MeasureSpec.makeMeasureSpec(child.getHeight(), View.MeasureSpec.EXACTLY);
                            cacheHeight = false;
                        }
                    }
                    break;
                case 3:
                    // The top margin is added when hComp is non-null, and the bottom margin when
                    // wComp is non-null.
                    heightSpec = ViewGroup.getChildMeasureSpec(this.lookupType, verticalPadding + (wComp != null ? (hComp != null ? child.mTop.mMargin : 0) + child.mBottom.mMargin : (hComp != null ? child.mTop.mMargin : 0)), -1);
                    cacheData[3] = -1;
            }
            
            // Match means MATCH_CONSTRAINT (value 3). Known means FIXED (1) or MATCH_PARENT (4),
            // the only axes a ratio can be taken from.
            boolean horizontalMatch = dimensionsKnown == 3;
            boolean verticalMatch = matchPadding == 3;
            
            boolean horizontalKnown;
            if (dimensionsKnown != 4 && dimensionsKnown != 1) {
                horizontalKnown = false;
            } else {
                horizontalKnown = true;
            }
            
            boolean verticalKnown;
            if (matchPadding != 4 && matchPadding != 1) {
                verticalKnown = false;
            } else {
                verticalKnown = true;
            }
            
            // A ratio applies only on a MATCH_CONSTRAINT axis, and only when mDimensionRatio is
            // positive.
            boolean horizontalRatio = horizontalMatch && child.mDimensionRatio > 0.0F;
            boolean verticalRatio = verticalMatch && child.mDimensionRatio > 0.0F;
            
            s.d_2 layoutParams = (s.d_2) view.getLayoutParams();
            
            int resultWidth;
            int resultHeight;
            int resultBaseline;
            
            // Measuring is skipped, and all results are 0, only when the strategy is SELF_DIMENSIONS and both
            // axes are match constraint with both match defaults 0.
            if (measure.measureStrategy != BasicMeasure.Measure.SELF_DIMENSIONS || !horizontalMatch || child.mMatchConstraintDefaultWidth != 0 || !verticalMatch || child.mMatchConstraintDefaultHeight != 0) {
                
                // A VirtualLayout whose view is an s.p_2 is measured through that view's h method
                // with the same specs. Every other view uses View.measure.
                if (view instanceof s.p_2 && child instanceof VirtualLayout) {
                    
                    VirtualLayout group = (VirtualLayout) child;
                    
                    ((s.p_2) view).h(group, widthSpec, heightSpec);
                } else {
                    view.measure(widthSpec, heightSpec);
                }
                
                int measuredWidth = view.getMeasuredWidth();
                int measuredHeight = view.getMeasuredHeight();
                resultBaseline = view.getBaseline();
                
                // After measuring, slots 0 and 2 hold the measured width and height when the width
                // was a wrap candidate. Slots 1 and 3 hold the height and width when the height
                // was. Otherwise that pair is zeroed.
                if (cacheWidth) {
                    cacheData[0] = measuredWidth;
                    cacheData[2] = measuredHeight;
                } else {
                    cacheData[0] = 0;
                    cacheData[2] = 0;
                }
                
                if (cacheHeight) {
                    cacheData[1] = measuredHeight;
                    cacheData[3] = measuredWidth;
                } else {
                    cacheData[1] = 0;
                    cacheData[3] = 0;
                }
                
                // A positive match constraint minimum and maximum clamp the size. The maximum is
                // applied last, so min 100, max 80 and measured 50 gives 80.
                if (child.mMatchConstraintMinWidth > 0) {
                    resultWidth = Math.max(child.mMatchConstraintMinWidth, measuredWidth);
                } else {
                    resultWidth = measuredWidth;
                }
                
                if (child.mMatchConstraintMaxWidth > 0) {
                    resultWidth = Math.min(child.mMatchConstraintMaxWidth, resultWidth);
                }
                
                if (child.mMatchConstraintMinHeight > 0) {
                    resultHeight = Math.max(child.mMatchConstraintMinHeight, measuredHeight);
                } else {
                    resultHeight = measuredHeight;
                }
                
                if (child.mMatchConstraintMaxHeight > 0) {
                    resultHeight = Math.min(child.mMatchConstraintMaxHeight, resultHeight);
                }
                
                // Only one axis follows the ratio, with width first. For example, a ratio of 1.5 and
                // height 200 give width 300.
                if (horizontalRatio && verticalKnown) {
                    resultWidth = (int) (resultHeight * child.mDimensionRatio + 0.5F);
                } else if (verticalRatio && horizontalKnown) {
                    resultHeight = (int) (resultWidth / child.mDimensionRatio + 0.5F);
                }
                
                // If clamping or the ratio changed a size, the view is measured again. A changed
                // axis gets an exact spec of the new size, and an unchanged axis keeps its first
                // spec. For example, a measured width of 50 with minimum 100 is remeasured at
                // exactly 100, and the view's new answers replace the computed sizes and baseline.
                if (measuredWidth != resultWidth || measuredHeight != resultHeight) {
                    int newWidthSpec;
                    int newHeightSpec;
                    
                    if (measuredWidth != resultWidth) {
                        newWidthSpec = View.MeasureSpec.makeMeasureSpec(resultWidth, View.MeasureSpec.EXACTLY);
                    } else {
                        newWidthSpec = widthSpec;
                    }
                    
                    if (measuredHeight != resultHeight) {
                        newHeightSpec = View.MeasureSpec.makeMeasureSpec(resultHeight, View.MeasureSpec.EXACTLY);
                    } else {
                        newHeightSpec = heightSpec;
                    }
                    
                    view.measure(newWidthSpec, newHeightSpec);
                    resultWidth = view.getMeasuredWidth();
                    resultHeight = view.getMeasuredHeight();
                    resultBaseline = view.getBaseline();
                }
            } else {
                resultWidth = 0;
                resultHeight = 0;
                resultBaseline = 0;
            }
            
            // View.getBaseline returns -1 when the view has no baseline.
            boolean hasBaseline = false;
            
            if (resultBaseline != -1) {
                hasBaseline = true;
            }
            
            // The change flag compares against the requested sizes, and also trips on a
            // baseline that differs from the widget's baseline distance.
            measure.measuredNeedsSolverPass = resultWidth != measure.horizontalDimension || resultHeight != measure.verticalDimension;
            
            // A set X flag in the layout params reports a baseline even when the view returned -1;
            // that -1 is still stored in measuredBaseline.
            if (layoutParams.X) {
                hasBaseline = true;
            }
            
            if (hasBaseline && resultBaseline != -1 && child.getBaselineDistance() != resultBaseline) {
                measure.measuredNeedsSolverPass = true;
            }
            
            measure.measuredWidth = resultWidth;
            measure.measuredHeight = resultHeight;
            measure.measuredHasBaseline = hasBaseline;
            measure.measuredBaseline = resultBaseline;
            
        }
        
    }
    
    /**
     * Clears the first size entries of values. Unless flag is true, it then decodes the partitions
     * from maximum up to entryCount and adds codebook vectors into values over up to eight passes;
     * with flag true the output is only cleared. samples must hold the classification book at
     * lookupType and every book index found in valueTable.
     */
    public void decodeVector(float[] values, int size, boolean flag, BitReader reader, Codebook[] samples) {
        
        int partitions = this.partitionCount;
        int maximumValue = this.maximum;
        int phase = this.lookupType;
        int quant = this.quantWidth;
        
        for (int i = 0; i < size; i++) {
            values[i] = 0.0F;
        }
        
        if (!flag) {
            
            int dimensions = samples[phase].length;
            // For example, entryCount 100, maximum 20 and quantWidth 16 give 80 / 16 = 5
            // partitions. Any remainder is not decoded.
            int count = (this.entryCount - maximumValue) / quant;
            // Holds the class of each partition. It is filled in pass 0 and reused by passes 1 to
            // 7, which read no classification words.
            int[] range_array = new int[count];
            
            for (int pass = 0; pass < 8; pass ++) {
                
                int i = 0;
                
                while(i < count) {
                    
                    int word;
                    int j;
                    int index;
                    int book;
                    if (pass == 0) {
                        
                        // One word encodes the classes of up to dimensions partitions as
                        // base-partitionCount digits, with the last digit going to the highest
                        // index. With 3 classes and 2 dimensions, word 7 gives class 1 for
                        // partition i + 1 and 7 / 3 = 2 for partition i. Digits for indices past
                        // count are dropped.
                        word = samples[phase].readIndex(reader);
                        
                        for(j = dimensions - 1; j >= 0; --j) {
                            index = i + j;
                            if (index < count) {
                                range_array[index] = word % partitions;
                            }
                            
                            word /= partitions;
                        }
                    }
                    
                    // Each partition covered by that word is handled in turn. i advances once per
                    // partition, and the loop stops early at the last partition.
                    for(j = 0; j < dimensions; ++j) {
                        
                        index = range_array[i];
                        // A negative entry means the class has no book in this pass, so the
                        // partition is left unchanged but still counted.
                        book = ((int[]) this.valueTable)[index * 8 + pass];
                        
                        if (book >= 0) {
                            
                            // Partition i starts at maximum + i * quantWidth; with maximum 20 and
                            // quantWidth 16, partition 2 starts at 52.
                            int start = maximumValue + i * quant;
                            Codebook partition = samples[book];
                            
                            if (this.minimum == 0) {
                                
                                // In the interleaved layout, each vector's dimension d goes to
                                // stride step. With quantWidth 8 and a 2-dimensional book, step is
                                // 4: vector k = 0 writes start and start + 4, and k = 1 writes
                                // start + 1 and start + 5.
                                int step = quant / partition.length;
                                
                                for(int k = 0; k < step; ++k) {
                                    
                                    float[] samples2d = ((float[][]) partition.samples)[partition.readIndex(reader)];
                                    
                                    for(int d = 0; d < partition.length; ++d) {
                                        values[start + k + d * step] += samples2d[d];
                                    }
                                }
                                
                            } else {
                                
                                // In the sequential layout, vectors are written back to back until
                                // k reaches quantWidth. With a 2-dimensional book and quantWidth
                                // 8, that takes 4 vectors.
                                int k = 0;
                                
                                while(k < quant) {
                                    float[] samples2d = ((float[][]) partition.samples)[partition.readIndex(reader)];
                                    
                                    for(int d = 0; d < partition.length; ++d) {
                                        values[start + k++] += samples2d[d];
                                    }
                                }
                                
                            }
                        }
                        
                        ++i;
                        if (i >= count) {
                            break;
                        }
                    }
                    
                }
                
            }
            
        }
        
    }
    
    /**
     * Measures a widget of the layout dependency graph through its view: modes 1, 3 and 4 ask for
     * exactly the given size, mode 2 lets the view choose. A widget without a view measures as the
     * size asked for (0 when wrapping) and has no baseline.
     */
    public void measure(layout.LayoutChild child, layoutgraph.LayoutMeasure measure) {
        View view = child.companion;
        if (view == null) {
            measure.measuredWidth = measure.horizontalMode == 2 ? 0 : measure.horizontalSize;
            measure.measuredHeight = measure.verticalMode == 2 ? 0 : measure.verticalSize;
            measure.measuredBaseline = 0;
            measure.measuredHasBaseline = false;
            return;
        }
        // layoutSpec gives mode 2 an UNSPECIFIED spec of size 0 and every other mode an EXACTLY
        // spec.
        view.measure(layoutSpec(measure.horizontalMode, measure.horizontalSize), layoutSpec(measure.verticalMode, measure.verticalSize));
        measure.measuredWidth = view.getMeasuredWidth();
        measure.measuredHeight = view.getMeasuredHeight();
        int baseline = view.getBaseline();
        // The -1 that getBaseline returns for no baseline is kept in measuredBaseline alongside
        // the false flag.
        measure.measuredHasBaseline = baseline != -1;
        measure.measuredBaseline = baseline;
    }

    /**
     * Any mode other than 2, including values outside 1 to 4, yields an EXACTLY spec.
     */
    private static int layoutSpec(int mode, int size) {
        return mode == 2 ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Leaves every numeric field at 0 and stores layout as valueTable. decodeVector reads
     * valueTable as an int array, so it needs the bit-stream constructor. measureChild then builds
     * its specs from a parent spec of 0 and padding of 0 plus margins.
     */
    public ConstraintHelper(ConstraintLayout layout) {
        this.valueTable = layout;
    }
    
}
