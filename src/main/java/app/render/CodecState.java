/*
 * A plain data holder with no behavior: a ready flag, a count, index and per-axis translation
 * arrays, a SkeletonData, and four static 500-slot scratch arrays that every instance shares.
 */
package app.render;

public final class CodecState {
  public boolean ready;
  public int count;
  public int[] indices;
  public int[] translateZ;
  public int[] translateX;
  public int[] translateY;
  public SkeletonData skeleton;
  public static final int[] tmpIndices = new int[500];
  public static final int[] tmpX = new int[500];
  public static final int[] tmpY = new int[500];
  public static final int[] tmpZ = new int[500];
}
