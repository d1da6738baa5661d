/*
 * Option of kind 1 whose tooltip is its current text.
 */
package app.render;

public final class TextLabel extends Option {

  @Override
  public final int getKind() {
    return 1;
  }

  public String text;

  public TextLabel(final String text) {
    super(text);
    this.text = text;
  }

  @Override
  public final String getTooltip() {
    return text;
  }
}
