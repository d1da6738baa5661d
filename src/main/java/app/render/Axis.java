package app.render;

/**
 * getId returns value, not index; the three constants use the same number for both.
 */
public final class Axis implements Indexed {

  public static final Axis ZERO = new Axis(0, 0);
  public static final Axis ONE = new Axis(1, 1);
  public static final Axis TWO = new Axis(2, 2);
  public final int index;
  public final int value;

  @Override
  public final int getId() {
    return value;
  }

  public Axis(final int id, final int value) {
    index = id;
    this.value = value;
  }
}
