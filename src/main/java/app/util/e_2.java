/*
 * Menu entry kinds, each paired with its numeric entry type, plus a static map built at class load
 * that turns a type back into its constant. Types such as 0, 27, 52 to 56 and 1005 have no
 * constant, so looking them up finds nothing.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Kind of a menu entry, looked up by its numeric entry type through U. Constants stand in
 * ascending type order, so the ordinal tables in PlayerOptionOrdinals and MenuOptionOrdinals
 * can name them by position. UNUSED_n constants only hold position n for a type whose use is
 * not known; UNUSED_51 holds no type at all.
 */
public enum e_2 {
    /**
     * An id of -1 marks a constant with no entry type, and such constants are kept out of U.
     */
    UNKNOWN(-1),
    UNUSED_1(1),
    TARGET_ON_LOC(2),
    LOC_OPTION_1(3),
    LOC_OPTION_2(4),
    LOC_OPTION_3(5),
    LOC_OPTION_4(6),
    UNUSED_7(7),
    UNUSED_8(8),
    UNUSED_9(9),
    UNUSED_10(10),
    UNUSED_11(11),
    UNUSED_12(12),
    UNUSED_13(13),
    UNUSED_14(14),
    UNUSED_15(15),
    UNUSED_16(16),
    TARGET_ON_GROUND_ITEM(17),
    GROUND_ITEM_OPTION_1(18),
    GROUND_ITEM_OPTION_2(19),
    GROUND_ITEM_OPTION_3(20),
    GROUND_ITEM_OPTION_4(21),
    GROUND_ITEM_OPTION_5(22),
    WALK_HERE(23),
    WIDGET_BUTTON(24),
    WIDGET_TARGET(25),
    WIDGET_CLOSE(26),
    WIDGET_TYPE_4(28),
    WIDGET_TYPE_5(29),
    WIDGET_CONTINUE(30),
    UNUSED_30(31),
    UNUSED_31(32),
    UNUSED_32(33),
    UNUSED_33(34),
    UNUSED_34(35),
    UNUSED_35(36),
    UNUSED_36(37),
    UNUSED_37(38),
    UNUSED_38(39),
    UNUSED_39(40),
    UNUSED_40(41),
    UNUSED_41(42),
    UNUSED_42(43),
    PLAYER_OPTION_1(44),
    PLAYER_OPTION_2(45),
    PLAYER_OPTION_3(46),
    PLAYER_OPTION_4(47),
    PLAYER_OPTION_5(48),
    PLAYER_OPTION_6(49),
    PLAYER_OPTION_7(50),
    PLAYER_OPTION_8(51),
    /**
     * Holds its ordinal position only; with id -1 it can never be found by type.
     */
    UNUSED_51(-1),
    /**
     * Adding, removing or reordering constants shifts the ordinals that the ordinal tables depend
     * on, so new kinds must keep to ascending type order.
     */
    WIDGET_OPTION(57),
    TARGET_ON_WIDGET(58),
    SET_HEADING(60),
    WORLD_ENTITY_OPTION_1(63),
    WORLD_ENTITY_OPTION_2(64),
    WORLD_ENTITY_OPTION_3(65),
    WORLD_ENTITY_OPTION_4(66),
    WORLD_ENTITY_OPTION_5(67),
    LOC_OPTION_5(1001),
    EXAMINE_LOC(1002),
    UNUSED_62(1003),
    EXAMINE_GROUND_ITEM(1004),
    CANCEL(1006),
    WIDGET_OPTION_LATE(1007),
    WORLD_MAP_OPTION_1(1008),
    WORLD_MAP_OPTION_2(1009),
    WORLD_MAP_OPTION_3(1010),
    WORLD_MAP_OPTION_4(1011),
    WORLD_MAP_OPTION_5(1012),
    EXAMINE_WORLD_ENTITY(1013);

    /**
     * Maps an entry type to its constant; UNKNOWN and UNUSED_51 are not in it.
     */
    public static final Map<Integer, e_2> U = new HashMap<>();

    static {
        for (e_2 kind : values()) {
            // HashMap.get returns null for any type not put here, so callers must handle a missing
            // kind; every id put is distinct, so no constant overwrites another.
            if (kind.id != -1) {
                U.put(kind.id, kind);
            }
        }
    }

    public final int id;

    e_2(int id) {
        this.id = id;
    }
}
