package app.render;

public final class CodecState {
  public boolean ready;
  public int count;
  public int[] indexes;
  public int[] values;
  public int[] offsets;
  public int[] lengths;
  public SkeletonData state;
  /**
   * These are static, so every instance shares the same 500-entry scratch arrays.
   */
  public static final int[] workA = new int[500];
  public static final int[] workB = new int[500];
  public static final int[] workC = new int[500];
  public static final int[] workD = new int[500];
}
