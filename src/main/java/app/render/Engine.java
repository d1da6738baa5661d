/*
 * Only nests SceneConfig, a pair of int switches with no logic of their own that CacheIndex reads.
 */
package app.render;

/**
 * Holder of the engine's nested setting types.
 */
public final class Engine {
	/**
	 * Settings that CacheIndex's slot list checks before it stores an entry: an entry with a
	 * non-zero level is kept only while showNonZero is set, one with level 0 only while showZero is.
	 */
	public static final class SceneConfig {
		public int showNonZero;
		public int showZero;
	}
}
