package input;

import app.render.Widget;

/**
 * Tells which widgets the pointer is over; WidgetCache keeps one for the widget renderer.
 */
public interface HoverTracker {

	/** Returns whether the pointer is over the widget. */
	boolean isHovered(Widget widget);

	/** Returns whether the widget's tooltip is to be shown. */
	boolean isTooltipVisible(Widget widget);
}
