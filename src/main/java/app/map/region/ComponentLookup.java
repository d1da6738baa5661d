/*
 * Gives ArrayUtil.findById a second name; byId returns whatever findById returns for the same
 * arguments.
 */
package app.map.region;

import app.render.Indexed;

/**
 * Finds a constant by its id in an array of indexed constants; findById comes from ArrayUtil.
 */
public final class ComponentLookup extends ArrayUtil {

    /**
     * Same lookup as findById.
     */
    public static Indexed byId(Indexed[] values, int id) {
        return findById(values, id);
    }
}
