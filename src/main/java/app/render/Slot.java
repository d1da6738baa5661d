/*
 * Holds an index and two ArchiveEntry references, all final and set by the constructor.
 */
package app.render;

public final class Slot {

  public final int index;
  public final ArchiveEntry first;
  public final ArchiveEntry second;

  public Slot(int index, ArchiveEntry first, ArchiveEntry second) {
    this.index = index;
    this.first = first;
    this.second = second;
  }
}
