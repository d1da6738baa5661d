/*
 * Mutable holder pairing one character with x and y coordinates.
 */
package app.render;

public final class CharCell {
    public int x;
    public int y;
    public char ch;
}
