/*
 * Abstract LinkNode subtype that adds no members of its own.
 */
package app.render;

public abstract class AbstractSoundNode extends LinkNode {
}
