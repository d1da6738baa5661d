/*
 * Keeps one mutable per-face value class nested in a holder that cannot be instantiated.
 */
package app.render;

/**
 * Holder of the small per-face value type.
 */
public final class Normals {

    /**
     * Private, so no Normals instance ever exists; callers create FaceNormal directly.
     */
    private Normals() {
    }

    /**
     * A face's normal (x, y, z), set by ModelData2 when it lights flat faces, and the colours of a
     * text field's style (color, highlightColor, secondaryColor) that WidgetRenderer draws with.
     */
    public static final class FaceNormal {
        public int x;
        public int y;
        public int z;
        /** Colour of the placeholder text. */
        public int color;
        public int highlightColor;
        public int secondaryColor;
    }
}
