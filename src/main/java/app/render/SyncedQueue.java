/*
 * One intrusive list of sound streams, guarded by the queue's own monitor and shared by the audio
 * and game threads.
 */
package app.render;

/**
 * The sound streams that play, in the order they were queued. The audio thread and the game
 * thread both use it, so both hold its lock while they change it.
 */
public final class SyncedQueue {
	public final IntrusiveList streams = new IntrusiveList();

	/** Queues a stream to play after the ones already queued. */
	public final void enqueue(LinkNode stream) {
		// Any other code that touches streams has to lock this same object for the guard to hold.
		synchronized (this) {
			this.streams.addFirst(stream);
		}
	}
}
