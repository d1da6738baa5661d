/*
 * Counts drawn frames per wall-clock second and keeps the last complete second's count in fps.
 */
package osrs;

/**
 * Counts the frames the client draws; fps holds the count of the last whole second.
 */
public final class FpsCounter {
	/** Frames drawn in the last whole second. */
	public static int fps;
	/** Frames drawn so far in the current second. */
	public static int frames;
	/** Start of the current second, in milliseconds. */
	public static long secondStart;

	/** Counts one drawn frame at time now (milliseconds), rolling fps over once a second has passed. */
	public static void frameDrawn(long now) {
		frames++;
		// secondStart starts at 0, so the first call with a real clock time rolls over at once and
		// sets fps to 1.
		if (now - secondStart >= 1000L) {
			fps = frames;
			frames = 0;
			secondStart = now;
		}
	}
}
