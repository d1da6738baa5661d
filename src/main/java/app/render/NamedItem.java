/*
 * Mutable record with public fields and no behaviour of its own.
 */
package app.render;

/**
 * One member of a ResourceEntry's item list: a name, its flag byte and its sort position.
 */
public final class NamedItem {
   public NameKey definition;
   public byte flags;
   public int sortIndex;
}
