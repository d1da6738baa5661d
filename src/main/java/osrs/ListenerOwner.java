package osrs;

/**
 * Owner that a listener handle is created for.
 */
public interface ListenerOwner {
}
