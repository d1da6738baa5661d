/*
 * Node holding one boolean flag, plus a shared 64-entry cache and source Archive.
 */
package app.render;

public final class CachedFlagNode extends Node {

  public static final LruCache cache = new LruCache(64);
  public boolean flagged;
  public static Archive storage;

  public static void setStorage(Archive archive) {
    storage = archive;
  }

}
