/*
 * A task node that reports not done for its first delay polls, counting each poll, and done after
 * that.
 */
package app.render;

public final class DelayFadeTask extends TaskNode {
	public final int delay;
	public long elapsed;

	public DelayFadeTask(TaskNode parent, int delay) {
		super(parent);
		name = "DelayFadeTask";
		this.delay = delay;
	}

	@Override
	public final boolean isDone() {
		// With a delay of zero or less, the first call already returns true.
		if(elapsed < delay) {
			elapsed += 1L;
			return false;
		}
		return true;
	}
}
