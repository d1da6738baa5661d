/*
 * Holds one list row and sorts the shared Game.entries array by its fields. setSortKeys keeps a
 * four-key order in the static sortKeys and sortDirections, moves the chosen key to the front and
 * runs the multi-key quicksort sortByKeys. sortEntriesByFlags is a separate quicksort on a primary
 * key and an optional secondary key, compared through compareByKey; the two sorts number their
 * keys differently. Each flag accessor tests one bit of flags.
 */
package app.render;

public final class SortableEntry {
	public String name;
	public int order;
	public int priority;
	public int category;
	public String tooltip;
	public String displayText;
	public int level;
	public int flags;
	/** Host of the world's game server. */
	public String address;

	/**
	 * Parallel to sortKeys: 1 sorts that key ascending and 0 sorts it descending.
	 */
	public static int[] sortDirections;
	/**
	 * Key ids in priority order for sortByKeys: 2 is category, 1 level, 3 isEnabled, and any other
	 * value order.
	 */
	public static int[] sortKeys;

	public static int sortIndexA;
	public static int sortIndexB;

	static {
		SortableEntry.sortDirections = new int[] { 1, 1, 1, 1 };
		SortableEntry.sortKeys = new int[] { 0, 1, 2, 3 };
	}

	public SortableEntry() {
	}

	public SortableEntry(final int n) {
	}

	/**
	 * Quicksorts Game.entries from n to n2 inclusive. The middle entry is the pivot and is parked
	 * at n2 during the partition, and every entry not ordered after it moves left. Key n3 decides,
	 * negated when b is true for descending order. Ties go to key n4, negated when b2 is true,
	 * unless n4 is -1, in which case tied entries count as equal.
	 */
	public static void sortEntriesByFlags(final int n, final int n2, final int n3, final boolean b, final int n4, final boolean b2) {
		if (n < n2) {
			final int n5 = (n + n2) / 2;
			final SortableEntry sortableEntry = Game.entries[n5];
			Game.entries[n5] = Game.entries[n2];
			Game.entries[n2] = sortableEntry;
			int n6 = n;
			int n7 = n6;
			while (n6 < n2) {
				final SortableEntry sortableEntry2 = Game.entries[n6];
				int n8 = compareByKey(sortableEntry2, sortableEntry, n3, b);
				if (n8 != 0) {
					if (b) {
						n8 = -n8;
					}
				} else if (n4 == -1) {
					n8 = 0;
				} else {
					n8 = compareByKey(sortableEntry2, sortableEntry, n4, b2);
					if (b2) {
						n8 = -n8;
					}
				}
				if (n8 <= 0) {
					final SortableEntry sortableEntry3 = Game.entries[n6];
					Game.entries[n6] = Game.entries[n7];
					Game.entries[n7] = sortableEntry3;
					++n7;
				}
				++n6;
			}
			Game.entries[n2] = Game.entries[n7];
			Game.entries[n7] = sortableEntry;
			sortEntriesByFlags(n, n7 - 1, n3, b, n4, b2);
			sortEntriesByFlags(n7 + 1, n2, n3, b, n4, b2);
		}
	}

	/**
	 * Quicksorts array from n to n2 inclusive with a Hoare partition around the middle entry,
	 * which is first swapped to n. Keys are tried in array2 order until one differs, and array3
	 * gives that key's direction. Entries equal on all four keys stop both scans.
	 */
	public static void sortByKeys(final SortableEntry[] array, final int n, final int n2, final int[] array2, final int[] array3) {
		if (n < n2) {
			int n3 = n - 1;
			int i = n2 + 1;
			final int n4 = (n + n2) / 2;
			final SortableEntry sortableEntry = array[n4];
			array[n4] = array[n];
			array[n] = sortableEntry;
			while (n3 < i) {
				boolean searching = true;
				do {
					--i;
					int j = 0;
					while (j < 4) {
						final int n5 = array2[j];
						int n6;
						int n7;
						if (n5 == 2) {
							n6 = array[i].category;
							n7 = sortableEntry.category;
						}
						else if (n5 == 1) {
							n6 = array[i].level;
							n7 = sortableEntry.level;
							// In ascending order an unset level of -1 counts as 2001, so it
							// follows real levels. Descending order leaves it at -1, which also
							// lands it last.
							if (n6 == -1 && array3[j] == 1) {
								n6 = 2001;
							}
							if (n7 == -1 && array3[j] == 1) {
								n7 = 2001;
							}
						}
						else if (n5 == 3) {
							n6 = (array[i].isEnabled() ? 1 : 0);
							n7 = (sortableEntry.isEnabled() ? 1 : 0);
						}
						else {
							n6 = array[i].order;
							n7 = sortableEntry.order;
						}
						if (n6 == n7) {
							if (j == 3) {
								searching = false;
							}
							++j;
							continue;
						}
						final int n8 = array3[j];
						// With direction 1, the scan from the right stops at an entry not above
						// the pivot; with direction 0, it stops at one not below it.
						if ((n8 != 1 || n6 <= n7) && (n8 != 0 || n6 >= n7)) {
							searching = false;
						}
						break;
					}
				} while (searching);
				searching = true;
				do {
					++n3;
					int k = 0;
					while (k < 4) {
						final int n9 = array2[k];
						int n10;
						int n11;
						if (n9 == 2) {
							n10 = array[n3].category;
							n11 = sortableEntry.category;
						}
						else if (n9 == 1) {
							n10 = array[n3].level;
							n11 = sortableEntry.level;
							if (n10 == -1 && array3[k] == 1) {
								n10 = 2001;
							}
							if (n11 == -1 && array3[k] == 1) {
								n11 = 2001;
							}
						}
						else if (n9 == 3) {
							n10 = (array[n3].isEnabled() ? 1 : 0);
							n11 = (sortableEntry.isEnabled() ? 1 : 0);
						}
						else {
							n10 = array[n3].order;
							n11 = sortableEntry.order;
						}
						if (n10 == n11) {
							if (k == 3) {
								searching = false;
							}
							++k;
							continue;
						}
						final int n12 = array3[k];
						if ((n12 != 1 || n10 >= n11) && (n12 != 0 || n10 <= n11)) {
							searching = false;
						}
						break;
					}
				} while (searching);
				if (n3 < i) {
					final SortableEntry sortableEntry2 = array[n3];
					array[n3] = array[i];
					array[i] = sortableEntry2;
				}
			}
			sortByKeys(array, n, i, array2, array3);
			sortByKeys(array, i + 1, n2, array2, array3);
		}
	}

	/**
	 * Moves key n to the front with direction n2, keeps the other keys in their previous order and
	 * directions, then re-sorts all entries. From keys {0,1,2,3}, setSortKeys(2, 0) gives keys
	 * {2,0,1,3} with directions {0,1,1,1}. n is expected to be one of the current keys, so exactly
	 * three others are copied.
	 */
	public static void setSortKeys(final int n, final int n2) {
		final int[] array = new int[4];
		final int[] array2 = new int[4];
		array[0] = n;
		array2[0] = n2;
		int n3 = 1;
		for (int i = 0; i < 4; ++i) {
			final int n4 = SortableEntry.sortKeys[i];
			if (n4 != n) {
				array[n3] = n4;
				array2[n3] = SortableEntry.sortDirections[i];
				++n3;
			}
		}
		SortableEntry.sortKeys = array;
		SortableEntry.sortDirections = array2;
		sortByKeys(Game.entries, 0, Game.entries.length - 1, array, array2);
	}

	/**
	 * Compares two entries on key n, with a negative result meaning the first comes first before
	 * any direction flip. Key 1 is level, 2 priority, 3 displayText, 4 to 6 the flag bits 0x8, 0x2
	 * and 0x4, 7 isEnabled, and any other value order. b marks descending order, so unset levels
	 * land last after the caller negates.
	 */
	public static int compareByKey(final SortableEntry sortableEntry, final SortableEntry sortableEntry2, final int n, final boolean b) {
		if (n == 1) {
			int level = sortableEntry.level;
			int level2 = sortableEntry2.level;
			if (!b) {
				if (level == -1) {
					level = 2001;
				}
				if (level2 == -1) {
					level2 = 2001;
				}
			}
			return level - level2;
		}
		if (n == 2) {
			return sortableEntry.priority - sortableEntry2.priority;
		}
		if (n == 3) {
			// A "-" text sorts after every other text in both directions: with b true, the -1
			// becomes 1 once the caller negates it.
			if (sortableEntry.displayText.equals("-")) {
				if (sortableEntry2.displayText.equals("-")) {
					return 0;
				}
				if (b) {
					return -1;
				}
				return 1;
			}
			else {
				if (sortableEntry2.displayText.equals("-")) {
					if (b) {
						return 1;
					}
					return -1;
				}
				else {
					return sortableEntry.displayText.compareTo(sortableEntry2.displayText);
				}
			}
		}
		else if (n == 4) {
			// An entry with the flag set sorts after one without it.
			if ((sortableEntry.flags & 0x8) != 0x0) {
				if ((sortableEntry2.flags & 0x8) != 0x0) {
					return 0;
				}
				return 1;
			}
			else {
				if ((sortableEntry2.flags & 0x8) != 0x0) {
					return -1;
				}
				return 0;
			}
		}
		else if (n == 5) {
			if ((sortableEntry.flags & 0x2) != 0x0) {
				if ((sortableEntry2.flags & 0x2) != 0x0) {
					return 0;
				}
				return 1;
			}
			else {
				if ((sortableEntry2.flags & 0x2) != 0x0) {
					return -1;
				}
				return 0;
			}
		}
		else if (n == 6) {
			if ((sortableEntry.flags & 0x4) != 0x0) {
				if ((sortableEntry2.flags & 0x4) != 0x0) {
					return 0;
				}
				return 1;
			}
			else {
				if ((sortableEntry2.flags & 0x4) != 0x0) {
					return -1;
				}
				return 0;
			}
		}
		else {
			if (n != 7) {
				return sortableEntry.order - sortableEntry2.order;
			}
			if (!sortableEntry.isEnabled()) {
				if (sortableEntry2.isEnabled()) {
					return -1;
				}
				return 0;
			}
			else {
				if (sortableEntry2.isEnabled()) {
					return 0;
				}
				return 1;
			}
		}
	}

	public final boolean isHidden() {
		return (0x20000000 & this.flags) != 0x0;
	}

	public final boolean isLocked() {
		return (0x40000000 & this.flags) != 0x0;
	}

	public final boolean isSelectable() {
		return (0x100 & this.flags) != 0x0;
	}

	public final boolean isBig() {
		return (0x8000000 & this.flags) != 0x0;
	}

	public final boolean isEnabled() {
		return (this.flags & 0x1) != 0x0;
	}

	public final boolean isStatic() {
		return (0x2000000 & this.flags) != 0x0;
	}
}
