/*
 * Defines a fixed set of immutable pairs of integers, a code and an extra, as public constants,
 * and exposes one ordered view of them through values(). Each constant is built once during class
 * initialization, in the order the fields are declared, and is never replaced because every field
 * is final. Several codes occur in more than one constant with different extras. values() picks
 * exactly one constant for each code from 0 to 138, so looking up by index always yields that
 * chosen pair. Callers read the two public fields directly: there are no setters, no equality
 * override and no lookup method other than indexing the returned array.
 */
package app.render;

/**
 * Final, so no subclass can add state or override values(). Without an equals or hashCode
 * override, two instances are equal only when they are the same object, even if code and extra
 * match. ENTRY_30_M22 and ENTRY_30_M2 both hold (30, -2) yet compare unequal and hash differently.
 */
public final class IntTable {
	/**
	 * The constants from here through ENTRY_2_0 are not in the array values() returns and can be
	 * reached only by field name. For example, ENTRY_15_11 holds (15, 11), but values()[15] is
	 * ENTRY_15_7 holding (15, 7), so code that indexes values() by code never sees the extra 11.
	 */
	public static final IntTable ENTRY_15_11 = new IntTable(15, 0x0b);
	public static final IntTable ENTRY_16_8 = new IntTable(16, 0x08);
	public static final IntTable ENTRY_17_M1 = new IntTable(17, -0x01);
	public static final IntTable ENTRY_18_11 = new IntTable(18, 0x0b);
	public static final IntTable ENTRY_19_11 = new IntTable(19, 0x0b);
	public static final IntTable ENTRY_20_6 = new IntTable(20, 0x06);
	public static final IntTable ENTRY_21_8 = new IntTable(21, 0x08);
	public static final IntTable ENTRY_22_M1 = new IntTable(22, -0x01);
	public static final IntTable ENTRY_23_8 = new IntTable(23, 0x08);
	public static final IntTable ENTRY_25_3 = new IntTable(25, 0x03);
	public static final IntTable ENTRY_26_2 = new IntTable(26, 0x02);
	public static final IntTable ENTRY_27_0 = new IntTable(27, 0x00);
	public static final IntTable ENTRY_28_M1 = new IntTable(28, -0x01);
	public static final IntTable ENTRY_29_M1 = new IntTable(29, -0x01);
	/**
	 * Holds (30, -2), the same pair as ENTRY_30_M2 further down. That later constant is the one
	 * values() returns at index 30, and the two are separate objects.
	 */
	public static final IntTable ENTRY_30_M22 = new IntTable(30, -0x02);
	public static final IntTable ENTRY_33_8 = new IntTable(33, 0x08);
	public static final IntTable ENTRY_34_M1 = new IntTable(34, -0x01);
	public static final IntTable ENTRY_35_3 = new IntTable(35, 0x03);
	public static final IntTable ENTRY_36_3 = new IntTable(36, 0x03);
	public static final IntTable ENTRY_38_M1 = new IntTable(38, -0x01);
	public static final IntTable ENTRY_39_M1 = new IntTable(39, -0x01);
	public static final IntTable ENTRY_40_3 = new IntTable(40, 0x03);
	public static final IntTable ENTRY_41_3 = new IntTable(41, 0x03);
	public static final IntTable ENTRY_42_5 = new IntTable(42, 0x05);
	public static final IntTable ENTRY_43_4 = new IntTable(43, 0x04);
	/**
	 * Holds (44, 6), the same pair as ENTRY_44_62. values()[44] returns ENTRY_44_62, not this
	 * instance, so a reference comparison against this field fails for an element taken from that
	 * array.
	 */
	public static final IntTable ENTRY_44_6 = new IntTable(44, 0x06);
	public static final IntTable ENTRY_46_M1 = new IntTable(46, -0x01);
	public static final IntTable ENTRY_47_3 = new IntTable(47, 0x03);
	/**
	 * Holds (48, -2), matching ENTRY_48_M2, which is the instance values() places at index 48.
	 */
	public static final IntTable ENTRY_48_M22 = new IntTable(48, -0x02);
	public static final IntTable ENTRY_49_3 = new IntTable(49, 0x03);
	public static final IntTable ENTRY_51_16 = new IntTable(51, 0x10);
	public static final IntTable ENTRY_52_M1 = new IntTable(52, -0x01);
	/**
	 * 0x1a is 26, so this pair is (53, 26), while values()[53] is ENTRY_53_2 with extra 2. Which
	 * of the two a caller gets depends on whether it names the field or indexes the array.
	 */
	public static final IntTable ENTRY_53_26 = new IntTable(53, 0x1a);
	public static final IntTable ENTRY_54_8 = new IntTable(54, 0x08);
	public static final IntTable ENTRY_55_M1 = new IntTable(55, -0x01);
	public static final IntTable ENTRY_57_2 = new IntTable(57, 0x02);
	public static final IntTable ENTRY_58_M1 = new IntTable(58, -0x01);
	public static final IntTable ENTRY_59_4 = new IntTable(59, 0x04);
	public static final IntTable ENTRY_60_M1 = new IntTable(60, -0x01);
	public static final IntTable ENTRY_61_8 = new IntTable(61, 0x08);
	public static final IntTable ENTRY_62_1 = new IntTable(62, 0x01);
	public static final IntTable ENTRY_63_4 = new IntTable(63, 0x04);
	/**
	 * Holds (64, 3), the same pair as ENTRY_64_32, which is the one placed at index 64 by
	 * values().
	 */
	public static final IntTable ENTRY_64_3 = new IntTable(64, 0x03);
	/**
	 * Holds (66, -2), the same pair as ENTRY_66_M22, which is the instance at index 66 of
	 * values().
	 */
	public static final IntTable ENTRY_66_M2 = new IntTable(66, -0x02);
	public static final IntTable ENTRY_67_M1 = new IntTable(67, -0x01);
	/**
	 * Holds (69, -1), matching ENTRY_69_M12, which is the instance values() returns at index 69.
	 */
	public static final IntTable ENTRY_69_M1 = new IntTable(69, -0x01);
	public static final IntTable ENTRY_70_8 = new IntTable(70, 0x08);
	public static final IntTable ENTRY_72_8 = new IntTable(72, 0x08);
	public static final IntTable ENTRY_73_0 = new IntTable(73, 0x00);
	/**
	 * 0x0f is 15, so this is (74, 15), whereas values()[74] is ENTRY_74_9 with extra 9.
	 */
	public static final IntTable ENTRY_74_15 = new IntTable(74, 0x0f);
	public static final IntTable ENTRY_76_4 = new IntTable(76, 0x04);
	public static final IntTable ENTRY_78_15 = new IntTable(78, 0x0f);
	public static final IntTable ENTRY_79_M1 = new IntTable(79, -0x01);
	public static final IntTable ENTRY_80_2 = new IntTable(80, 0x02);
	public static final IntTable ENTRY_81_4 = new IntTable(81, 0x04);
	public static final IntTable ENTRY_83_2 = new IntTable(83, 0x02);
	public static final IntTable ENTRY_84_0 = new IntTable(84, 0x00);
	public static final IntTable ENTRY_85_4 = new IntTable(85, 0x04);
	public static final IntTable ENTRY_86_8 = new IntTable(86, 0x08);
	public static final IntTable ENTRY_87_3 = new IntTable(87, 0x03);
	public static final IntTable ENTRY_88_M1 = new IntTable(88, -0x01);
	public static final IntTable ENTRY_89_11 = new IntTable(89, 0x0b);
	public static final IntTable ENTRY_91_9 = new IntTable(91, 0x09);
	public static final IntTable ENTRY_92_7 = new IntTable(92, 0x07);
	public static final IntTable ENTRY_94_3 = new IntTable(94, 0x03);
	public static final IntTable ENTRY_96_3 = new IntTable(96, 0x03);
	public static final IntTable ENTRY_97_10 = new IntTable(97, 0x0a);
	public static final IntTable ENTRY_98_15 = new IntTable(98, 0x0f);
	public static final IntTable ENTRY_99_11 = new IntTable(99, 0x0b);
	public static final IntTable ENTRY_100_1 = new IntTable(100, 0x01);
	public static final IntTable ENTRY_101_M1 = new IntTable(101, -0x01);
	public static final IntTable ENTRY_102_3 = new IntTable(102, 0x03);
	public static final IntTable ENTRY_103_8 = new IntTable(103, 0x08);
	public static final IntTable ENTRY_105_1 = new IntTable(105, 0x01);
	public static final IntTable ENTRY_106_15 = new IntTable(106, 0x0f);
	public static final IntTable ENTRY_107_4 = new IntTable(107, 0x04);
	public static final IntTable ENTRY_108_3 = new IntTable(108, 0x03);
	public static final IntTable ENTRY_109_16 = new IntTable(109, 0x10);
	public static final IntTable ENTRY_110_2 = new IntTable(110, 0x02);
	public static final IntTable ENTRY_111_M1 = new IntTable(111, -0x01);
	public static final IntTable ENTRY_112_3 = new IntTable(112, 0x03);
	public static final IntTable ENTRY_115_0 = new IntTable(115, 0x00);
	public static final IntTable ENTRY_116_M1 = new IntTable(116, -0x01);
	/**
	 * Codes restart at 1 here after rising to 116 above. Declaration order has no effect on
	 * lookups, because values() names its members one by one instead of walking the fields.
	 */
	public static final IntTable ENTRY_1_4 = new IntTable(1, 0x04);
	public static final IntTable ENTRY_2_1 = new IntTable(2, 0x01);
	public static final IntTable ENTRY_3_11 = new IntTable(3, 0x0b);
	public static final IntTable ENTRY_4_9 = new IntTable(4, 0x09);
	public static final IntTable ENTRY_5_4 = new IntTable(5, 0x04);
	/**
	 * 0x16 is 22, giving (6, 22), but values()[6] is ENTRY_6_M2 with extra -2.
	 */
	public static final IntTable ENTRY_6_22 = new IntTable(6, 0x16);
	public static final IntTable ENTRY_7_M1 = new IntTable(7, -0x01);
	public static final IntTable ENTRY_8_10 = new IntTable(8, 0x0a);
	public static final IntTable ENTRY_9_0 = new IntTable(9, 0x00);
	public static final IntTable ENTRY_10_8 = new IntTable(10, 0x08);
	public static final IntTable ENTRY_13_4 = new IntTable(13, 0x04);
	public static final IntTable ENTRY_14_M2 = new IntTable(14, -0x02);
	/**
	 * These three share codes 0, 1 and 2 with ENTRY_0_M2, ENTRY_1_0 and ENTRY_2_10, which values()
	 * returns at those indexes, but are not themselves in that array.
	 */
	public static final IntTable ENTRY_0_3 = new IntTable(0, 0x03);
	public static final IntTable ENTRY_1_2 = new IntTable(1, 0x02);
	public static final IntTable ENTRY_2_0 = new IntTable(2, 0x00);
	/**
	 * From here to the end of the fields, every constant appears in values(). This run covers
	 * codes 15 to 138 in rising order, and the run starting at ENTRY_0_M2 supplies 0 to 14.
	 */
	public static final IntTable ENTRY_15_7 = new IntTable(15, 0x07);
	public static final IntTable ENTRY_16_6 = new IntTable(16, 0x06);
	public static final IntTable ENTRY_17_8 = new IntTable(17, 0x08);
	public static final IntTable ENTRY_18_2 = new IntTable(18, 0x02);
	public static final IntTable ENTRY_19_4 = new IntTable(19, 0x04);
	public static final IntTable ENTRY_20_8 = new IntTable(20, 0x08);
	public static final IntTable ENTRY_21_M1 = new IntTable(21, -0x01);
	public static final IntTable ENTRY_22_9 = new IntTable(22, 0x09);
	public static final IntTable ENTRY_23_M2 = new IntTable(23, -0x02);
	public static final IntTable ENTRY_24_4 = new IntTable(24, 0x04);
	public static final IntTable ENTRY_25_0 = new IntTable(25, 0x00);
	public static final IntTable ENTRY_26_1 = new IntTable(26, 0x01);
	public static final IntTable ENTRY_27_7 = new IntTable(27, 0x07);
	public static final IntTable ENTRY_28_6 = new IntTable(28, 0x06);
	public static final IntTable ENTRY_29_2 = new IntTable(29, 0x02);
	public static final IntTable ENTRY_30_M2 = new IntTable(30, -0x02);
	public static final IntTable ENTRY_31_2 = new IntTable(31, 0x02);
	public static final IntTable ENTRY_32_1 = new IntTable(32, 0x01);
	public static final IntTable ENTRY_33_2 = new IntTable(33, 0x02);
	public static final IntTable ENTRY_34_1 = new IntTable(34, 0x01);
	public static final IntTable ENTRY_35_M2 = new IntTable(35, -0x02);
	public static final IntTable ENTRY_36_17 = new IntTable(36, 0x11);
	public static final IntTable ENTRY_37_5 = new IntTable(37, 0x05);
	public static final IntTable ENTRY_38_M2 = new IntTable(38, -0x02);
	public static final IntTable ENTRY_39_8 = new IntTable(39, 0x08);
	public static final IntTable ENTRY_40_6 = new IntTable(40, 0x06);
	public static final IntTable ENTRY_41_M1 = new IntTable(41, -0x01);
	public static final IntTable ENTRY_42_M1 = new IntTable(42, -0x01);
	public static final IntTable ENTRY_43_6 = new IntTable(43, 0x06);
	/**
	 * Holds (44, 6), the same pair as ENTRY_44_6 declared earlier. This is the instance values()
	 * returns at index 44.
	 */
	public static final IntTable ENTRY_44_62 = new IntTable(44, 0x06);
	public static final IntTable ENTRY_45_8 = new IntTable(45, 0x08);
	public static final IntTable ENTRY_46_10 = new IntTable(46, 0x0a);
	public static final IntTable ENTRY_47_0 = new IntTable(47, 0x00);
	public static final IntTable ENTRY_48_M2 = new IntTable(48, -0x02);
	public static final IntTable ENTRY_49_M2 = new IntTable(49, -0x02);
	public static final IntTable ENTRY_50_0 = new IntTable(50, 0x00);
	public static final IntTable ENTRY_51_0 = new IntTable(51, 0x00);
	public static final IntTable ENTRY_52_20 = new IntTable(52, 0x14);
	public static final IntTable ENTRY_53_2 = new IntTable(53, 0x02);
	public static final IntTable ENTRY_54_5 = new IntTable(54, 0x05);
	public static final IntTable ENTRY_55_4 = new IntTable(55, 0x04);
	public static final IntTable ENTRY_56_M2 = new IntTable(56, -0x02);
	public static final IntTable ENTRY_57_8 = new IntTable(57, 0x08);
	public static final IntTable ENTRY_58_M2 = new IntTable(58, -0x02);
	public static final IntTable ENTRY_59_1 = new IntTable(59, 0x01);
	public static final IntTable ENTRY_60_M2 = new IntTable(60, -0x02);
	/**
	 * 0x1c is 28, the largest extra among the entries in values(). The smallest there is -2.
	 */
	public static final IntTable ENTRY_61_28 = new IntTable(61, 0x1c);
	public static final IntTable ENTRY_62_0 = new IntTable(62, 0x00);
	public static final IntTable ENTRY_63_14 = new IntTable(63, 0x0e);
	/**
	 * Holds (64, 3), not 32: the literal is 0x03. It is the instance at index 64 of values().
	 */
	public static final IntTable ENTRY_64_32 = new IntTable(64, 0x03);
	public static final IntTable ENTRY_65_0 = new IntTable(65, 0x00);
	/**
	 * Holds (66, -2), the same pair as ENTRY_66_M2, and is the one values() returns for code 66.
	 */
	public static final IntTable ENTRY_66_M22 = new IntTable(66, -0x02);
	public static final IntTable ENTRY_67_7 = new IntTable(67, 0x07);
	public static final IntTable ENTRY_68_7 = new IntTable(68, 0x07);
	/**
	 * Holds (69, -1), the same pair as ENTRY_69_M1, and is the instance placed at index 69.
	 */
	public static final IntTable ENTRY_69_M12 = new IntTable(69, -0x01);
	public static final IntTable ENTRY_70_0 = new IntTable(70, 0x00);
	public static final IntTable ENTRY_71_M2 = new IntTable(71, -0x02);
	public static final IntTable ENTRY_72_M2 = new IntTable(72, -0x02);
	public static final IntTable ENTRY_73_M2 = new IntTable(73, -0x02);
	public static final IntTable ENTRY_74_9 = new IntTable(74, 0x09);
	public static final IntTable ENTRY_75_M2 = new IntTable(75, -0x02);
	public static final IntTable ENTRY_76_5 = new IntTable(76, 0x05);
	public static final IntTable ENTRY_77_0 = new IntTable(77, 0x00);
	public static final IntTable ENTRY_78_4 = new IntTable(78, 0x04);
	public static final IntTable ENTRY_79_4 = new IntTable(79, 0x04);
	public static final IntTable ENTRY_80_14 = new IntTable(80, 0x0e);
	public static final IntTable ENTRY_81_M2 = new IntTable(81, -0x02);
	public static final IntTable ENTRY_82_9 = new IntTable(82, 0x09);
	public static final IntTable ENTRY_83_10 = new IntTable(83, 0x0a);
	public static final IntTable ENTRY_84_10 = new IntTable(84, 0x0a);
	public static final IntTable ENTRY_85_1 = new IntTable(85, 0x01);
	public static final IntTable ENTRY_86_6 = new IntTable(86, 0x06);
	public static final IntTable ENTRY_87_4 = new IntTable(87, 0x04);
	public static final IntTable ENTRY_88_20 = new IntTable(88, 0x14);
	public static final IntTable ENTRY_89_7 = new IntTable(89, 0x07);
	public static final IntTable ENTRY_90_3 = new IntTable(90, 0x03);
	public static final IntTable ENTRY_91_M2 = new IntTable(91, -0x02);
	public static final IntTable ENTRY_92_2 = new IntTable(92, 0x02);
	public static final IntTable ENTRY_93_5 = new IntTable(93, 0x05);
	public static final IntTable ENTRY_94_2 = new IntTable(94, 0x02);
	public static final IntTable ENTRY_95_3 = new IntTable(95, 0x03);
	public static final IntTable ENTRY_96_M1 = new IntTable(96, -0x01);
	public static final IntTable ENTRY_97_1 = new IntTable(97, 0x01);
	public static final IntTable ENTRY_98_M1 = new IntTable(98, -0x01);
	public static final IntTable ENTRY_99_8 = new IntTable(99, 0x08);
	public static final IntTable ENTRY_100_5 = new IntTable(100, 0x05);
	public static final IntTable ENTRY_101_6 = new IntTable(101, 0x06);
	public static final IntTable ENTRY_102_1 = new IntTable(102, 0x01);
	public static final IntTable ENTRY_103_M1 = new IntTable(103, -0x01);
	public static final IntTable ENTRY_104_1 = new IntTable(104, 0x01);
	public static final IntTable ENTRY_105_M2 = new IntTable(105, -0x02);
	public static final IntTable ENTRY_106_12 = new IntTable(106, 0x0c);
	public static final IntTable ENTRY_107_M2 = new IntTable(107, -0x02);
	public static final IntTable ENTRY_108_5 = new IntTable(108, 0x05);
	public static final IntTable ENTRY_109_M2 = new IntTable(109, -0x02);
	public static final IntTable ENTRY_110_16 = new IntTable(110, 0x10);
	public static final IntTable ENTRY_111_5 = new IntTable(111, 0x05);
	public static final IntTable ENTRY_112_6 = new IntTable(112, 0x06);
	public static final IntTable ENTRY_113_M1 = new IntTable(113, -0x01);
	public static final IntTable ENTRY_114_0 = new IntTable(114, 0x00);
	public static final IntTable ENTRY_115_M2 = new IntTable(115, -0x02);
	public static final IntTable ENTRY_116_4 = new IntTable(116, 0x04);
	public static final IntTable ENTRY_117_4 = new IntTable(117, 0x04);
	public static final IntTable ENTRY_118_M1 = new IntTable(118, -0x01);
	public static final IntTable ENTRY_119_3 = new IntTable(119, 0x03);
	/**
	 * 0x1b is 27, so values()[120].extra reads 27.
	 */
	public static final IntTable ENTRY_120_27 = new IntTable(120, 0x1b);
	public static final IntTable ENTRY_121_M1 = new IntTable(121, -0x01);
	public static final IntTable ENTRY_122_6 = new IntTable(122, 0x06);
	public static final IntTable ENTRY_123_M2 = new IntTable(123, -0x02);
	public static final IntTable ENTRY_124_4 = new IntTable(124, 0x04);
	public static final IntTable ENTRY_125_5 = new IntTable(125, 0x05);
	public static final IntTable ENTRY_126_10 = new IntTable(126, 0x0a);
	public static final IntTable ENTRY_127_M2 = new IntTable(127, -0x02);
	public static final IntTable ENTRY_128_14 = new IntTable(128, 0x0e);
	public static final IntTable ENTRY_129_1 = new IntTable(129, 0x01);
	public static final IntTable ENTRY_130_1 = new IntTable(130, 0x01);
	public static final IntTable ENTRY_131_8 = new IntTable(131, 0x08);
	public static final IntTable ENTRY_132_10 = new IntTable(132, 0x0a);
	public static final IntTable ENTRY_133_4 = new IntTable(133, 0x04);
	public static final IntTable ENTRY_134_8 = new IntTable(134, 0x08);
	public static final IntTable ENTRY_135_9 = new IntTable(135, 0x09);
	public static final IntTable ENTRY_136_3 = new IntTable(136, 0x03);
	public static final IntTable ENTRY_137_4 = new IntTable(137, 0x04);
	public static final IntTable ENTRY_138_8 = new IntTable(138, 0x08);
	/**
	 * Declared after codes 15 to 138 but placed first in values(), so initialization order and
	 * array order differ. No static initializer calls values(), so by the time any caller can run
	 * it, every field it reads is already set.
	 */
	public static final IntTable ENTRY_0_M2 = new IntTable(0, -0x02);
	public static final IntTable ENTRY_1_0 = new IntTable(1, 0x00);
	public static final IntTable ENTRY_2_10 = new IntTable(2, 0x0a);
	public static final IntTable ENTRY_3_8 = new IntTable(3, 0x08);
	public static final IntTable ENTRY_4_M2 = new IntTable(4, -0x02);
	public static final IntTable ENTRY_5_M2 = new IntTable(5, -0x02);
	public static final IntTable ENTRY_6_M2 = new IntTable(6, -0x02);
	public static final IntTable ENTRY_7_6 = new IntTable(7, 0x06);
	public static final IntTable ENTRY_8_3 = new IntTable(8, 0x03);
	public static final IntTable ENTRY_9_7 = new IntTable(9, 0x07);
	public static final IntTable ENTRY_10_2 = new IntTable(10, 0x02);
	public static final IntTable ENTRY_11_M2 = new IntTable(11, -0x02);
	public static final IntTable ENTRY_12_M1 = new IntTable(12, -0x01);
	public static final IntTable ENTRY_13_8 = new IntTable(13, 0x08);
	public static final IntTable ENTRY_14_2 = new IntTable(14, 0x02);

	/**
	 * Index at which values() holds this instance, for the instances that array contains. The
	 * constructor neither checks nor bounds it, and one code can appear in several constants, so
	 * code alone does not pick out a single constant among the fields.
	 */
	public final int code;
	/**
	 * Value paired with code. Across the entries in values() it ranges from -2 to 28, and -1 and
	 * -2 are its only negative values. The names of a few constants give a different number than
	 * the literal they pass, so read this field rather than parse a constant's name.
	 */
	public final int extra;

	/**
	 * Public and unchecked: any pair of ints builds a new instance, including codes outside 0 to
	 * 138 and repeats of existing pairs. Such instances never appear in values() and equal no
	 * constant under equals.
	 */
	public IntTable(final int code, final int extra) {
		// Both fields are final and assigned only here, so a pair never changes after construction
		// and instances can be shared across threads without copying.
		this.code = code;
		this.extra = extra;
	}

	// Entries with codes 0 to 138, each at the index of its code.
	public static IntTable[] values() {
		// Builds a new 139-element array on each call. A caller that reorders or overwrites its
		// copy therefore does not affect other callers, though the elements are the shared
		// constant instances. Indexing with a code below 0 or above 138 throws
		// ArrayIndexOutOfBoundsException, so values()[139] throws while values()[120] returns
		// ENTRY_120_27. Each call allocates, so a caller that looks up many codes can hold on to
		// one returned array.
		return new IntTable[] { ENTRY_0_M2, ENTRY_1_0, ENTRY_2_10, ENTRY_3_8, ENTRY_4_M2, ENTRY_5_M2, ENTRY_6_M2,
				ENTRY_7_6, ENTRY_8_3, ENTRY_9_7, ENTRY_10_2, ENTRY_11_M2, ENTRY_12_M1, ENTRY_13_8, ENTRY_14_2,
				ENTRY_15_7, ENTRY_16_6, ENTRY_17_8, ENTRY_18_2, ENTRY_19_4, ENTRY_20_8, ENTRY_21_M1, ENTRY_22_9,
				ENTRY_23_M2, ENTRY_24_4, ENTRY_25_0, ENTRY_26_1, ENTRY_27_7, ENTRY_28_6, ENTRY_29_2, ENTRY_30_M2,
				ENTRY_31_2, ENTRY_32_1, ENTRY_33_2, ENTRY_34_1, ENTRY_35_M2, ENTRY_36_17, ENTRY_37_5, ENTRY_38_M2,
				ENTRY_39_8, ENTRY_40_6, ENTRY_41_M1, ENTRY_42_M1, ENTRY_43_6, ENTRY_44_62, ENTRY_45_8, ENTRY_46_10,
				ENTRY_47_0, ENTRY_48_M2, ENTRY_49_M2, ENTRY_50_0, ENTRY_51_0, ENTRY_52_20, ENTRY_53_2, ENTRY_54_5,
				ENTRY_55_4, ENTRY_56_M2, ENTRY_57_8, ENTRY_58_M2, ENTRY_59_1, ENTRY_60_M2, ENTRY_61_28, ENTRY_62_0,
				ENTRY_63_14, ENTRY_64_32, ENTRY_65_0, ENTRY_66_M22, ENTRY_67_7, ENTRY_68_7, ENTRY_69_M12, ENTRY_70_0,
				ENTRY_71_M2, ENTRY_72_M2, ENTRY_73_M2, ENTRY_74_9, ENTRY_75_M2, ENTRY_76_5, ENTRY_77_0, ENTRY_78_4,
				ENTRY_79_4, ENTRY_80_14, ENTRY_81_M2, ENTRY_82_9, ENTRY_83_10, ENTRY_84_10, ENTRY_85_1, ENTRY_86_6,
				ENTRY_87_4, ENTRY_88_20, ENTRY_89_7, ENTRY_90_3, ENTRY_91_M2, ENTRY_92_2, ENTRY_93_5, ENTRY_94_2,
				ENTRY_95_3, ENTRY_96_M1, ENTRY_97_1, ENTRY_98_M1, ENTRY_99_8, ENTRY_100_5, ENTRY_101_6, ENTRY_102_1,
				ENTRY_103_M1, ENTRY_104_1, ENTRY_105_M2, ENTRY_106_12, ENTRY_107_M2, ENTRY_108_5, ENTRY_109_M2,
				ENTRY_110_16, ENTRY_111_5, ENTRY_112_6, ENTRY_113_M1, ENTRY_114_0, ENTRY_115_M2, ENTRY_116_4,
				ENTRY_117_4, ENTRY_118_M1, ENTRY_119_3, ENTRY_120_27, ENTRY_121_M1, ENTRY_122_6, ENTRY_123_M2,
				ENTRY_124_4, ENTRY_125_5, ENTRY_126_10, ENTRY_127_M2, ENTRY_128_14, ENTRY_129_1, ENTRY_130_1,
				ENTRY_131_8, ENTRY_132_10, ENTRY_133_4, ENTRY_134_8, ENTRY_135_9, ENTRY_136_3, ENTRY_137_4,
				ENTRY_138_8, };
	}
}
