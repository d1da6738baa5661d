/*
 * Orders entries by display name, taken from the definition's text with each non-breaking space
 * turned into a plain space. A missing definition or text gives a null name.
 */
package app.render;

public final class NamedEntry implements app.util.NamedItem {

	public byte kind;
	public int index;
	public NameKey definition;

	@Override
	public final int compareTo(Object other) {
		return getName().compareTo(((app.util.NamedItem)other).getName());
	}

	@Override
	public final String getName() {
		if(definition == null) {
			return null;
		}
		String text = definition.text;
		if(text == null) {
			return null;
		}
		return text.replace('\u00A0', ' ');
	}
}
