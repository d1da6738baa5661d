package app.util;

/**
 * Marks a definition decoded from a config group and cached by id.
 */
public interface Definable {
}
