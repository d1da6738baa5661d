/*
 * Holds model vertex and face arrays, with a static decoder that turns a packed int into a float.
 */
package app.render;



public final class PackedModel extends LinkNode {
	public static final BitReader sharedReader = new BitReader();
	public static boolean initialized;
	public float[] vertexX;
	public float[] vertexY;
	public int vertexCount;
	public int faceCount;
	public short[] faceIndices;
	public int indexStart;
	public int indexEnd;
	public int sizeX;
	public int sizeY;
	public int sizeZ;
	public byte[][] tileData;
	public int offset;
	public boolean hasNormals;
	public boolean isDirty;

	static {
		initialized = false;
	}

	// 21-bit mantissa, 10-bit exponent biased by 788, sign in the top bit
	public static float unpackFloat(int packed) {
		// Masking before the shift keeps the exponent between 0 and 1023. Example: exponent 789
		// with mantissa 5 gives 5 * 2^1 = 10.0, and setting the top bit gives -10.0.
		int mantissa = packed & 2097151;
		int exponent = (packed & 2145386496) >> 21;
		double signed = (packed & -2147483648) != 0 ? -((double) mantissa) : (double) mantissa;
		return (float) (signed * Math.pow(2.0, exponent - 788));
	}
}
