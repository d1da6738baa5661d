/*
 * Shared mutable record of one widget drag, updated across frames. beginDrag sets the source and
 * the start point, the widget walk sets the found flags and positions each frame, and the renderer
 * draws from them. A null source means no drag is running.
 */
package app.map.region;

import app.render.Widget;

/**
 * The widget drag in progress: the dragged widget, the widget it moves within and where the drag
 * began. WidgetCache.beginDrag starts it; WidgetRenderer draws the dragged widget from it.
 */
public final class DragState {
	/** The dragged widget; null while no drag runs. */
	public Widget source;
	/** The widget the dragged one is kept within. */
	public Widget anchor;
	/** Mouse position when the drag began. */
	public int startX;
	public int startY;
	/** Ticks since the drag began. */
	public int ticks;
	/** Set once the mouse has moved far enough to count as a drag. */
	public boolean moved;
	public boolean dragging;
	/** Top-left corner of the area the dragged widget is drawn within. */
	public int minX;
	public int minY;
	/** Offset of the mouse from the dragged widget's corner. */
	public int grabX;
	public int grabY;
	/** The widget under the dragged one, and its slot and child index; -1 for none. */
	public Widget hover;
	public int hoverIndex;
	public int hoverChild;
	/** Set when the drag ended on a drop target, with its slot and child index. */
	public boolean dropped;
	public int dropIndex;
	public int dropChild;
	public boolean held;
	/** Set by this frame's widget walk when it met the dragged widget, with its position. */
	public boolean widgetFound;
	public int widgetX;
	public int widgetY;
	/** Set by this frame's widget walk when it met the anchor; its position is minX, minY. */
	public boolean parentFound;
}
