// Replacement for the renamed androidx collection ArrayMap: the array map, as DataHolder's maps.
package collection;

/**
 * A small map that keeps its entries in insertion order and gives them by index.
 */
public class ArrayKeyedMap extends KeyedMap {
}
