// Replacement for the renamed androidx collection LongSparseArray: the framework's sparse array
// with long keys.
package collection;

import android.util.LongSparseArray;

/**
 * Maps long keys to values.
 */
public class LongKeyedArray<E> extends LongSparseArray<E> {
}
