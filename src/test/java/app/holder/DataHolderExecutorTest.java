/*
 * Checks that the error-report executor returns an already cancelled Future instead of throwing
 * when its queue is full, and that the holder reports itself closed only at the end.
 */
package app.holder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * The error-report executor (DataHolder kind 4): its queue limit and its shutdown.
 */
public class DataHolderExecutorTest {

    @Test
    public void fullQueueRejectsWithCancelledFutureAndCloseShutsDown() throws Exception {
        DataHolder holder = new DataHolder(4);
        // 271 waiting tasks fill the queue; the next task is not scheduled.
        for (int i = 0; i < 271; i++) {
            holder.n(() -> { }, 60000L);
        }
        // The 272nd task is refused; the test expects a Future back, not an exception.
        Future rejected = holder.submit(() -> { });
        assertTrue(rejected.isCancelled());
        try {
            rejected.get();
            throw new AssertionError("a rejected task has no result");
        } catch (CancellationException expected) {
            // the task never ran
        }

        assertFalse(holder.isClosed());
        holder.g(100L);
        assertTrue(holder.isClosed());
    }
}
