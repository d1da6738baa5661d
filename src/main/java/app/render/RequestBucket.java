/*
 * Pairs a ScriptRequest array with a count; the slots from count onward are unused.
 */
package app.render;

/**
 * The script requests of one archive, as DefinitionRegistry.cacheMap holds them: the first count
 * slots of items are in use.
 */
public final class RequestBucket {
	public int count;
	public ScriptRequest[] items;
}
