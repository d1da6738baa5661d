package app.map.region;

/**
 * A value of a var type other than int, long and string; EntryList accepts such a type as a var's
 * declared class.
 */
public interface StorableValue {
}
