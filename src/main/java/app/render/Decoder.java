/*
 * Abstract linked node type declaring decoding from a packet buffer and encoding of a resource
 * entry.
 */
package app.render;

public abstract class Decoder extends LinkNode {

  public abstract void decode(final PacketBuffer buffer);

  public abstract void encode(final ResourceEntry request);
}
