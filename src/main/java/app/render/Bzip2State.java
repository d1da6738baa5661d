/*
 * A plain holder with no methods; every field starts null or zero, so the decoder must allocate
 * the tables and set the positions before use.
 */
package app.render;

/**
 * Working state of one bzip2 decode: the input and output positions, the bit reader and the
 * Huffman, move-to-front and block tables that Bzip2Decoder fills block by block.
 */
public final class Bzip2State {
	public byte[] input;
	public int inputPos;
	public int bitBuffer;
	public int bitCount;
	public byte[] output;
	public int outPos;
	public int outRemaining;
	public int origPtr;
	public int nblock;
	public int nInUse;
	public int runCount;
	public byte lastByte;
	public boolean[] inUse;
	public boolean[] inUse16;
	public byte[] seqToUnseq;
	public int[] tally;
	public int[] cumulative;
	public byte[] mtfList;
	public int[] mtfBase;
	public byte[] selector;
	public byte[] selectorMtf;
	public byte[][] lens;
	public int[][] limit;
	public int[][] base;
	public int[][] perm;
	public int[] minLens;
}
