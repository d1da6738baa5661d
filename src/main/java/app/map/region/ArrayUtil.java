/*
 * Linear search over an array of Indexed elements that returns the first whose getId equals id, or
 * null when none does.
 */
package app.map.region;

import java.util.HashMap;

import app.render.Indexed;

public abstract class ArrayUtil {

	static {
		new HashMap();
	}

	public static Indexed findById(Indexed[] elements, int id) {
		for (int k = 0; k < elements.length; ++k) {
			Indexed element = elements[k];
			if (id == element.getId()) {
				return element;
			}
		}

		return null;
	}
}
