package app.render;

//Node of a LongKeyTable bucket chain.
public class CacheEntry extends LinkedNode2 {

    //Hash key.
    public long key2;

    //Bucket chain links.
    public CacheEntry prev2;
    public CacheEntry next3;

    /**
     * An entry with prev2 null is not in any chain, and the call then does nothing.
     */
    public final void unlink3() {
        if (this.prev2 != null) {
            this.prev2.next3 = this.next3;
            this.next3.prev2 = this.prev2;
            this.next3 = null;
            this.prev2 = null;
        }
    }

}
