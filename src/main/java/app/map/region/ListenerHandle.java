/*
 * A listener marker whose only state is the ListenerOwner passed at construction.
 */
package app.map.region;

import java.util.EventListener;

import osrs.ListenerOwner;

public final class ListenerHandle implements EventListener {
    public final ListenerOwner owner;

    public ListenerHandle(ListenerOwner parent) {
        this.owner = parent;
    }
}
