/*
 * call branches on which constructor was used: a non-null player selects patch decoding; otherwise
 * a SecureRandom is built from buffer. It returns null after decoding and the SecureRandom after
 * seeding.
 */
package app.render;

import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Work done off the game thread, in one of two forms. Made with a MidiPlayer, it decodes the
 * patch notes of the player's event queue, highest priority first, until the queue is empty or
 * the stop flag is raised. Made with a buffer, it makes a SecureRandom, seeds it with the
 * buffer's bytes and draws from it once, so the slow seeding is done before the result is taken.
 */
public final class SeedTask implements Callable {
	public final MidiPlayer player;
	public final AtomicBoolean stopFlag;
	public final PacketBuffer buffer;
	/** The kind of value the seed buffer holds; kept with it. */
	public final DataType dataType;

	public SeedTask(MidiPlayer player, AtomicBoolean stopFlag) {
		this.player = player;
		this.stopFlag = stopFlag;
		this.buffer = null;
		this.dataType = null;
	}

	public SeedTask(PacketBuffer buffer, DataType dataType) {
		this.player = null;
		this.stopFlag = null;
		this.buffer = buffer;
		this.dataType = dataType;
	}

	@Override
	public final Object call() {
		if (this.player != null) {
			while (!this.stopFlag.get()) {
				QueueEntry entry;
				// The event queue is shared with the thread that fills it, so each poll holds its
				// lock, while decoding runs outside the lock.
				synchronized (this.player.eventQueue) {
					entry = (QueueEntry) this.player.eventQueue.poll();
				}
				if (entry == null) {
					break;
				}
				entry.note.decodeAudio();
			}
			return null;
		}
		SecureRandom random = new SecureRandom();
		// A null buffer or null data leaves the generator to seed itself.
		if (this.buffer != null && this.buffer.data != null) {
			random.setSeed(this.buffer.data);
		}
		random.nextInt();
		return random;
	}
}
