/*
 * Holds one static helper that cleans up name text.
 */
package app.util;

/**
 * Name text helpers.
 */
public final class NameUtil {

	/**
	 * Returns the name with its ends trimmed and each run of spaces, underscores and non-breaking
	 * spaces made one space; null for null.
	 */
	public static String normalize(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(name.length());
		boolean gap = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == ' ' || c == '_' || c == '\u00a0') {
				// A gap only counts once some text has been written, so leading separators vanish,
				// and trailing ones are dropped because no later character writes the space;
				// "__Bob  the_" gives "Bob the".
				gap = out.length() > 0;
			} else {
				if (gap) {
					out.append(' ');
					gap = false;
				}
				out.append(c);
			}
		}
		return out.toString();
	}
}
