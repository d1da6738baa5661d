/*
 * Adds an integer tag, an owning NameKey and a short priority to RestRequest.
 */
package app.render;

public final class RequestEntry extends RestRequest {
    public int tag;
    public NameKey owner;
    public short priority;
}
