/*
 * Computes each widget's width, height and position relative to its parent, walking the tree down
 * from the given roots. resize handles a range of a widget array, keeps only the widgets attached
 * to the given parent, and recurses through layoutChildren for containers, which visits static
 * children, dynamic children and any sub-interface group opened in them. A widget whose size
 * changes can queue its resize script, and the minimap fields are separate shared state set by
 * drawMinimap.
 */
package ui;

import app.map.region.WidgetCache;
import app.render.ParsedScript;
import app.render.ScriptBuilder;
import app.render.Widget;

import game.SubInterface;

import X1.N_2;

/**
 * Lays widgets out from their decoded base values: each widget's size, then its place, inside its
 * parent's size. The mode meanings are inferred from the callers: width and height mode 0 take
 * the base value, 1 the parent's size less it, 2 the base value as 1/16384ths of the parent's
 * size; x and y mode 0 count from the left or top, 1 centre the widget, 2 count from the right or
 * bottom.
 */
public final class WidgetLayout {

	/** The minimap widget met by the last widget walk, and where it was laid out. */
	public static Widget minimap;
	public static int minimapX;
	public static int minimapY;

	private WidgetLayout() {
	}

	/**
	 * Lays out widgets start to end whose parent is parentId and parentIndex, inside a parent of
	 * width by height, and then the children of each container. With fireResize, a widget whose
	 * size changed queues its onResize listener (slot D1) on queues.
	 */
	public static void resize(Widget[] widgets, int start, int end, int parentId, int parentIndex, int width, int height,
			boolean fireResize, WidgetCache manager, N_2 queues) {
		for (int index = start; index <= end; index++) {
			Widget widget = widgets[index];
			// A range may hold null slots and widgets of other parents; both are skipped, so a
			// whole group can be passed.
			if (widget == null || widget.parentId != parentId || widget.parentChildIndex != parentIndex) {
				continue;
			}
			// The old size is kept before it is overwritten, because the resize script fires only
			// on a real change.
			int oldWidth = widget.width;
			int oldHeight = widget.height;
			widget.width = size(widget.widthMode, widget.baseWidth, width);
			widget.height = size(widget.heightMode, widget.baseHeight, height);
			// Size comes first because centred and far-edge placement need the widget's own size.
			widget.relativeX = place(widget.xMode, widget.baseX, widget.width, width);
			widget.relativeY = place(widget.yMode, widget.baseY, widget.height, height);
			if (fireResize && widget.slotsD1 != null && (oldWidth != widget.width || oldHeight != widget.height)) {
				ScriptBuilder builder = ParsedScript.builderWithScript(widget);
				builder.setArgs(widget.slotsD1);
				queues.p(builder.build());
			}
			// Only type 0 widgets have their children laid out, inside the size just computed for
			// them.
			if (widget.type == 0) {
				layoutChildren(widgets, widget, fireResize, manager, queues);
			}
		}
	}

	/**
	 * Lays out again the children of widget found in widgets (its group, or its dynamic children)
	 * and the sub-interface opened in it. A null widget changes nothing.
	 */
	public static void revalidate(Widget[] widgets, Widget widget, boolean fireResize, WidgetCache manager, N_2 queues) {
		if (widget == null || widgets == null) {
			return;
		}
		// Identity check: the roots of a dynamic child array sit under the widget's id with parent
		// index -1; any other array is treated as the widget's group.
		if (widgets == widget.children) {
			resize(widgets, 0, widgets.length - 1, widget.cacheId, -1, widget.width, widget.height, fireResize, manager, queues);
		} else {
			layoutChildren(widgets, widget, fireResize, manager, queues);
		}
	}

	/** Remembers the minimap widget and its place, for drawing and clicks on it. */
	public static void drawMinimap(int x, int y, Widget widget) {
		minimap = widget;
		minimapX = x;
		minimapY = y;
	}

	// Static children in the group, dynamic children, then an opened sub-interface's group
	private static void layoutChildren(Widget[] group, Widget widget, boolean fireResize, WidgetCache manager, N_2 queues) {
		// The decoder keeps the lowest static child index in clickMask and the highest in hoverColor.
		int last = Math.min(widget.hoverColor, group.length - 1);
		resize(group, widget.clickMask, last, widget.cacheId, widget.childIndex, widget.width, widget.height, fireResize, manager, queues);
		if (widget.children != null) {
			resize(widget.children, 0, widget.children.length - 1, widget.cacheId, -1, widget.width, widget.height, fireResize, manager, queues);
		}
		// Only a widget with child index -1 can host an opened sub-interface, found by the
		// widget's id; its group is laid out only if it loads, and its roots are the widgets whose
		// parent id and index are both -1.
		if (widget.childIndex == -1) {
			SubInterface opened = (SubInterface) manager.spare.find(widget.cacheId);
			if (opened != null && manager.loadGroup(opened.group)) {
				Widget[] widgets = manager.widgets[opened.group];
				resize(widgets, 0, widgets.length - 1, -1, -1, widget.width, widget.height, fireResize, manager, queues);
			}
		}
	}

	private static int size(int mode, int base, int parent) {
		if (mode == 1) {
			return parent - base;
		}
		if (mode == 2) {
			// Example: parent 765 and base 8192 give 765 * 8192 >> 14 = 382, half the parent
			// rounded down.
			return parent * base >> 14;
		}
		return base;
	}

	private static int place(int mode, int base, int size, int parent) {
		if (mode == 1) {
			// Example: parent 765, size 200 and base 0 give 565 / 2 = 282; mode 2 with base 10
			// gives 765 - 200 - 10 = 555.
			return (parent - size) / 2 + base;
		}
		if (mode == 2) {
			return parent - size - base;
		}
		return base;
	}
}
