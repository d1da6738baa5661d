/*
 * Holds a web widget's last action and page name for scripts to read.
 */
package game;

/**
 * The last thing a web widget did, for the scripts to read: its type (1 clicked, 3 loaded) and the
 * page name it concerns.
 */
public class WebAction {

    public int type;
    public String value;

}
