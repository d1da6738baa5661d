/*
 * Holds four ints, of which only x and y move with translate; copyFrom, equals and toString use
 * all four.
 */
package app.render;

public final class Offset {

    public int x1 = 0;
    public int x = 0;
    public int y = 0;
    public int y1 = 0;

    public final void copyFrom(Offset other) {
        this.x1 = other.x1;
        this.x = other.x;
        this.y1 = other.y1;
        this.y = other.y;
    }

    public final void translate(int moveX, int moveY) {
        this.x += moveX;
        this.y += moveY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Offset) {
            Offset other = (Offset) obj;
            return (this.x == other.x && this.y1 == other.y1 && this.y == other.y && this.x1 == other.x1);
        } else {
            return false;
        }
    }

    @Override
    public final String toString() {
        // The order is x, y1, y, x1, not declaration order.
        return this.x + ", " + this.y1 + ", " + this.y + ", " + this.x1;
    }
}
