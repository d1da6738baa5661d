package app.util;

/**
 * Marks plain records that scene lists keep in an order of their own.
 */
public interface Sortable {
}
