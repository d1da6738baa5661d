/*
 * Fixed set of nine instances, each pairing an id with a code. getId returns code, not id, so
 * SIXTH reports 19 and NONE reports -1. values() builds a new array of all nine on each call, in
 * an order unrelated to id.
 */
package app.render;

public final class StatType implements Indexed {

    public static final StatType NONE = new StatType(0, -1);
    public static final StatType FIRST = new StatType(1, 2);
    public static final StatType SECOND = new StatType(2, 3);
    public static final StatType THIRD = new StatType(3, 4);
    public static final StatType FOURTH = new StatType(4, 5);
    public static final StatType FIFTH = new StatType(5, 6);
    public static final StatType SIXTH = new StatType(6, 19);
    public static final StatType SEVENTH = new StatType(7, 22);
    public static final StatType EIGHTH = new StatType(8, 26);

    public final int id;
    public final int code;

    public StatType(int id, int code) {
        this.id = id;
        this.code = code;
    }

    public static StatType[] values() {
        return new StatType[]{ SIXTH, FOURTH, FIFTH, SECOND, NONE, SEVENTH, THIRD, FIRST, EIGHTH};
    }

    @Override
    public final int getId() {
         return this.code;
    }
}
