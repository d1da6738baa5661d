/*
 * Holds a CachedUrl together with an IndexedSprite and has no behaviour of its own.
 */
package app.render;

public final class ResourcePair {

    public CachedUrl primary;

    public IndexedSprite secondary;

}
