/*
 * An OptionalText built from a text string that also carries an int value.
 */
package app.render;

public final class NamedValue extends OptionalText {
	public int value;

	public NamedValue(String text) {
		super(text);
	}
}
