/*
 * Runs one SeedTask, built from a PacketBuffer and a DataType, on a private single-thread executor
 * and exposes its result. Callers poll isComplete or isDone, then take the result with getRandom
 * or getBuffer, which block until the task ends.
 */
package app.render;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class RandomLoader {

    public ExecutorService executor;
    public Future pending;

    public RandomLoader(PacketBuffer buffer, DataType dataType) {

        this.executor = Executors.newSingleThreadExecutor();

        this.pending = this.executor.submit(
                new SeedTask(buffer, dataType));
    }

    public void shutdownExecutor() {

        executor.shutdown();

        executor = null;
    }

    public boolean isComplete() {

        return pending.isDone();
    }

    /**
     * On any failure, interruption or non-SecureRandom result, this returns a new SecureRandom
     * advanced once by nextInt.
     */
    public SecureRandom getRandom() {

        try {

            return (SecureRandom) pending.get();

        } catch (Exception e) {

            SecureRandom random =
                    new SecureRandom();

            random.nextInt();

            return random;
        }
    }

    public boolean isDone() {

        return pending.isDone();
    }

    /**
     * After this call executor is null, so a second call throws NullPointerException.
     */
    public void stop() {

        executor.shutdown();

        executor = null;
    }

    /**
     * Returns null when the task fails or its result is not a PacketBuffer.
     */
    public PacketBuffer getBuffer() {

        try {

            return (PacketBuffer) pending.get();

        } catch (Exception e) {

            return null;
        }
    }

    public RandomLoader() {
    }
}
