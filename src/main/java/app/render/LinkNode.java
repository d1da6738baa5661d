package app.render;

//Generic node on the cache's internal access lists.
public class LinkNode {

    //Hash key under which this node is stored in the key/value maps.
    public long key;

    public LinkNode prev;
    public LinkNode next;

    //Hook called before the node is removed from its list.
    public void onUnlink() {}

    //Removes the node from its list.
    public void unlink() {
        this.onUnlink();
        if (prev != null) {
            prev.next = next;
            next.prev = prev;
            next = null;
            prev = null;
        }
    }

}
