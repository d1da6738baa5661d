package app.util;

/**
 * Describes an object which has a name.
 */
public interface NamedItem extends Comparable {

    /**
     * Nothing here ties compareTo to the name; implementations define both.
     */
    String getName();

}
