/*
 * A plain holder of one menu row's eight values with no behaviour; callers copy the fields in and
 * out themselves.
 */
package app.render;

/**
 * A copy of one menu row's values, kept to follow that row when the menu is rebuilt or filtered.
 */
public final class MenuSnapshot {

    public int type;
    public int param;
    public String text;
    public String subtext;
    public int actionId;
    public int opcode;
    public int flag;
    public int extra;
}
