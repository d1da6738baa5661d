/*
 * Holds one launch parameter as an immutable key and value pair.
 */
package common;

/**
 * One launch parameter: its key and its value.
 */
public final class ValueType {
    public final String key;
    public final String value;

    public ValueType(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
