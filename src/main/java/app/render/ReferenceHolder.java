/*
 * Wraps a value held either directly (mode 0) or through a SoftReference (any other mode),
 * together with a fixed size; getValue unwraps the value according to the mode.
 */
package app.render;

import java.lang.ref.SoftReference;

public final class ReferenceHolder extends LinkedNode2 {

	public int mode;

	public final int size;
	public Object value;

	public ReferenceHolder(int size, Object value) {
			this(size, (byte) 0);
		this.mode = 0;
		this.value = value;
	}

	public ReferenceHolder(int size) {
			this(size, (byte) 0);
			this.mode  = 1;
	}

	public ReferenceHolder(int size, byte unused) {
		this.size = size;
	}

	public boolean isSoft() {
		switch(this.mode) {
			case 0: {
				return false;
			}
			default: {
				return true;
			}
		}
	}

	public Object getValue() {
		switch(this.mode) {
			case 0: {
				return this.value;
			}
			default: {
				// Casts value to SoftReference, so value must hold one whenever mode is not 0.
				return ((SoftReference)this.value).get();
			}
		}
	}
}
