/*
 * Pairs the text held by OptionalText with three chunk coordinates and a right value, all fixed in
 * the constructor.
 */
package app.render;

public class NamedRegion extends OptionalText {


    public final int chunkX;
    public final int chunkY;
    public final int chunkZ;
    public final int right;

    public NamedRegion(int chunkX, int chunkY, int chunkZ, int right, String text) {
    super(text);
        this.chunkX = chunkX;
        this.chunkY = chunkY;
        this.chunkZ = chunkZ;
        this.right = right;
    }

}
