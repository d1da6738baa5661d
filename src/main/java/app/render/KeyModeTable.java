/*
 * Holds a mode from 0 to 3 for each key character below 192 and each key code below 112. Both
 * setters check the index and the mode; on any out-of-range value they print a message and leave
 * the table unchanged.
 */
package app.render;

public final class KeyModeTable {

    public static boolean isValidKeyChar(char chr) {
        if (chr >= 0 && chr < 192) {
            return true;
        }else {
            System.out.println("Invalid keychar: " + chr);
            return false;
        }
    }

    public static boolean isValidKeyCode(int chr) {
        if (chr >= 0 && chr < 112) {
            return true;
        }else {
            System.out.println("Invalid keycode: " + chr);
            return false;
        }
    }

    /**
     * Indexed by key code. It must be allocated with at least 112 entries before setKeyMode is
     * called, since the constructor leaves it null.
     */
    public int[] keyModes;

    public int[] charModes;

    public void setCharMode(char chr, int mode) {
        if (isValidKeyChar(chr)) {
            if (mode >= 0 && mode < 4) {
                this.charModes[chr] = mode;
            }else {
                System.out.println("Invalid mode: " + mode);
            }
        }
    }

    public void setKeyMode(int chr, int mode) {
        if (isValidKeyCode(chr)) {
            if (mode >= 0 && mode < 4) {
                this.keyModes[chr] = mode;
            }else {
                System.out.println("Invalid mode: " + mode);
            }
        }
    }

    public KeyModeTable() {}

    public static int instances;

    public static final KeyModeTable[] pool = new KeyModeTable[16];

}
