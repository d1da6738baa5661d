/*
 * Holds the single clipboard object that text widgets share. Clipboard adds a content field to a
 * Wrapper built with -1 and null.
 */
package app.map.region;

import app.profileinstaller.Wrapper;

/**
 * What the client keeps of its host: the clipboard that text widgets copy to and paste from.
 */
public final class ClientHost {

	/** The text widgets' clipboard. */
	public final Clipboard wrapper = new Clipboard();

	/**
	 * A clipboard: target holds the text last copied or cut, content the text waiting to be
	 * pasted (null when there is none).
	 */
	public static final class Clipboard extends Wrapper {
		public Object content;

		public Clipboard() {
			super(-1, (Object) null);
		}
	}
}
