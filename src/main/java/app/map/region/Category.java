/*
 * Integer-coded constants for the Indexed interface: four shared instances carry codes 0 to 3, the
 * named aliases point at those same objects, and getId returns the code unchanged.
 */
package app.map.region;

import app.render.Indexed;

public final class Category implements Indexed {
    public final static Category ZERO = new Category(0);
    public final static Category ONE = new Category(1);
    public final static Category TWO = new Category(2);
    public final static Category THREE = new Category(3);
    /** The names SoundSegment uses: no target, then the first, second and third kind. */
    public final static Category NONE = ZERO;
    public final static Category PRIMARY = ONE;
    public final static Category SECONDARY = TWO;
    public final static Category TERTIARY = THREE;

    /**
     * Any int is accepted here; only 0 to 3 have shared instances.
     */
    public final int code;

    public Category(int code) {
        this.code = code;
    }

    @Override
    public int getId() {
        return code;
    }
}
