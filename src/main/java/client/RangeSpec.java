/*
 * Holds a range's bounds and its listed values, with no checks on either.
 */
package client;

/**
 * A start and end value with the values listed for the range.
 */
public final class RangeSpec {
   public int start;
   public int end;
   public Object values;
}
