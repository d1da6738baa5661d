/*
 * Registry with one shared instance, built eagerly with an empty entries map.
 */
package core;

public final class DefaultHolder extends AbstractRegistry {
    public static final DefaultHolder INSTANCE = new DefaultHolder();
}
