/*
 * Reverses the natural comparison: priority 5 against 2 gives Integer.compare(2, 5) = -1, so a
 * min-first queue polls the 5 first.
 */
package app.render;

/**
 * A patch note waiting in the player's event queue. The queue orders entries by priority, the
 * highest first.
 */
public final class QueueEntry implements Comparable<QueueEntry> {
	public int priority;
	public AudioDecoder note;

	@Override
	public int compareTo(QueueEntry other) {
		return Integer.compare(other.priority, this.priority);
	}
}
