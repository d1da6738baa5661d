package game;

import app.render.LinkNode;

/**
 * An interface group opened inside a widget. The widget manager keeps it in its table under the
 * id of the widget that holds it.
 */
public class SubInterface extends LinkNode {

    /** The group shown inside the widget. */
    public int group;

    /** How it was opened; type 0 blocks input to the widgets under it. */
    public int type;

    /** Set while the group waits to be opened. */
    public boolean pending;

}
