/*
 * Wraps a display name with a normalized form used for ordering, equality and hashing, while
 * toString gives back the name as passed in. The normalized form may be null, which marks the key
 * invalid. All invalid keys are equal to each other, hash to 0 and sort after every valid key.
 */
package app.render;

import app.util.NameUtil;

public final class NameKey implements Comparable {
	public final String text;
	public final String normalizedText;

	public NameKey(final String text) {
		this.text = text;
		this.normalizedText = Camera.lookup(NameUtil.normalize(text), TransitionType.TYPE_SOLID);
	}

	public NameKey(final String text, final TransitionType transitionType) {
		this.text = text;
		this.normalizedText = Camera.lookup(NameUtil.normalize(text), transitionType);
	}

	public final boolean isValid() {
		return this.normalizedText != null;
	}

	/**
	 * Null normalized text sorts last, so comparing an invalid key with a valid one gives 1.
	 */
	public final int compareKey(final NameKey nameKey) {
		if (this.normalizedText == null) {
			if (nameKey.normalizedText == null) {
				return 0;
			}
			return 1;
		}
		else {
			if (nameKey.normalizedText == null) {
				return -1;
			}
			return this.normalizedText.compareTo(nameKey.normalizedText);
		}
	}

	@Override
	public final int compareTo(final Object o) {
		return this.compareKey((NameKey) o);
	}

	@Override
	public final boolean equals(final Object o) {
		if (!(o instanceof NameKey)) {
			return false;
		}
		final NameKey nameKey = (NameKey) o;
		if (this.normalizedText == null) {
			return nameKey.normalizedText == null;
		}
		return nameKey.normalizedText != null && this.hashCode() == nameKey.hashCode() && this.normalizedText.equals(nameKey.normalizedText);
	}

	@Override
	public final int hashCode() {
		if (this.normalizedText == null) {
			return 0;
		}
		return this.normalizedText.hashCode();
	}

	@Override
	public final String toString() {
		return this.text;
	}
}
