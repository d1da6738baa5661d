/*
 * A linked-list node holding a count and a BitSet mask.
 */
package app.render;

import java.util.BitSet;

public final class VoiceState extends LinkNode {
	public int count;
	public BitSet mask;
}
