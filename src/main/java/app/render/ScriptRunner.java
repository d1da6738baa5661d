/*
 * Wraps the NodeList it is given, not a copy, so scripts added to that list become pending here.
 */
package app.render;

/**
 * Takes widget scripts to run: pending is the queue that the widget event loop drains in order.
 */
public final class ScriptRunner {
	/** Scripts waiting to run, as a NodeList of ParsedScript. */
	public final NodeList pending;

	public ScriptRunner(NodeList pending) {
		this.pending = pending;
	}
}
