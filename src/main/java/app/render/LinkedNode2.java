/*
 * Adds the links next2 and previous for a second list beside the LinkNode ones; unlink2 splices
 * the node out and does nothing when previous is null.
 */
package app.render;

public class LinkedNode2 extends LinkNode {
    public long timestamp;
    public LinkedNode2 next2;
    public LinkedNode2 previous;

    public final void unlink2() {
        if (this.previous != null) {
            this.previous.next2 = this.next2;
            this.next2.previous = this.previous;
            this.next2 = null;
            this.previous = null;
        }
    }
}
