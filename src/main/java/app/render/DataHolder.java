/*
 * Holds one mutable VarType reference and has no behaviour of its own.
 */
package app.render;

public final class DataHolder {
   public VarType source;
}
