/*
 * Pairs an integer type with a set of MenuActionHandler values, and getId exposes the type through
 * Indexed. The static block creates instances for types 0 to 13, except 7, each with its listed
 * actions.
 */
package app.render;

import java.util.HashSet;

import app.map.region.MenuActionHandler;

public final class ObjectTypeFlags implements Indexed {
	public final HashSet flags;
	public final int type;
	public static final int DEFAULT_TYPE = 0;

	static {
		new ObjectTypeFlags(0, new MenuActionHandler[]{ MenuActionHandler.ACTION_9, MenuActionHandler.ACTION_6 });
		new ObjectTypeFlags(1, new MenuActionHandler[]{ MenuActionHandler.ACTION_8, MenuActionHandler.ACTION_9, MenuActionHandler.ACTION_6 });
		new ObjectTypeFlags(2, new MenuActionHandler[]{ MenuActionHandler.ACTION_8, MenuActionHandler.ACTION_7, MenuActionHandler.ACTION_9 });
		new ObjectTypeFlags(3, new MenuActionHandler[]{ MenuActionHandler.ACTION_8 });
		// The no-argument constructor gives type 4 with an empty action set.
		new ObjectTypeFlags();
		new ObjectTypeFlags(5, new MenuActionHandler[]{ MenuActionHandler.ACTION_8, MenuActionHandler.ACTION_9 });
		new ObjectTypeFlags(6, new MenuActionHandler[]{ MenuActionHandler.ACTION_9 });
		new ObjectTypeFlags(8, new MenuActionHandler[]{ MenuActionHandler.ACTION_8, MenuActionHandler.ACTION_9 });
		new ObjectTypeFlags(9, new MenuActionHandler[]{ MenuActionHandler.ACTION_8, MenuActionHandler.ACTION_7 });
		new ObjectTypeFlags(10, new MenuActionHandler[]{ MenuActionHandler.ACTION_8 });
		new ObjectTypeFlags(11, new MenuActionHandler[]{ MenuActionHandler.ACTION_8 });
		new ObjectTypeFlags(12, new MenuActionHandler[]{ MenuActionHandler.ACTION_8, MenuActionHandler.ACTION_9 });
		new ObjectTypeFlags(13, new MenuActionHandler[]{ MenuActionHandler.ACTION_8 });
	}

	@Override
	public final int getId() {
		return this.type;
	}

	public ObjectTypeFlags() {
		this.flags = new HashSet();
		this.type = 4;
	}

	public ObjectTypeFlags(int type, MenuActionHandler[] actions) {
		this.flags = new HashSet();
		this.type = type;

		// The actions go into a HashSet, so a handler listed twice is kept once and the listing
		// order is not preserved.
		for(int i = 0; i < actions.length; ++i) {
			MenuActionHandler action = actions[i];
			this.flags.add(action);
		}

	}
}
