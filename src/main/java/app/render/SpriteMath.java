/*
 * Holds one fixed-point sum used when drawing rotated sprites, reached through a single shared
 * instance.
 */
package app.render;

/**
 * Fixed-point helpers for drawing rotated sprites.
 */
public final class SpriteMath {

    public static final SpriteMath instance = new SpriteMath();

    /**
     * The source row, in 16.16, of the top-left screen pixel of a rotated box: base plus the
     * already scaled row offset, less the column offset times the sine.
     */
    public int rotatedStart(int columnOffset, int sin, int scaledRowOffset, int base) {
        // Example: base 0x10000, row offset 0x8000, column 2 and sin 0x100 give 0x10000 + 0x8000 -
        // 0x200 = 0x17E00.
        return base + scaledRowOffset - columnOffset * sin;
    }
}
