/*
 * A mutable holder for three Matrix4 references and two boolean flags.
 */
package app.map.region;

import app.render.Matrix4;

public final class Slot {
    public boolean headFlag;
    public boolean tailFlag;
    public Matrix4 head, tail, spare;
}
