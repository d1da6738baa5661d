/*
 * Paces the main loop in 20 ms ticks. syncFrames sleeps until a deadline and returns how many
 * ticks to run, at most 10, which limits catch-up after a stall. When Camera.fastFrames is set and
 * Client.gameState is at least 25, nextDeadline paces frames by Camera.frameNanos and
 * secondDeadline paces ticks independently. In that mode Camera.frameFraction reports how far the
 * current tick has progressed. Otherwise only nextDeadline is used. The three deadline fields
 * carry state between calls.
 */
package app.render;

import osrs.Client;

public final class FrameLimiter {

    public long previousDeadline;

    public long nextDeadline;

    public long secondDeadline;

    /**
     * Sleeps for the given number of milliseconds.
     */
    public static void sleepMillis(long millis) {
        // Zero or negative durations do nothing. Multiples of 10 are split into two sleeps, for
        // example 20 becomes 19 then 1. Interruptions are swallowed, and the rest of that sleep is
        // skipped.
        if (millis > 0L) {
            if (millis % 10L == 0L) {
                try {
                    Thread.sleep(millis - 1L);
                } catch (InterruptedException ex) {
                    ;
                }
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ex) {
                    ;
                }
            } else {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException ex) {
                    ;
                }
            }
        }

    }

    public final int syncFrames() {
        int frames;
        if (Camera.fastFrames && Client.gameState >= 25) {
            frames = 0;
            long now = System.nanoTime();
            Camera.frameReady = true;
            if (Camera.frameNanos > 0L) {
                // Sleeps until the nearer of the frame deadline and the tick deadline.
                long untilNext = nextDeadline - now;
                long untilSecond = secondDeadline - now;
                sleepMillis(Math.min(untilNext, untilSecond) / 1000000L);
                now = System.nanoTime();
                // If it woke before the frame deadline and that deadline is the later one, no
                // frame is due. Otherwise the frame deadline advances, and it snaps to now when it
                // falls behind, so a stall does not cause a burst of frames.
                if (now < nextDeadline && untilNext > untilSecond) {
                    Camera.frameReady = false;
                } else {
                    nextDeadline += Camera.frameNanos;
                    if (nextDeadline < now) {
                        nextDeadline = now;
                    }
                }
            }

            long tickNanos = 20L * 1000000L;

            // Adds ticks while the tick deadline is behind now, and forces one tick when no frame
            // is ready. Example: secondDeadline 0 and now 45 ms give three ticks, leaving
            // previousDeadline at 40 ms, secondDeadline at 60 ms, and frameFraction min(5, 20)/20
            // = 0.25.
            while (frames < 10 && (frames < 1 && !Camera.frameReady || secondDeadline < now)) {
                ++frames;
                previousDeadline = secondDeadline;
                secondDeadline += tickNanos;
            }

            // If 10 ticks still leave the deadline behind, the backlog is dropped by jumping to
            // now.
            if (secondDeadline < now) {
                secondDeadline = now;
            }

            Camera.frameFraction = (double) Math.min(now - previousDeadline, tickNanos) / (double) tickNanos;
        } else {
            // This path always sleeps at least 1 ms, even when already past the deadline.
            long minSleep = 1L * 1000000L;
            long remaining = nextDeadline - System.nanoTime();
            sleepMillis((remaining >= minSleep ? remaining : minSleep) / 1000000L);
            long now = System.nanoTime();

            // Runs at least one tick. Example: a deadline at 0 with now at 50 ms advances it to
            // 20, 40, then 60, and returns 3.
            for (frames = 0; frames < 10 && (frames < 1 || nextDeadline < now); ++frames) {
                nextDeadline += 20L * 1000000L;
            }

            if (nextDeadline < now) {
                nextDeadline = now;
            }

            Camera.frameReady = true;
        }

        return frames;
    }
}
