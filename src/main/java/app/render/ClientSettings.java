/*
 * Holds the saved client settings as plain public fields with no behaviour of their own; other
 * code reads and writes them directly. Only params and flameSeed get a value here; every other
 * field starts at the Java default.
 */
package app.render;

import java.util.LinkedHashMap;

/**
 * The client's saved settings: window, login, sound and world choices, and extra int params.
 */
public final class ClientSettings {

    /**
     * resizable, fullscreen and screenMode are stored as given; nothing in this class keeps them
     * consistent with one another.
     */
    public boolean resizable;
    public boolean fullscreen;
    public int screenMode;
    /** Extra settings by key, kept in insertion order. */
    public LinkedHashMap<Integer, Integer> params = new LinkedHashMap<>();
    /** The saved username; null when none is kept. */
    public String username;
    /** Set when the title screen hides the typed username behind stars. */
    public boolean remember;
    /** Display scale; 1.0 is unscaled. */
    public double scale;
    public int width;
    public int height;
    public int minWidth;
    public int minHeight;
    public boolean sound;
    public int language;
    public int world;
    public boolean debug;
    /** Whether the frame rate and memory use are shown over the game. */
    public boolean showFps;
    /** Whether one-file sound effects render looped, as SoundEffect.render takes it. */
    public boolean soundOption;
    /** Lowest level a new scene draws from; 0 draws every level. */
    public int sceneQuality;
    public int requestId;
    /**
     * Palette map handed to the title screen's flame effect: three ramps of five colours (fire,
     * green and blue), from cold to hot.
     */
    public int[][] flameSeed = {
        {0x000000, 0x7f0000, 0xff7f00, 0xffff00, 0xffffff},
        {0x000000, 0x007f00, 0x00ff00, 0x7fff7f, 0xffffff},
        {0x000000, 0x00007f, 0x0000ff, 0x7f7fff, 0xffffff}};
}
