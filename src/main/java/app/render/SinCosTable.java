package app.render;

/**
 * Precomputes sine and cosine for 16384 evenly spaced angles over one full turn, both as floats
 * and as fixed-point ints scaled by 16384.
 */
public abstract class SinCosTable {

  public static final int[] sinFixed = new int[16384];
  public static final int[] cosFixed = new int[16384];
  public static final float[] sinFloat = new float[16384];
  public static final float[] cosFloat = new float[16384];

  static {
    for (int index = 0; index < 16384; index++) {
      final double angle = index * 0.0003834951969714103;
      // The cast truncates toward zero, so index 0 gives sin 0 and cos 16384.
      sinFixed[index] = (int) (Math.sin(angle) * 16384.0D);
      cosFixed[index] = (int) (Math.cos(angle) * 16384.0D);
      sinFloat[index] = (float) Math.sin(angle);
      cosFloat[index] = (float) Math.cos(angle);
    }
  }
}
