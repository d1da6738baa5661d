/*
 * Creates a FriendList in its duration-histogram form and gives it histograms for metric slots 1
 * and 3. Only slot 1 is selected in the capacity bitmask. The same frame is then fed twice through
 * the SampleListener held in secondaryQueue, and the test checks that only the tracked slot
 * received counts.
 */
package crypto;

import static org.junit.Assert.assertEquals;

import android.util.SparseIntArray;
import android.view.FrameMetrics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.FrameMetricsBuilder;
import stats.SampleListener;

/** The duration form counts each frame's durations, to the nearest millisecond, in the histograms it tracks. */
@RunWith(RobolectricTestRunner.class)
public class FrameHistogramTest {

    @Test
    public void onlyTrackedMetricsAreCounted() throws Exception {
        FriendList list = new FriendList(0, 3);
        SparseIntArray[] histograms = (SparseIntArray[]) list.store;
        histograms[1] = new SparseIntArray();
        histograms[3] = new SparseIntArray();
        // Bit 1 tracks input handling; drawing (bit 3) is not tracked.
        list.capacity = 1 << 1;
        FrameMetrics frame = new FrameMetricsBuilder()
            .setMetric(FrameMetrics.INPUT_HANDLING_DURATION, 1_500_000L)
            .setMetric(FrameMetrics.DRAW_DURATION, 3_000_000L)
            .build();
        SampleListener listener = (SampleListener) list.secondaryQueue;
        listener.onFrameMetricsAvailable(null, frame, 0);
        listener.onFrameMetricsAvailable(null, frame, 0);
        // 1,500,000 ns rounds to 2 ms, and two deliveries put a count of 2 in bucket 2.
        assertEquals(2, histograms[1].get(2));
        // Size 0 means no bucket was created at all for the untracked draw duration.
        assertEquals(0, histograms[3].size());
    }
}
