/*
 * Abstract list node holding a SoundEnvelope parent and an int depth.
 */
package app.render;

public abstract class Drawable2 extends LinkNode {
	public SoundEnvelope parent;
	public int depth;
}
