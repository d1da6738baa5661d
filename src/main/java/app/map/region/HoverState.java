/*
 * Tracks what the mouse is over during the widget walk and answers the renderer's HoverTracker
 * queries from those fields; isHovered passes straight to f.
 */
package app.map.region;

import app.render.Widget;

import input.HoverTracker;

/**
 * What the mouse is over in the widget walk: d_3 the widget whose hover state shows, c the
 * tooltip widget (type 8) and b_2 the ticks the tooltip widget has been pointed at, up to 50.
 * The widget renderer reads it as its hover tracker.
 */
public final class HoverState implements HoverTracker {
	public Widget c;
	public Widget d_3;
	public int b_2;

	/** Returns true for the widget whose hover state shows, which gets input even when hidden. */
	public boolean f(Widget widget) {
		return widget == d_3;
	}

	@Override
	public boolean isHovered(Widget widget) {
		return f(widget);
	}

	/** Returns true for the tooltip widget once it has been pointed at for 50 ticks. */
	@Override
	public boolean isTooltipVisible(Widget widget) {
		// Example: b_2 at 49 keeps the tooltip hidden and 50 shows it. A widget other than c is
		// never shown.
		return widget == c && b_2 >= 50;
	}
}
