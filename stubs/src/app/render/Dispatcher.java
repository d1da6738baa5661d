// Plain stand-in for the client-script interpreter, which is not in the tree: the scripts and their
// opcodes come from the game's data, and the interpreter would outgrow every caller. It runs no script.
package app.render;

/**
 * Takes the script events that widgets, the world map and the title screen raise. The stand-in keeps
 * count of them and the last one, so a run shows which events were raised; it executes nothing.
 */
public final class Dispatcher {

	/** Events taken since start. */
	public static int dispatched;

	/** The last event taken. */
	public static ParsedScript last;

	private Dispatcher() {
	}

	/**
	 * Takes one script event. maxOps and warnOps are the interpreter's op budget and the count at
	 * which it warns; the stand-in has no ops to count.
	 */
	public static void dispatch(ParsedScript event, int maxOps, int warnOps) {
		dispatched++;
		last = event;
	}
}
