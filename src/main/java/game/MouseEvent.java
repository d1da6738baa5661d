/*
 * Holds a click or hold on a web or text widget until the widget walk's last pass handles it, with
 * the position relative to the widget.
 */
package game;

import app.render.LinkNode;
import app.render.Widget;

/**
 * A click or hold on a web or text widget, queued for the widget walk's last pass. The position is
 * relative to the widget's corner.
 */
public class MouseEvent extends LinkNode {

    /** 0 for a click, 1 for a hold. */
    public final int type;
    /**
     * Relative to the widget's top-left corner, not the screen.
     */
    public final int x;
    public final int y;
    public final Widget widget;

    public MouseEvent(int type, int x, int y, Widget widget) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.widget = widget;
    }

}
