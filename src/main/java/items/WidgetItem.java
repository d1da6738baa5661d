/*
 * Holds one inventory item that the widget walk found, with its id, quantity, bounds, owning
 * widget and drag bounds, passed to listeners as a value object.
 */
package items;

import app.render.Widget;

/**
 * An item shown in an inventory widget, as the frame's widget walk collects it for the event
 * listeners: the item id, its quantity, its bounds, the widget and, while it is dragged, the drag
 * bounds (null otherwise).
 */
public final class WidgetItem {
	public final int itemId;
	public final int quantity;
	public final Object bounds;
	public final Widget widget;
	public final Object draggingBounds;

	public WidgetItem(int itemId, int quantity, Object bounds, Widget widget, Object draggingBounds) {
		this.itemId = itemId;
		this.quantity = quantity;
		this.bounds = bounds;
		this.widget = widget;
		this.draggingBounds = draggingBounds;
	}
}
