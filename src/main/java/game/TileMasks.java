package game;

/**
 * Pixel masks of the tile shapes for one tile size: masks[shape][rotation] is size * size bytes,
 * row-major, with -1 where the shape covers the pixel.
 */
public final class TileMasks {

    public int size;
    public byte[][][] masks;
}
