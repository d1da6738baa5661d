package app.util;

/**
 * Marks scene nodes that are unlit model data, which the region loader lights after merging normals.
 */
public interface Drawable2 {
}
