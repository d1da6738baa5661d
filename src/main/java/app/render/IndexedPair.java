/*
 * Immutable pair of ints that also records Game.flagEnabled at construction time.
 */
package app.render;

public final class IndexedPair {

	public final boolean flag;
	public final int first;
	public final int second;

	public IndexedPair(int first, int second) {
		this.flag = Game.flagEnabled;
		this.first = first;
		this.second = second;
	}

}
