/*
 * Loads interface widget definitions from an archive one group at a time, decoding each file into
 * a Widget at widgets[group][file]. Widgets are reached by a packed id whose high bits are the
 * group and whose low 16 bits are the file. getWidget calls loadGroup on a miss, and clearGroup
 * drops a loaded group so it can be decoded again. getConfigFlags prefers a matching RangeNode in
 * nodeCache and otherwise falls back to animStartFrame; getText and getAncestor read bit fields of
 * that value. beginDrag records a drag in the shared dragState, which holds one source at a time.
 */
package app.map.region;

import java.util.HashMap;

import app.render.Archive;
import app.render.CacheGroup;
import app.render.LruCache;
import app.render.NodeList;
import app.render.NodeHashTable2;
import app.render.PacketBuffer;
import app.render.RangeNode;
import app.render.Widget;
import collect.IntList;
import crypto.FriendList;

public final class WidgetCache {
	public Archive spriteArchive;
	public Archive nameArchive;
	public Archive textureArchive;
	/**
	 * Maps a name read from nameArchive to the group number of the file it came from, not the full
	 * widget id; a later file with the same name replaces the earlier entry.
	 */
	public HashMap idByName;
	/**
	 * Indexed [group][file]; a group's inner array stays null until loadGroup allocates it, and
	 * stays null for groups with zero files.
	 */
	public Widget[][] widgets;
	public LruCache largeCache;
	public LruCache mediumCache;
	public LruCache smallCache;
	public LruCache tinyCache;
	public FriendList bufferCache;
	public FriendList spareCache;
	/**
	 * Set by loadGroup at the end of a pass and reset by clearGroup; once it is set, loadGroup
	 * returns at once, so slots left null are not retried.
	 */
	public boolean[] loaded;
	public int currentId;
	public NodeHashTable2 spare;
	public Widget cachedWidget;
	public int count;
	public int lastId;
	public Widget lastWidget;
	public final DragState dragState;
	public final IntList ints;
	public boolean dragging;
	public Archive modelArchive;
	/**
	 * RangeNode chains keyed by a widget's cacheId, checked by getConfigFlags and getSubType
	 * before the widget's own animStartFrame.
	 */
	public NodeHashTable2 nodeCache;
	public Archive widgetArchive;
	/** The root group shown on screen; -1 for none. */
	public int root = -1;
	/** Set while a scrollbar is held, so the hold follows a pointer that drifts off the bar. */
	public boolean scrollbarHeld;
	/** Script events queued for the widgets. */
	public NodeList scriptNodes = new NodeList();
	/** The target widget or group and how it is matched (2: group, 3: whole id). */
	public int targetId;
	public int targetMode;
	/** The widget that has focus; cleared when a sub-interface opens. */
	public Widget focusedWidget;
	/** What the mouse is over in the widget walk. */
	public final HoverState hoverState = new HoverState();

	/**
	 * A null widgetArchive leaves every archive field null and groupCount at 0, so widgets and
	 * loaded are empty and loadGroup's bounds check rejects every group.
	 */
	public WidgetCache(CacheGroup widgetArchive, CacheGroup spriteArchive, CacheGroup modelArchive, CacheGroup textureArchive, CacheGroup nameArchive) {
		int groupCount = 0;
		if (widgetArchive != null) {
			this.widgetArchive = widgetArchive;
			this.spriteArchive = spriteArchive;
			this.modelArchive = modelArchive;
			this.textureArchive = textureArchive;
			this.nameArchive = nameArchive;
			groupCount = widgetArchive.groupCount;
		}
		this.idByName = new HashMap();
		this.largeCache = new LruCache(200);
		this.mediumCache = new LruCache(50);
		this.smallCache = new LruCache(20);
		this.tinyCache = new LruCache(8);
		this.bufferCache = new FriendList(10, 2);
		this.spareCache = new FriendList(10, 2);
		this.widgets = new Widget[groupCount][];
		this.loaded = new boolean[groupCount];
		this.currentId = -1;
		this.spare = new NodeHashTable2(8);
		this.cachedWidget = null;
		this.count = 0;
		this.lastId = -1;
		this.lastWidget = null;
		// The drag state starts with no source, which beginDrag requires before it will record a
		// drag.
		DragState state = new DragState();
		state.source = null;
		state.anchor = null;
		state.startX = 0;
		state.startY = 0;
		state.moved = false;
		state.hover = null;
		state.dropped = false;
		state.hoverIndex = -1;
		state.hoverChild = -1;
		state.held = false;
		state.dropIndex = -1;
		state.dropChild = -1;
		this.dragState = state;
		IntList buffer = new IntList(4);
		buffer.size = 0;
		this.ints = buffer;
		this.dragging = false;
		this.nodeCache = new NodeHashTable2(512);
	}

	/**
	 * Undoes loadGroup for one group. -1 or a group that is not loaded is ignored. Otherwise the
	 * archive's raw file slots for the group are nulled, then each widget slot, and then the array
	 * is dropped and the flag cleared so the next getWidget decodes the group again.
	 */
	public final void clearGroup(int group) {
		Widget[][] widgets = this.widgets;
		boolean[] loaded = this.loaded;
		if (group == -1) {
			return;
		}
		if (!loaded[group]) {
			return;
		}
		Archive archive = this.widgetArchive;
		int kip = 0;
		while (true) {
			Object[] slots = archive.files[group];
			if (kip >= slots.length) {
				break;
			}
			Object old = slots[kip];
			slots[kip] = null;
			++kip;
		}
		// The loaded flag is reset only inside this branch, so a group loaded with zero files,
		// which never gets an array, stays marked loaded.
		if (widgets[group] != null) {
			int index = 0;
			while (true) {
				Widget[] bs = widgets[group];
				if (index >= bs.length) {
					break;
				}

				Widget widget = bs[index];
				if (widget != null) {
					bs[index] = null;
				}

				++index;
			}
			widgets[group] = null;
			loaded[group] = false;
		}
	}

	/**
	 * Splits the packed id; for example 327683 (5 << 16 | 3) gives group 5 and file 3. It loads
	 * the group when the array or that slot is missing. The group must lie within widgets, because
	 * widgets[group] is read before loadGroup checks bounds.
	 */
	public final Widget getWidget(int id) {
		int group = id >> 16;
		int index = id & 0xffff;
		Widget[][] widgets = this.widgets;
		Widget[] bs = widgets[group];
		if (bs == null || bs[index] == null) {
			boolean bool = this.loadGroup(group);
			if (!bool) {
				return null;
			}
		}

		// Read again because loadGroup may have just allocated the array; a slot whose file bytes
		// were missing is still null here.
		Widget[] groupWidgets = this.widgets[group];
		return groupWidgets == null ? null : groupWidgets[index];
	}

	/**
	 * A childIndex of -1 selects the widget itself; any other index returns that entry of
	 * children, or null when the widget, the array or the index is absent.
	 */
	public final Widget getChild(int id, int childIndex) {
		Widget widget = getWidget(id);
		if (childIndex == -1) {
			return widget;
		}
		if (widget != null) {
			Widget[] children = widget.children;
			if (children == null) {
			}
			else if (childIndex >= children.length) {
			}
			else return children[childIndex];
		}
		return null;
	}

	/**
	 * Walks the chain under the widget's cacheId and takes the first node whose inclusive range
	 * rangeStart..rangeEnd contains parentId. For example, a range 10..20 matches parentId 15 but
	 * not a root's -1. With no chain or no match, animStartFrame is used.
	 */
	public final int getConfigFlags(Widget widget) {
		RangeNode range = (RangeNode)this.nodeCache.find(widget.cacheId);
		for (int parentId = widget.parentId; range != null; range = range.nextNode) {
			if (parentId < range.rangeStart || parentId > range.rangeEnd) {
				continue;
			}
			break;
		}
		return range != null ? range.rangeValue : widget.animStartFrame;
	}

	/**
	 * Same walk as getConfigFlags but returns rangeFlag; the fallback is bits 1 to 10 of
	 * animStartFrame, for example 0x806 >> 1 = 0x403, masked to 0x003.
	 */
	public final int getSubType(Widget widget) {
		RangeNode range = (RangeNode)this.nodeCache.find(widget.cacheId);
		int parentId = widget.parentId;
		while (true) {
			if (range == null) {
				range = null;
				break;
			}
			if (parentId >= range.rangeStart && parentId <= range.rangeEnd) {
				break;
			}
			range = range.nextNode;
		}
		return range != null ? range.rangeFlag : (widget.animStartFrame >> 1 & 0x3ff);
	}

	public final void clearLast() {
		this.lastWidget = null;
	}

	/**
	 * Decodes every file of a group and reports whether the group is usable. Out-of-range groups
	 * and groups whose archive data is not ready return false without marking anything, so a later
	 * call tries again. Only null slots are decoded, so existing widgets are kept, and a file with
	 * null bytes leaves its slot null.
	 */
	public final boolean loadGroup(int group) {
		Archive archive = this.widgetArchive;
		boolean[] loaded = this.loaded;
		Widget[][] widgets = this.widgets;
		if (group < 0 || group >= widgets.length) {
			return false;
		} else if (loaded[group]) {
			return true;
		} else if (!archive.isGroupReady(group)) {
			return false;
		} else {
			int fileCount = archive.getFileCount(group);
			if (fileCount == 0) {
				loaded[group] = true;
				return true;
			}

			if (widgets[group] == null) {
				widgets[group] = new Widget[fileCount];
			}

			for (int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
				if (widgets[group][fileIndex] == null) {
					byte[] bs = archive.getFile(group, fileIndex);
					if (bs != null) {
						Widget widget = new Widget();
						widgets[group][fileIndex] = widget;
						// The same packing that getWidget splits, so cacheId leads back to this
						// slot.
						widget.cacheId = (group << 16) + fileIndex;
						// A leading -1 byte marks the newer definition format.
						if (bs[0] == -1) {
							PacketBuffer buf = new PacketBuffer(bs);
							buf.readUnsignedByte();
							// The marker byte has just been consumed; hidden is true here and
							// false in the other branch, so it records which layout was decoded.
							widget.hidden = true;
							widget.type = buf.readUnsignedByte();
							widget.yOffset = buf.readUnsignedShort();
							widget.baseX = buf.readShortSigned();
							widget.baseY = buf.readShortSigned();
							widget.baseWidth = buf.readUnsignedShort();
							// Type 9 reads its height as signed, every other type as unsigned.
							if (widget.type == 9) {
								widget.baseHeight = buf.readShortSigned();
							} else {
								widget.baseHeight = buf.readUnsignedShort();
							}

							widget.widthMode = buf.readByte();
							widget.heightMode = buf.readByte();
							widget.xMode = buf.readByte();
							widget.yMode = buf.readByte();
							widget.parentId = buf.readUnsignedShort();
							// 65535 means no parent; any other value is a file index in this
							// group, joined with the group bits, so group 5 with parent 2 becomes
							// (5 << 16) + 2 = 327682.
							if (widget.parentId == 65535) {
								widget.parentId = -1;
							} else {
								widget.parentId = (widget.cacheId & ~0xffff) + widget.parentId;
							}

							int vis = buf.readUnsignedByte();
							widget.clickable = vis == 1;
							// Each type block tests one value, so at most one runs; reads are
							// sequential, so the order of a block's fields is the byte layout for
							// that type.
							if (widget.type == 0) {
								widget.outlineColor = buf.readUnsignedShort();
								widget.textColor = buf.readUnsignedShort();
								vis = buf.readUnsignedByte();
								widget.pendingRedraw = vis == 1;
							}

							if (widget.type == 5) {
								widget.modelId = buf.readInt();
								widget.frameIndex = buf.readUnsignedShort();
								vis = buf.readUnsignedByte();
								widget.textShadow = vis == 1;
								widget.horizontalAlign = buf.readUnsignedByte();
								widget.outlineWidth = buf.readUnsignedByte();
								widget.colorShift = buf.readInt();
								vis = buf.readUnsignedByte();
								widget.flipX = vis == 1;
								vis = buf.readUnsignedByte();
								widget.flipY = vis == 1;
							}

							if (widget.type == 6) {
								widget.zoom = 1;
								widget.bodyPart = buf.readInt();
								widget.fadeIn = buf.readShortSigned();
								widget.glowA = buf.readShortSigned();
								widget.glowB = buf.readUnsignedShort();
								widget.tintA = buf.readUnsignedShort();
								widget.tintB = buf.readUnsignedShort();
								widget.opacity = buf.readUnsignedShort();
								widget.subModelId = buf.readUnsignedShort();
								if (widget.subModelId == 65535) {
									widget.subModelId = -1;
								}

								vis = buf.readUnsignedByte();
								widget.usesTextureMask = vis == 1;

								// This short, and the one read when heightMode is nonzero, are
								// read and discarded to keep later fields aligned; clipLeft is
								// present only when widthMode is nonzero.
								buf.readUnsignedShort();
								if (widget.widthMode != 0) {
									widget.clipLeft = buf.readUnsignedShort();
								}

								if (widget.heightMode != 0) {
									buf.readUnsignedShort();
								}
							}

							if (widget.type == 4) {
								widget.spriteCacheId = buf.readUnsignedShort();
								if (widget.spriteCacheId == 65535) {
									widget.spriteCacheId = -1;
								}

								widget.caption = buf.readString();
								widget.itemCount = buf.readUnsignedByte();
								widget.itemIndex = buf.readUnsignedByte();
								widget.itemSpacing = buf.readUnsignedByte();
								vis = buf.readUnsignedByte();
								widget.noClick = vis == 1;
								widget.lineSpacing = buf.readInt();
							}

							if (widget.type == 3) {
								widget.lineSpacing = buf.readInt();
								vis = buf.readUnsignedByte();
								widget.transparent = vis == 1;
								widget.horizontalAlign = buf.readUnsignedByte();
							}

							if (widget.type == 9) {
								widget.lineHeight = buf.readUnsignedByte();
								widget.lineSpacing = buf.readInt();
								vis = buf.readUnsignedByte();
								widget.italic = vis == 1;
							}

							// getConfigFlags falls back to this 24-bit value, and its bit fields
							// drive getSubType, getText and getAncestor.
							widget.animStartFrame = buf.readUnsigned24();
							widget.tooltipText = buf.readString();
							int optionCount = buf.readUnsignedByte();
							if (optionCount > 0) {
								widget.optionNames = new String[optionCount];

								for (int i = 0; i < optionCount; ++i) {
									widget.optionNames[i] = buf.readString();
								}
							}

							// Drag settings: the byte before isMenu (the dragged widget's drawing) is
							// the ticks a press is held before it drags; childIndex stays -1.
							widget.childCount = buf.readUnsignedByte();
							widget.dragDeadTime = buf.readUnsignedByte();
							vis = buf.readUnsignedByte();
							widget.isMenu = vis == 1;
							widget.menuLabel = buf.readString();
							// Eighteen handler reads then three int arrays, in fixed order; each
							// call consumes its own bytes, so reordering them would shift every
							// later field.
							widget.slotsS0 = widget.readHandler(buf);
							widget.slotsX0 = widget.readHandler(buf);
							widget.slotsZ0 = widget.readHandler(buf);
							widget.slotsD1 = widget.readHandler(buf);
							widget.slotsC1 = widget.readHandler(buf);
							widget.slotsE1 = widget.readHandler(buf);
							widget.slotsG1 = widget.readHandler(buf);
							widget.slotsI1 = widget.readHandler(buf);
							widget.slotsK1 = widget.readHandler(buf);
							widget.slotsL1 = widget.readHandler(buf);
							widget.slotsY0 = widget.readHandler(buf);
							widget.slotsT0 = widget.readHandler(buf);
							widget.slotsU0 = widget.readHandler(buf);
							widget.slotsV0 = widget.readHandler(buf);
							widget.slotsW0 = widget.readHandler(buf);
							widget.slotsA1 = widget.readHandler(buf);
							widget.slotsB1 = widget.readHandler(buf);
							widget.slotsN1 = widget.readHandler(buf);
							widget.indicesF1 = Widget.readIntArray(buf);
							widget.indicesH1 = Widget.readIntArray(buf);
							widget.indicesJ1 = Widget.readIntArray(buf);
						} else {
							PacketBuffer buf = new PacketBuffer(bs);
							int vis;
							// The older layout has no marker byte and starts directly with the
							// type.
							widget.hidden = false;
							widget.type = buf.readUnsignedByte();
							// This byte later selects which label fields follow and which
							// animStartFrame bits are set.
							widget.xOffset = buf.readUnsignedByte();
							widget.yOffset = buf.readUnsignedShort();
							widget.baseX = buf.readShortSigned();
							widget.baseY = buf.readShortSigned();
							widget.baseWidth = buf.readUnsignedShort();
							widget.baseHeight = buf.readUnsignedShort();
							widget.horizontalAlign = buf.readUnsignedByte();
							widget.parentId = buf.readUnsignedShort();
							if (widget.parentId == 65535) {
								widget.parentId = -1;
							} else {
								widget.parentId = (widget.cacheId & ~0xffff) + widget.parentId;
							}

							widget.lockedSlot = buf.readUnsignedShort();
							if (widget.lockedSlot == 65535) {
								widget.lockedSlot = -1;
							}

							// A count byte, then that many (byte, short) pairs split across
							// offsetsE1 and offsetsF1; a count of zero leaves both arrays
							// unassigned.
							int lock = buf.readUnsignedByte();
							if (lock > 0) {
								widget.offsetsE1 = new int[lock];
								widget.offsetsF1 = new int[lock];

								for (int i = 0; i < lock; ++i) {
									widget.offsetsE1[i] = buf.readUnsignedByte();
									widget.offsetsF1[i] = buf.readUnsignedShort();
								}
							}

							// A count of lists, each a short length followed by that many shorts,
							// with 65535 stored as -1.
							lock = buf.readUnsignedByte();
							if (lock > 0) {
								widget.gridD1 = new int[lock][];

								for (int i = 0; i < lock; ++i) {
									int ids = buf.readUnsignedShort();
									widget.gridD1[i] = new int[ids];

									for (int a = 0; a < ids; ++a) {
										widget.gridD1[i][a] = buf.readUnsignedShort();
										if (widget.gridD1[i][a] == 65535) {
											widget.gridD1[i][a] = -1;
										}
									}
								}
							}

							if (widget.type == 0) {
								widget.textColor = buf.readUnsignedShort();
								vis = buf.readUnsignedByte();
								widget.clickable = vis == 1;
							}

							if (widget.type == 1) {
								buf.readUnsignedShort();
								buf.readUnsignedByte();
							}

							if (widget.type == 3) {
								vis = buf.readUnsignedByte();
								widget.transparent = vis == 1;
							}

							// Blocks overlap across types: a type 4 file carries the item fields,
							// caption and hoverText, lineSpacing, then textStyle, actionType and
							// dragThreshold. Type 1 reads a discarded short and byte, the item
							// fields, then lineSpacing.
							if (widget.type == 4 || widget.type == 1) {
								widget.itemIndex = buf.readUnsignedByte();
								widget.itemSpacing = buf.readUnsignedByte();
								widget.itemCount = buf.readUnsignedByte();
								widget.spriteCacheId = buf.readUnsignedShort();
								if (widget.spriteCacheId == 65535) {
									widget.spriteCacheId = -1;
								}

								vis = buf.readUnsignedByte();
								widget.noClick = vis == 1;
							}

							if (widget.type == 4) {
								widget.caption = buf.readString();
								widget.hoverText = buf.readString();
							}

							if (widget.type == 1 || widget.type == 3 || widget.type == 4) {
								widget.lineSpacing = buf.readInt();
							}

							if (widget.type == 3 || widget.type == 4) {
								widget.textStyle = buf.readInt();
								widget.actionType = buf.readInt();
								widget.dragThreshold = buf.readInt();
							}

							if (widget.type == 5) {
								widget.modelId = buf.readInt();
								widget.alternateModelId = buf.readInt();
							}

							if (widget.type == 6) {
								widget.zoom = 1;
								widget.secondaryZoom = 1;
								widget.bodyPart = buf.readInt();
								widget.animationA = buf.readInt();
								widget.subModelId = buf.readUnsignedShort();
								if (widget.subModelId == 65535) {
									widget.subModelId = -1;
								}

								widget.shapeId = buf.readUnsignedShort();
								if (widget.shapeId == 65535) {
									widget.shapeId = -1;
								}

								widget.opacity = buf.readUnsignedShort();
								widget.glowB = buf.readUnsignedShort();
								widget.tintA = buf.readUnsignedShort();
							}

							if (widget.type == 8) {
								widget.caption = buf.readString();
							}

							// The low 6 bits of the short are ORed into bits 11 to 16 of whatever
							// animStartFrame holds, which are the bits getText tests; for example
							// 69 & 63 = 5, shifted to 10240.
							if (widget.xOffset == 2) {
								widget.menuLabel = buf.readString();
								widget.actionLabel = buf.readString();
								widget.animStartFrame = widget.animStartFrame | (buf.readUnsignedShort() & 63) << 11;
							}

							if (widget.xOffset == 1 || widget.xOffset == 4 || widget.xOffset == 5 || widget.xOffset == 6) {
								widget.confirmText = buf.readString();
								// An empty string falls back to a fixed label for each of these
								// kinds.
								if (widget.confirmText.isEmpty()) {
									if (widget.xOffset == 1) {
										widget.confirmText = "Ok";
									}

									if (widget.xOffset == 4) {
										widget.confirmText = "Select";
									}

									if (widget.xOffset == 5) {
										widget.confirmText = "Select";
									}

									if (widget.xOffset == 6) {
										widget.confirmText = "Continue";
									}
								}
							}

							// Kinds 1, 4 and 5 set bit 22 (4194304) of animStartFrame, and kind 6
							// sets bit 0.
							if (widget.xOffset == 1 || widget.xOffset == 4 || widget.xOffset == 5) {
								widget.animStartFrame |= 4194304;
							}

							if (widget.xOffset == 6) {
								widget.animStartFrame |= 1;
							}
						}

						// Only files decoded in this pass are named, and an empty name file is
						// skipped.
						if (this.nameArchive != null) {
							byte[] nameBytes = this.nameArchive.getFile(group, fileIndex);
							if (nameBytes != null && nameBytes.length > 0) {
								PacketBuffer namebytes = new PacketBuffer(nameBytes);
								String name = namebytes.readString();
								this.idByName.put(name, group);
							}
						}
					}
				}
			}

			// Record the range of child indices attached to each layer.
			int layer;
			// Runs after every file is decoded, because a parent may come later in the group than
			// its children; each parent slot must be non-null.
			for (int i = 0; i < fileCount; ++i) {
				Widget[] rs = widgets[group];
				Widget widget = rs[i];
				if (widget != null && widget.parentId != -1) {
					layer = widget.parentId;
					// The low 16 bits of parentId give the parent's file index in this group. The
					// parent keeps the highest child index in hoverColor and the lowest in
					// clickMask.
					Widget parent = rs[layer & '\uffff'];
					if (i > parent.hoverColor) {
						parent.hoverColor = i;
					}

					if (i < parent.clickMask) {
						parent.clickMask = i;
					}
				}
			}

			// Marked loaded even when some slots stayed null; those slots are not retried until
			// clearGroup resets the flag.
			loaded[group] = true;
			return true;
		}
	}

	/**
	 * Bits 17 to 19 of the config flags give the number of parent links to climb, from 0 to 7;
	 * flags 0x40000 give 2, which returns the grandparent. A count of zero, reaching a root
	 * (parentId -1) or a parent that cannot be loaded all return null.
	 */
	public final Widget getAncestor(Widget widget) {
		int sceneId = this.getConfigFlags(widget) >> 17 & 7;
		if (sceneId == 0) {
			return null;
		} else {
			for (int i = 0; i < sceneId; ++i) {
				if (widget.parentId == -1) {
					return null;
				}
				widget = this.getWidget(widget.parentId);
				if (widget == null) {
					return null;
				}
			}

			return widget;
		}
	}

	/**
	 * Returns menuLabel only when bits 11 to 16 of the config flags are nonzero and the label has
	 * text beyond whitespace. For older-layout kind 2 widgets with no matching RangeNode, those
	 * bits include the value loadGroup ORed in.
	 */
	public final String getText(Widget widget) {
		return (getConfigFlags(widget) >> 11 & 63) == 0 ? null : widget.menuLabel != null && !widget.menuLabel.trim().isEmpty() ? widget.menuLabel : null;
	}

	/**
	 * Starts a drag only when none is in progress and the target has an anchor, which is its
	 * getAncestor result or else its parent field. On success it records the source, anchor and
	 * press position and resets ticks and moved. Otherwise it returns false and leaves dragState
	 * untouched.
	 */
	public final boolean beginDrag(int mouseX, int mouseY, Widget target) {
		DragState state = this.dragState;
		if (state.source != null) {
			return false;
		}
		if (target != null) {
			Widget parent = this.getAncestor(target);
			if (parent == null) {
				parent = target.parent;
			}
			if (parent != null) {
				Widget parent1 = this.getAncestor(target);
				if (parent1 == null) {
					parent1 = target.parent;
				}
				state.source = target;
				state.anchor = parent1;
				state.startX = mouseX;
				state.startY = mouseY;
				state.ticks = 0;
				state.moved = false;
				return true;
			}
		}
		return false;
	}
}
