/*
 * Gathers event ids, keys and values into 32-slot ring arrays, and processMenu posts the queued
 * events and reworks the shared client menu. pushEvent looks up two ValueTable cache entries for
 * each id: one at the 15-bit id and one with bit 15 set. It queues a PendingEvent for each entry
 * it finds. processMenu advances the frame counter and copies a parameter onto the last type-23
 * menu entry. It then posts and clears the events, and when a filter mode is set it drops entries
 * by type and compacts the menu in place. markFrame, saveFrame and frameAdvance only copy or bump
 * frame counters.
 */
package app.map.region;

import java.util.ArrayList;
import java.util.Arrays;

import app.render.Game;
import app.render.Menu2;
import app.render.MenuSnapshot;
import app.render.ValueTable;
import app.util.e_2;

import event.PendingEvent;
import hooks.EventHooks;

import osrs.Client;

public final class EventQueue {

	public int lastFrame = 0;

	public int baseFrame = 0;

	public int markedFrame = 0;

	public int tick = 0;

	public final ArrayList events = new ArrayList();

	public int frame = 1;

	public final int[] eventIds = new int[32];

	public int frameOffset = 0;

	/**
	 * The id, key and value arrays are rings: each write goes to count & 31, so the 33rd write
	 * overwrites slot 0 while the count keeps growing.
	 */
	public final int[] pendingIds = new int[32];

	public int pendingCount = 0;

	public final int[] keys = new int[32];

	public int keyCount = 0;

	public final int[] values = new int[32];

	public int valueCount = 0;

	public int savedFrame = 0;

	public int savedTick = 0;

	public int savedCount = 0;

	public int flushCount = 0;

	public void pushEvent(int ev) {
		// Keeps the low 15 bits, so 0x8005 becomes 5, and the variant key is then 5 | 32768.
		int target = ev & 32767;
		ValueTable msg = (ValueTable) ValueTable.cache.find(target);
		ValueTable alt = (ValueTable) ValueTable.cache.find(target | 32768);
		if (msg != null) {
			events.add(new PendingEvent(target, msg));
		}
		if (alt != null) {
			events.add(new PendingEvent(32768 | target, alt));
		}
		// The masked id is recorded whether or not either lookup found a table.
		pendingIds[pendingCount++ & 31] = target;
	}

	public void pushValue(int val) {
		values[valueCount++ & 31] = val;
	}

	public void markFrame() {
		baseFrame = frame;
	}

	public void processMenu() {
		// frame starts at 1 and grows by one on each call, and markFrame and saveFrame copy its
		// current value.
		frame++;
		Menu2 menu = Client.menu;
		int length = menu.count;
		int[] types = menu.types;
		int dropdownIndex = -1;
		// Scans down from the top of the menu for the highest entry of type 23, and dropdownIndex
		// stays -1 if there is none.
		for (int i = length - 1; i >= 0; i--) {
			int type = types[i];
			if (type == 23) {
				dropdownIndex = i;
				break;
			}
		}
		if (dropdownIndex >= 0) {
			for (int i = menu.count - 1; i >= 0; i--) {
				int type = types[i];
				// Types at or above 2000 are folded back, so 2045 is handled as 45.
				if (type >= 2000) {
					type -= 2000;
				}
				if (type == 44 || type == 45 || type == 46 || type == 47 || type == 48 || type == 49 || type == 50 || type == 51) {
					// The highest-index entry with a type from 44 to 51 gives its param plus one
					// to the type-23 entry, so a param of 4 there sets 5.
					menu.params[dropdownIndex] = menu.params[i] + 1;
					break;
				}
			}
		}
		for (Object obj : events) {
			PendingEvent event = (PendingEvent) obj;
			EventHooks.post("event", event);
		}
		// Clearing after the loop means each queued event is posted in exactly one processMenu
		// call.
		events.clear();

		if (Client.menuFilterMode != 0) {
			menu = Client.menu;
			// Copies the first count listeners so that the kept list stays fixed while swapOptions
			// reorders the menu arrays below.
			MenuEntry[] entries = Arrays.copyOf(menu.listeners, menu.count);
			ArrayList stubs = new ArrayList(entries.length);
			for (MenuEntry entry : entries) {
				// Entries whose type maps to 1 through 27 are dropped, and every other mapped
				// value, including 0, is kept in its original order.
				switch (PlayerOptionOrdinals.ordinalMap[entry.getType().ordinal()]) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
						break;
					default:
						stubs.add(entry);
				}
			}
			MenuEntry[] entries2 = (MenuEntry[]) stubs.toArray(new MenuEntry[0]);
			Menu2 target = Client.menu;
			int[] extras = target.extras;
			int[] flags = target.flags;
			int[] opcodes = target.opcodes;
			int[] actionIds = target.actionIds;
			String[] subtexts = target.subtexts;
			String[] texts = target.texts;
			int[] params = target.params;
			int[] menuTypes = target.types;
			MenuSnapshot snap = Game.menuSnapshot;
			boolean flag = false;
			// Notes whether the snapshot matched the top entry before compaction (the two strings
			// are compared by reference), so it can be moved to the new top afterwards.
			if (snap != null && target.count > 0 && snap.type == menuTypes[target.count - 1] && snap.param == params[target.count - 1] && snap.text == texts[target.count - 1] && snap.subtext == subtexts[target.count - 1] && snap.actionId == actionIds[target.count - 1] && snap.opcode == opcodes[target.count - 1] && snap.flag == flags[target.count - 1] && snap.extra == extras[target.count - 1]) {
				flag = true;
			}
			for (int b = 0; b < entries2.length; b++) {
				MenuEntry entry = entries2[b];
				// Kept entries come in ascending index order, so a mismatched index must be above
				// b and swapping moves that entry down to slot b. An index below b, or an entry
				// from another menu, throws.
				if (entry.index != b) {
					if (entry.data != target) {
						throw new IllegalArgumentException("menu entry at index " + b + " doesn't belong to this menu");
					}
					if (entry.index <= b) {
						throw new IllegalArgumentException("menu entry out of order (are you passing the same menu twice?)");
					}
					target.swapOptions(entry.index, b);
				}
			}
			// Entries from the kept count upward are cut off, and count and prevCount are set to
			// the same length.
			target.count = entries2.length;
			target.prevCount = entries2.length;
			// Refreshes the snapshot from the new top entry, but only if it matched the old one.
			if (flag && target.count > 0) {
				Game.menuSnapshot.type = menuTypes[target.count - 1];
				Game.menuSnapshot.param = params[target.count - 1];
				Game.menuSnapshot.text = texts[target.count - 1];
				Game.menuSnapshot.subtext = subtexts[target.count - 1];
				Game.menuSnapshot.actionId = actionIds[target.count - 1];
				Game.menuSnapshot.opcode = opcodes[target.count - 1];
				Game.menuSnapshot.flag = flags[target.count - 1];
				Game.menuSnapshot.extra = extras[target.count - 1];
			}
		}
	}

	public void pushKey(int key) {
		e_2[] opcodes = e_2.values();
		if (key >= 0 && key < opcodes.length) {
			int[] arr = Client.opcodeArgs;
			int[] params = Client.opcodeParams;
			int[] actionIds = Client.opcodeActionIds;
			e_2 opcode = opcodes[key];
			int v1 = arr[key];
			int v2 = actionIds[key];
			int v3 = params[key];
		}
		// Every key is stored in the ring, including keys outside the opcode range.
		keys[keyCount++ & 31] = key;
	}

	public void frameAdvance() {
		// Moves the offset by one full ring length of 32.
		frameOffset += 32;
	}

	public void saveFrame() {
		lastFrame = frame;
	}
}
