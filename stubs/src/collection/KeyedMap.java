// Replacement for the renamed androidx collection array map, under the name DataHolder uses; the
// same thing as IndexMap.
package collection;

/**
 * A small map that keeps its entries in insertion order and gives them by index.
 */
public class KeyedMap extends IndexMap {
}
