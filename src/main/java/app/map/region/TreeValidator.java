/*
 * Walks a MapView tree depth first: each world entity is cast to Player and its region is
 * validated the same way, and then the view's tile list must give null from removeFirst.
 */
package app.map.region;

import java.util.IdentityHashMap;

import app.render.MapView;
import app.render.Player;
import app.render.RenderNode;
import app.render.ListIterator;

public abstract class TreeValidator extends RenderNode {

    static {
        new IdentityHashMap<>();
    }

    public static void validateTree(MapView m) {
        var players = new ListIterator(m.worldEntities);
        while (players.hasNext()) {
            // An entry that is not a Player ends the walk with a ClassCastException.
            var cell = (Player) players.next();
            validateTree(cell.region);
        }

        // a remaining first entry is rejected
        if (m.tileList.removeFirst() != null) {
            throw new ClassCastException();
        }
    }

}
