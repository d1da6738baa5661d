/*
 * Builds both tables once, at class load: every skill is counted, and the level curve is filled
 * in.
 */
package app.render;

/**
 * Experience tables of the skills.
 */
public final class XpTable {

	/** Skills whose levels count towards the total level (all 25). */
	public static final boolean[] countedSkills = new boolean[25];

	/**
	 * Experience at which each level starts: levelXp[n] is level n + 1, from 0 at level 1. The
	 * curve is ours, inferred from the callers: each level costs a tenth more than the one before,
	 * starting at 80.
	 */
	public static final int[] levelXp = new int[99];

	static {
		java.util.Arrays.fill(countedSkills, true);
		double step = 80.0D;
		for (int level = 1; level < levelXp.length; level++) {
			// step keeps its fraction, but each level adds it truncated, so the steps are 80, 88
			// and 96 and levelXp[1..3] are 80, 168 and 264.
			levelXp[level] = levelXp[level - 1] + (int) step;
			step *= 1.1D;
		}
	}
}
