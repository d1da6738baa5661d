/*
 * Registry adding nothing to its base; its entries start as an empty map.
 */
package core;

public final class SimpleRegistry extends AbstractRegistry {
}
