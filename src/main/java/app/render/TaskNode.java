/*
 * Abstract task with a parent link and error state; setError records the message, and subclasses
 * decide isDone.
 */
package app.render;

public abstract class TaskNode {

	public final TaskNode parent;

	public boolean hasError;

	public boolean cancelled;

	public String message;

	public String name;

	public TaskNode(TaskNode parent) {
		this.parent = parent;
	}

	public final void setError(String message) {
		this.hasError = true;
		this.message = message;
	}

	public abstract boolean isDone();

}
