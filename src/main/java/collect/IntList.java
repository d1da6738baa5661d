package collect;

/**
 * A list of ints in a fixed array; the first size entries are in use. As the widgets' hover
 * tracker it holds the ids of the widgets under the pointer, innermost last.
 */
public final class IntList implements input.HoverTracker {
	public int[] values;
	public int size;

	/** Makes an empty list with room for capacity values. */
	public IntList(int capacity) {
		this.values = new int[capacity];
	}

	/** Returns whether the widget's id is in the list. */
	@Override
	public boolean isHovered(app.render.Widget widget) {
		for (int i = 0; i < this.size; i++) {
			if (this.values[i] == widget.cacheId) {
				return true;
			}
		}
		return false;
	}

	/** Returns whether the widget is the innermost one under the pointer, the last in the list. */
	@Override
	public boolean isTooltipVisible(app.render.Widget widget) {
		return this.size > 0 && this.values[this.size - 1] == widget.cacheId;
	}
}
