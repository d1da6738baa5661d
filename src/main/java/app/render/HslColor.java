/*
 * Keeps a floor colour both as packed RGB and as separate HSL parts, so blends can weight and
 * average hue, saturation and lightness.
 */
package app.render;

/**
 * A floor colour: its RGB value and the hue, saturation, lightness and chroma taken from it.
 */
public final class HslColor extends LinkedNode2 {
    public int rgb;
    /** Chroma times hue, for blending hues weighted by chroma. */
    public int hueMultiplier;
    public int saturation;
    public int lightness;
    public int chroma;
}
