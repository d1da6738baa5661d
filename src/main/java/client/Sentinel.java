/*
 * A single shared instance with no fields; nothing tells it apart except object identity.
 */
package client;

public final class Sentinel {
   public static final Sentinel INSTANCE = new Sentinel();
}
