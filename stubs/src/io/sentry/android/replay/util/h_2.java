// Replacement for the renamed text-layout view of the crash-reporting SDK's session replay.
package io.sentry.android.replay.util;

/**
 * Read-only view of a laid-out text, line by line, for the replay's text masking.
 */
public interface h_2 {
    /** Offset of the first character of line. */
    int b(int line);

    /** Number of lines. */
    int d();

    /** Colour of the text's dominant foreground span, or null when it has none. */
    Integer f();

    /** Offset just past the last visible character of line. */
    int h(int line);

    /** Top of line, in pixels. */
    int j(int line);

    /** Horizontal position of the character at offset on line. */
    float k(int line, int offset);

    /** Number of characters ellipsized on line. */
    int p(int line);

    /** Bottom of line, in pixels. */
    int q(int line);
}
