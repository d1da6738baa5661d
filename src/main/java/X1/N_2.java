/*
 * Holds four first-in, first-out queues of widget script events. The widget walk fills them, and
 * T1.G drains them in a fixed order. p appends to the general queue. b removes every flagged event
 * from the general and deferred queues and empties the click-and-hold queue, so no mouse events
 * already queued below a widget that takes the click will run.
 */
package X1;

import app.render.NodeList;
import app.render.ParsedScript;

/**
 * The widget script events waiting to run, one queue per kind. The widget walk fills them and
 * T1.G drains them: timers, then deferred events, then mouse events, then the rest.
 */
public final class N_2 {
    /** Events of the widgets that are not one of the kinds below, e.g. scroll, key and transmit. */
    public final NodeList K = new NodeList();
    /** Timer events. */
    public final NodeList L = new NodeList();
    /** Deferred events such as release and mouse-leave. */
    public final NodeList M = new NodeList();
    /** Clicks (type 0) and holds (type 1) on web and text widgets, as game.MouseEvent. */
    public final NodeList N = new NodeList();

    /** Queues an event behind the ones already waiting in K. */
    public void p(ParsedScript event) {
        this.K.addLast(event);
    }

    /**
     * Drops the mouse events queued so far (those built with the mouse flag, and the clicks and
     * holds on N), when a widget on top takes the click from the widgets under it.
     */
    public void b() {
        dropMouseEvents(this.K);
        dropMouseEvents(this.M);
        this.N.clear();
    }

    private static void dropMouseEvents(NodeList queue) {
        for (ParsedScript event = (ParsedScript) queue.takeFirst(); event != null; event = (ParsedScript) queue.takeNext()) {
            // Only events with the flag set are unlinked. Timer events in L are never touched
            // here, because b does not pass that queue.
            if (event.flag) {
                event.unlink();
            }
        }
    }
}
