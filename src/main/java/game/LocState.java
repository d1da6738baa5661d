/*
 * Holds per-instance overrides for one loc in a map view: its plane and position, its type id,
 * which options are offered, and replacement option names.
 */
package game;

import app.render.LinkNode;

/**
 * Per-instance state of one loc in a map view: which of its five options are offered (a bit per
 * option in opFlags) and option names that replace its type's.
 */
public final class LocState extends LinkNode {

    public int plane;
    public int x;
    public int y;
    /** The loc type id, as the scene tag carries it. */
    public int id;
    public int opFlags;
    /** Replacement option names; a null entry keeps the type's name. */
    public String[] options;
}
