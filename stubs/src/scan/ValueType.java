// Replacement for the renamed builder the class-path scanner collects its resources into.
package scan;

import java.util.LinkedHashSet;

/**
 * Collects values in the order first added; a value added again is kept once.
 */
public final class ValueType {
    public final LinkedHashSet<Object> values = new LinkedHashSet<>();

    public void add(Object value) {
        values.add(value);
    }
}
