/*
 * Receives the platform's timing report for each frame and adds each enabled metric's value to its
 * histogram in the owning FriendList. The capacity bits are read again on every frame, so changing
 * them takes effect from the next frame.
 */
package stats;

import android.util.SparseIntArray;
import android.view.FrameMetrics;
import android.view.Window;

import crypto.FriendList;

/**
 * Counts the durations of each drawn frame into the nine histograms of a FriendList made in its
 * duration form: its store holds the histograms, and bit i of its capacity turns histogram i on.
 * Histogram i counts metric METRICS[i].
 */
public final class SampleListener implements Window.OnFrameMetricsAvailableListener {
    public static final int[] METRICS = {
        FrameMetrics.TOTAL_DURATION, FrameMetrics.INPUT_HANDLING_DURATION, FrameMetrics.LAYOUT_MEASURE_DURATION,
        FrameMetrics.DRAW_DURATION, FrameMetrics.SYNC_DURATION, FrameMetrics.COMMAND_ISSUE_DURATION,
        FrameMetrics.SWAP_BUFFERS_DURATION, FrameMetrics.UNKNOWN_DELAY_DURATION, FrameMetrics.ANIMATION_DURATION};

    public final FriendList owner;

    public SampleListener(FriendList owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameMetricsAvailable(Window window, FrameMetrics metrics, int dropCount) {
        // The cast holds only for an owner made in its duration form; any other store throws
        // ClassCastException here.
        SparseIntArray[] histograms = (SparseIntArray[]) this.owner.store;
        for (int i = 0; i < METRICS.length; i++) {
            // Example: capacity 5 (bits 0 and 2) records only TOTAL_DURATION and
            // LAYOUT_MEASURE_DURATION and leaves the other histograms unchanged.
            if ((this.owner.capacity & 1 << i) != 0) {
                FriendList.addDuration(histograms[i], metrics.getMetric(METRICS[i]));
            }
        }
    }
}
