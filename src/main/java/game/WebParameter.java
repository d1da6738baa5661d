/*
 * Holds one named parameter for a web widget's page, with accessors that cast the value to its
 * kind.
 */
package game;

/**
 * A named value passed to a web widget's page, either an integer or a string.
 */
public class WebParameter {

    public final String name;
    /** An Integer or a String. */
    public final Object value;

    public WebParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /** 0 for an integer value, 1 for a string. */
    public int valueType() {
        // Anything that is not an Integer, including null, counts as a string.
        return value instanceof Integer ? 0 : 1;
    }

    public int intValue() {
        // Throws on a string value, so callers check valueType first.
        return (Integer) value;
    }

    public String stringValue() {
        return (String) value;
    }

}
