/*
 * Abstract subclass of LinkNode that adds no members of its own.
 */
package app.render;

public abstract class AbstractNode extends LinkNode {}
