/*
 * Gives each implementing Iterable a default spliterator over iterator() that reports no size.
 */
package app.util;

import java.util.Spliterator;
import java.util.Spliterators;

public interface UnknownSizeIterable extends Iterable {

    @Override
    default Spliterator spliterator() {
        return Spliterators.spliteratorUnknownSize(iterator(), 17);
    }
}
