package app.render;

/**
 * A patch note waiting in the player's event queue. The queue orders entries by priority.
 */
public final class QueueEntry {
	public int priority;
	public AudioDecoder note;
}
