package app.render;

/**
 * The 3D rasterizer's target state; the same type as TextureSource, under the name the
 * renderers use.
 */
public final class StreamState extends TextureSource {
}
