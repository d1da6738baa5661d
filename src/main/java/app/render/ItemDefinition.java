/*
 * Builds item definitions from archive bytes and renders item models into icon sprites, keeping
 * results in three static LRU caches. getDefinition fills defaults and decodes an opcode stream.
 * It then rebuilds noted, placeholder and swap variants from two other definitions each, and
 * strips members content when isMembersWorld is false. getModel, getModelData and getPlayerModel
 * load, scale, recolour and light the model, and may first redirect to a stack-size variant.
 * buildIcon draws that model into the shared Rasterizer2D target, saving and restoring the
 * caller's target around its own drawing. sendSettings serialises ClientSettings into a pooled
 * buffer and queues it on the game executor.
 */
package app.render;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.holder.DataHolder;
import osrs.Client;

public final class ItemDefinition extends Node {

	public static int counter;
	/**
	 * Archive read with group 10 and the item id to get a definition's encoded bytes.
	 */
	public static CacheGroup itemArchive;
	public static CacheGroup modelArchive;
	/**
	 * Read when a definition is built, so definitions already in itemCache keep whatever members
	 * stripping applied when they were first loaded.
	 */
	public static boolean isMembersWorld;
	/**
	 * Font sprite used by buildIcon to draw the quantity label at the icon's top-left.
	 */
	public static Sprite textPainter;

	/**
	 * Definitions keyed by item id; the static block grows its capacity to 1024.
	 */
	public static final LruCache itemCache;
	/**
	 * Lit models keyed by item id, not model id, so items sharing a model each get their own
	 * entry.
	 */
	public static final LruCache modelCache;
	/**
	 * Icon sprites keyed by the packed long built in buildIcon; only 36x32 non-note icons are
	 * stored.
	 */
	public static final LruCache spriteCache;

	public DataHolder groundOptions;
	public String[] inventoryOptions;
	/**
	 * Indexed [option 0-4][slot 0-19]; rows are only allocated for options that opcode 43
	 * supplies.
	 */
	public String[][] multiOptions;

	public int category;
	/**
	 * Parallel to stackItemIds with 10 slots each, filled by opcodes 100-109; a zero amount marks
	 * an unused slot.
	 */
	public int[] stackAmounts;
	public int[] stackItemIds;
	public int unnotedId;
	public int notedId;
	public int modelScaleX;
	public int modelScaleY;
	public int modelScaleZ;
	public int ambient;
	public int contrast;
	public int team;
	public int weight;

	public NodeHashTable params;

	public boolean tradeable;
	public boolean tradeableAlt;
	public boolean quantityOverride;

	public int unplaceholderedId;
	public int placeholderId;
	public int unswapId;
	public int swapId;

	public int equipSlot;

	public int maleModelId;
	public int femaleModelId;
	public int maleModelOffset;
	public int femaleModel2Id;
	public int maleHatModelId;
	public int femaleModelOffset;
	public int femaleHatModelId;
	public int maleHeadModelId;

	public int itemId;
	public int femaleHeadModelId;
	public int modelId;
	public int maleExtraModelId;
	public String name;
	public int femaleExtraModelId;
	public String examine;
	public int noteAnimation;

	public short[] textureFrom;
	public short[] textureTo;
	public short[] recolorTo;
	public short[] recolorFrom;

	public int zoom2d;
	public int xan2d;
	public int yan2d;
	public int zan2d;
	public int xOffset2d;
	public int yOffset2d;
	/**
	 * 1 means stackable; stackable items have weight forced to 0 while decoding.
	 */
	public int stackable;
	public int cost;
	public int maleEquipAnimation;
	public int femaleEquipAnimation;
	public int lightness;
	public boolean members;

	/**
	 * Returns null when the model, or the note, placeholder or swap base icon it needs, cannot be
	 * built. Callers get a new sprite unless a cached 36x32 one exists.
	 */
	public static final IndexedSprite buildIcon(int id, int quantity, int outline, int shadow, int stackMode, boolean isNote, int width, int height) {
		// Quantity labels are only drawn on standard 36x32 icons
		if (width == 36 && height == 32 && quantity != -1) {
			// Mode 2 with quantity 1 stays 2, so the label then shows only for stackable items;
			// mode 2 with any other quantity becomes 1, which always labels. Non-standard sizes or
			// quantity -1 get mode 0, meaning no label.
			if (stackMode == 2 && quantity != 1) stackMode = 1;
		}
		else stackMode = 0;
		
		// Packs id in the low 16 bits, quantity from bit 16, outline at 38, stackMode at 40 and
		// shadow at 42; e.g. id 995, quantity 1000, the rest 0 gives 995 + 65,536,000 =
		// 65,536,995.
		long cacheKey = id + ((long) quantity << 16) + ((long) outline << 38) + ((long) shadow << 42) + ((long) stackMode << 40);
		LruCache cache = ItemDefinition.spriteCache;
		
		IndexedSprite result = null;
		if (!isNote && width == 36 && height == 32) {
			result = (IndexedSprite) cache.get(cacheKey);
			if (result != null) return result;
		}
		
		ItemDefinition def = getDefinition(id);
		
		// Picks the last slot in array order whose nonzero amount is at most quantity; with
		// amounts {2,3,4,5,25} and quantity 30 the slot for 25 wins.
		if (quantity > 1 && def.stackItemIds != null) {
			int targetId = -1;
			for (int q = 0; q < 10; q++) {
				if (quantity >= def.stackAmounts[q] && def.stackAmounts[q] != 0) {
					targetId = def.stackItemIds[q];
				}
			}
			if (targetId != -1) def = getDefinition(targetId);
		}
		
		Model model = def.getModel(1);
		if (model == null) return null;
		
		IndexedSprite stackSprite = null;
		// These recursive calls save and restore the raster target themselves, so they must finish
		// before this call saves and binds its own target. Noted icons render the unnoted item
		// with isNote set, which enlarges the zoom and skips the cache.
		if (def.notedId != -1) {
			stackSprite = buildIcon(def.unnotedId, 10, 1, 0, 0, true, width, height);
			if (stackSprite == null) return null;
		}
		else if (def.placeholderId != -1) {
			stackSprite = buildIcon(def.unplaceholderedId, quantity, outline, shadow, 0, false, width, height);
			if (stackSprite == null) return null;
		}
		else if (def.swapId != -1) {
			// The swap base icon is rendered without outline or shadow and drawn before the model,
			// so the model appears on top of it.
			stackSprite = buildIcon(def.unswapId, quantity, 0, 0, 0, false, width, height);
			if (stackSprite == null) return null;
		}
		
		int[] outerPixels = Rasterizer2D.pixels;
		int outerWidth = Rasterizer2D.width;
		int outerHeight = Rasterizer2D.height;
		float[] outerDepthBuffer = Rasterizer2D.depthBuffer;
		int[] outerClip = new int[4];
		Rasterizer2D.saveClip(outerClip);
		
		result = new IndexedSprite(width, height);
		// Redirects all 2D drawing into the new sprite's pixels with no depth buffer until the
		// outer target is rebound at the end.
		Rasterizer2D.bind(width, height, null, result.pixels2);
		Rasterizer2D.clear();
		Rasterizer.setClip();
		// Centres the 3D origin at half the height on both axes, e.g. (16, 16) for a 32-pixel
		// icon.
		Rasterizer.setOrigin(height >> 1, height >> 1);
		
		TextureSource stampTexture = Rasterizer.viewport;
		stampTexture.enabled = false;
		
		if (def.swapId != -1) stackSprite.drawOpaque(0, 0);
		
		int baseZoom = def.zoom2d;
		// Rescales zoom for non-standard widths; zoom 2000 at width 72 becomes 2000 * 32 / 72 =
		// 888.
		if (width != 36) baseZoom = baseZoom * 32 / width;
		
		// Note icons multiply the zoom by 1.5 (2000 becomes 3000); outline 2 multiplies it by 1.04
		// (2000 becomes 2080).
		if (isNote) baseZoom = (int) ((double) baseZoom * 1.5);
		else if (outline == 2) baseZoom = (int) ((double) baseZoom * 1.04);
		
		// Table values are shifted right by 16, so xan2d must be a valid index into both tables.
		int sinXan = (baseZoom * Rasterizer.sinTable[def.xan2d]) >> 16;
		int cosXan = (baseZoom * Rasterizer.cosTable[def.xan2d]) >> 16;
		
		model.computeBounds();
		model.drawPerspective(def.yan2d, def.zan2d, def.xan2d, def.xOffset2d, def.yOffset2d + (model.extentNeg / 2) + sinXan, def.yOffset2d + cosXan);
		
		// The placeholder base is drawn over the model but before outlining, so the outline wraps
		// both.
		if (def.placeholderId != -1) stackSprite.drawOpaque(0, 0);
		// Outline 1 adds an outline of colour value 1; outline 2 also adds a white one outside it.
		if (outline >= 1) result.outline(1);
		if (outline >= 2) result.outline(0xFFFFFF);
		if (shadow != 0) result.shadow(shadow);
		Rasterizer2D.bind(width, height, null, result.pixels2);
		
		// The note base is drawn after outline and shadow so those effects apply only to the
		// model.
		if (def.notedId != -1) stackSprite.drawOpaque(0, 0);
		if (stackMode == 1 || (stackMode == 2 && def.stackable == 1)) {
			String label;
			// Under 100,000 shows the exact yellow count; under 10,000,000 shows white thousands
			// (250,000 gives 250K); larger shows green millions (15,000,000 gives 15M).
			if (quantity < 100000) label = text.Stepper.format("<col=ffff00>", quantity, "</col>");
			else if (quantity < 10000000) label = "<col=ffffff>" + (quantity / 1000) + "K</col>";
			else label = "<col=00ff80>" + (quantity / 1000000) + "M</col>";
			textPainter.drawText(0, 9, 0xFFFF00, 1, label);
		}
		
		// Uses the same condition as the lookup above, so notes and other sizes are rebuilt on
		// every call.
		if (!isNote && width == 36 && height == 32) {
			cache.put(result, cacheKey);
		}
		
		// Restores the caller's target, clip and texture flag so later drawing continues where it
		// was.
		Rasterizer2D.bind(outerWidth, outerHeight, outerDepthBuffer, outerPixels);
		Rasterizer2D.loadClip(outerClip);
		Rasterizer.setClip();
		stampTexture.enabled = true;
		return result;
	}

	/**
	 * Cache hits return the shared instance, so callers must not mutate it. A miss decodes the
	 * bytes, derives variant fields, applies members stripping and then caches the result.
	 */
	public static ItemDefinition getDefinition(int itemId) {
		ItemDefinition cached = (ItemDefinition) itemCache.get(itemId);
		if (cached != null) return cached;
		
		// When the archive has no bytes for this id, the defaults below become the whole
		// definition.
		byte[] data = itemArchive.getFile(10, itemId);
		ItemDefinition def = new ItemDefinition();
		
		def.name = "null";
		def.examine = "null";
		def.zoom2d = 2000;
		def.xan2d = 0;
		def.yan2d = 0;
		def.zan2d = 0;
		def.xOffset2d = 0;
		def.yOffset2d = 0;
		def.stackable = 0;
		def.cost = 1;
		def.maleEquipAnimation = -1;
		def.femaleEquipAnimation = -1;
		def.lightness = -1;
		def.members = false;
		// Five inventory slots, with "Drop" in slot 4 unless opcode 39 replaces it.
		def.inventoryOptions = new String[]{null, null, null, null, "Drop"};
		def.multiOptions = null;
		def.category = -1;
		def.unnotedId = -1;
		def.notedId = -1;
		def.modelScaleX = 128;
		def.modelScaleY = 128;
		def.modelScaleZ = 128;
		def.ambient = 0;
		def.contrast = 0;
		def.team = 0;
		def.weight = 0;
		def.tradeable = true;
		def.tradeableAlt = false;
		def.quantityOverride = false;
		def.unplaceholderedId = -1;
		def.placeholderId = -1;
		def.unswapId = -1;
		def.swapId = -1;
		def.equipSlot = -2;
		def.maleModelId = -1;
		def.femaleModelId = -1;
		def.maleModelOffset = 0;
		def.femaleModel2Id = -1;
		def.maleHatModelId = -1;
		def.femaleModelOffset = 0;
		def.femaleHatModelId = -1;
		def.maleHeadModelId = -1;
		def.femaleHeadModelId = -1;
		def.maleExtraModelId = -1;
		def.femaleExtraModelId = -1;
		def.noteAnimation = -1;
		def.groundOptions = new DataHolder(8);
		// Ground options start with "Take" at index 2.
		def.groundOptions.putText(2, "Take");
		def.itemId = itemId;
		
		if (data != null) {
			PacketBuffer buf = new PacketBuffer(data);
			// Each opcode selects how many bytes follow; an unrecognised opcode reads nothing
			// more, so its next byte is taken as another opcode.
			while (true) {
				int opcode = buf.readUnsignedByte();
				if (opcode == 0) break;
				if (opcode == 2) def.name = buf.readString();
				else if (opcode == 3) def.examine = buf.readString();
				else if (opcode == 4) def.zoom2d = buf.readUnsignedShort();
				else if (opcode == 5) def.xan2d = buf.readUnsignedShort();
				else if (opcode == 6) def.yan2d = buf.readUnsignedShort();
				else if (opcode == 7) {
					def.xOffset2d = buf.readUnsignedShort();
					// Converts the unsigned short to signed: 65535 becomes -1 and 40000 becomes
					// -25536.
					if (def.xOffset2d > 32767) def.xOffset2d -= 65536;
				}
				else if (opcode == 8) {
					def.yOffset2d = buf.readUnsignedShort();
					if (def.yOffset2d > 32767) def.yOffset2d -= 65536;
				}
				else if (opcode == 9) buf.readString();
				else if (opcode == 11) def.stackable = 1;
				else if (opcode == 12) def.cost = buf.readInt();
				else if (opcode == 13) def.maleEquipAnimation = buf.readUnsignedByte();
				else if (opcode == 14) def.femaleEquipAnimation = buf.readUnsignedByte();
				else if (opcode == 15) def.tradeable = false;
				else if (opcode == 16) def.members = true;
				else if (opcode == 27) def.lightness = buf.readUnsignedByte();
				else if (opcode == 30 || opcode == 31 || opcode == 32 || opcode == 33 || opcode == 34) {
					def.groundOptions.readEntry(buf, opcode, 200, 201, 202);
				}
				else if (opcode == 35 || opcode == 36 || opcode == 37 || opcode == 38 || opcode == 39) {
					// Opcodes 35-39 map to slots 0-4, e.g. 37 sets slot 2.
					def.inventoryOptions[opcode - 35] = buf.readString();
				}
				else if (opcode == 40) {
					// The count is one unsigned byte, so at most 255 recolour pairs.
					int paramCount = buf.readUnsignedByte();
					def.recolorFrom = new short[paramCount];
					def.recolorTo = new short[paramCount];
					for (int j = 0; j < paramCount; j++) {
						def.recolorFrom[j] = (short) buf.readUnsignedShort();
						def.recolorTo[j] = (short) buf.readUnsignedShort();
					}
				}
				else if (opcode == 41) {
					int paramCount = buf.readUnsignedByte();
					def.textureFrom = new short[paramCount];
					def.textureTo = new short[paramCount];
					for (int j = 0; j < paramCount; j++) {
						def.textureFrom[j] = (short) buf.readUnsignedShort();
						def.textureTo[j] = (short) buf.readUnsignedShort();
					}
				}
				else if (opcode == 42) def.equipSlot = buf.readByte();
				else if (opcode == 43) {
					// The first byte picks the option row; rows outside 0-4 still have their
					// strings read, but they are discarded so decoding stays aligned.
					int optionCount = buf.readUnsignedByte();
					if (def.multiOptions == null) def.multiOptions = new String[5][];
					boolean validOption = optionCount >= 0 && optionCount < 5;
					if (validOption && def.multiOptions[optionCount] == null) def.multiOptions[optionCount] = new String[20];
					while (true) {
						// Slot bytes are stored minus one, so a 0 byte ends the list and a 1 byte
						// fills slot 0; slots beyond 19 are read and dropped.
						int slot = buf.readUnsignedByte() - 1;
						if (slot == -1) break;
						String optionText = buf.readString();
						if (validOption && slot >= 0 && slot < 20) def.multiOptions[optionCount][slot] = optionText;
					}
				}
				else if (opcode == 44) def.modelId = buf.readInt();
				else if (opcode == 45) {
					def.maleModelId = buf.readInt();
					def.maleModelOffset = buf.readUnsignedByte();
				}
				else if (opcode == 46) def.femaleModelId = buf.readInt();
				else if (opcode == 47) def.femaleHatModelId = buf.readInt();
				else if (opcode == 48) {
					def.femaleModel2Id = buf.readInt();
					def.femaleModelOffset = buf.readUnsignedByte();
				}
				else if (opcode == 49) def.maleHatModelId = buf.readInt();
				else if (opcode == 50) def.maleHeadModelId = buf.readInt();
				else if (opcode == 51) def.femaleHeadModelId = buf.readInt();
				else if (opcode == 52) def.maleExtraModelId = buf.readInt();
				else if (opcode == 53) def.femaleExtraModelId = buf.readInt();
				else if (opcode == 54) def.noteAnimation = buf.readInt();
				else if (opcode == 249) def.params = Game.readParams(buf, def.params);
				else if (opcode == 65) {
					def.tradeableAlt = true;
					def.quantityOverride = true;
				}
				else if (opcode == 75) def.weight = buf.readShortSigned();
				else if (opcode == 94) def.category = buf.readUnsignedShort();
				else if (opcode == 95) def.zan2d = buf.readUnsignedShort();
				else if (opcode == 97) def.unnotedId = buf.readUnsignedShort();
				else if (opcode == 98) def.notedId = buf.readUnsignedShort();
				else if (opcode >= 100 && opcode < 110) {
					// Arrays are allocated on the first stack opcode; opcode 100 fills slot 0 and
					// 109 fills slot 9.
					if (def.stackItemIds == null) {
						def.stackItemIds = new int[10];
						def.stackAmounts = new int[10];
					}
					def.stackItemIds[opcode - 100] = buf.readUnsignedShort();
					def.stackAmounts[opcode - 100] = buf.readUnsignedShort();
				}
				else if (opcode == 110) def.modelScaleX = buf.readUnsignedShort();
				else if (opcode == 111) def.modelScaleY = buf.readUnsignedShort();
				else if (opcode == 112) def.modelScaleZ = buf.readUnsignedShort();
				else if (opcode == 113) def.ambient = buf.readByte();
				else if (opcode == 114) def.contrast = buf.readByte() * 5;
				else if (opcode == 115) def.team = buf.readUnsignedByte();
				else if (opcode == 139) def.unplaceholderedId = buf.readUnsignedShort();
				else if (opcode == 140) def.placeholderId = buf.readUnsignedShort();
				else if (opcode == 148) def.unswapId = buf.readUnsignedShort();
				else if (opcode == 149) def.swapId = buf.readUnsignedShort();
				else if (opcode == 200 || opcode == 201 || opcode == 202) {
					def.groundOptions.readEntry(buf, opcode, 200, 201, 202);
				}
			}
		}
		
		int notedId;
		if (def.stackable == 1) {
			def.weight = 0;
		}
		
		Client.game.version.getClass();
		
		notedId = def.notedId;
		if (notedId != -1) {
			// Model and view come from the notedId definition; name, members, cost and
			// tradeability come from the unnotedId definition.
			ItemDefinition placeholderTemplate = getDefinition(notedId);
			ItemDefinition unnotedTemplate = getDefinition(def.unnotedId);
			def.modelId = placeholderTemplate.modelId;
			def.zoom2d = placeholderTemplate.zoom2d;
			def.xan2d = placeholderTemplate.xan2d;
			def.yan2d = placeholderTemplate.yan2d;
			def.zan2d = placeholderTemplate.zan2d;
			def.xOffset2d = placeholderTemplate.xOffset2d;
			def.yOffset2d = placeholderTemplate.yOffset2d;
			def.recolorFrom = placeholderTemplate.recolorFrom;
			def.recolorTo = placeholderTemplate.recolorTo;
			def.textureFrom = placeholderTemplate.textureFrom;
			def.textureTo = placeholderTemplate.textureTo;
			def.name = unnotedTemplate.name;
			def.examine = "Swap this note at any bank for the equivalent item";
			def.members = unnotedTemplate.members;
			def.cost = unnotedTemplate.cost;
			def.tradeable = unnotedTemplate.tradeable;
			def.stackable = 1;
		}
		
		int unplaceholderedId = def.placeholderId;
		if (unplaceholderedId != -1) {
			// View fields come from the placeholderId definition; everything shown to the player
			// comes from the unplaceholderedId definition.
			ItemDefinition placeholderTemplate = getDefinition(unplaceholderedId);
			ItemDefinition sourceTemplate = getDefinition(def.unplaceholderedId);
			def.modelId = placeholderTemplate.modelId;
			def.zoom2d = placeholderTemplate.zoom2d;
			def.xan2d = placeholderTemplate.xan2d;
			def.yan2d = placeholderTemplate.yan2d;
			def.zan2d = placeholderTemplate.zan2d;
			def.xOffset2d = placeholderTemplate.xOffset2d;
			def.yOffset2d = placeholderTemplate.yOffset2d;
			def.recolorFrom = sourceTemplate.recolorFrom;
			def.recolorTo = sourceTemplate.recolorTo;
			def.textureFrom = sourceTemplate.textureFrom;
			def.textureTo = sourceTemplate.textureTo;
			def.name = sourceTemplate.name;
			def.examine = sourceTemplate.examine;
			def.members = sourceTemplate.members;
			def.stackable = sourceTemplate.stackable;
			def.maleEquipAnimation = sourceTemplate.maleEquipAnimation;
			def.femaleEquipAnimation = sourceTemplate.femaleEquipAnimation;
			def.lightness = sourceTemplate.lightness;
			def.maleModelId = sourceTemplate.maleModelId;
			def.femaleModelId = sourceTemplate.femaleModelId;
			def.femaleHatModelId = sourceTemplate.femaleHatModelId;
			def.femaleModel2Id = sourceTemplate.femaleModel2Id;
			def.maleHatModelId = sourceTemplate.maleHatModelId;
			def.maleHeadModelId = sourceTemplate.maleHeadModelId;
			def.femaleHeadModelId = sourceTemplate.femaleHeadModelId;
			def.maleExtraModelId = sourceTemplate.maleExtraModelId;
			def.femaleExtraModelId = sourceTemplate.femaleExtraModelId;
			def.noteAnimation = sourceTemplate.noteAnimation;
			def.team = sourceTemplate.team;
			// Assigns the source's DataHolder itself, so both definitions share one ground option
			// object.
			def.groundOptions = sourceTemplate.groundOptions;
			def.weight = sourceTemplate.weight;
			def.inventoryOptions = new String[5];
			if (sourceTemplate.inventoryOptions != null) {
				// Copies only the first four options; slot 4 is always replaced with "Discard".
				for (int i = 0; i < 4; i++) def.inventoryOptions[i] = sourceTemplate.inventoryOptions[i];
			}
			def.inventoryOptions[4] = "Discard";
			if (sourceTemplate.multiOptions != null) {
				def.multiOptions = new String[5][];
				// Copies four rows into a fresh five-row array; the rows themselves are shared
				// with the source.
				System.arraycopy(sourceTemplate.multiOptions, 0, def.multiOptions, 0, 4);
			}
			else {
				def.multiOptions = null;
			}
			def.cost = 0;
			def.tradeable = false;
		}
		
		int unswapId = def.swapId;
		if (unswapId != -1) {
			// View, category and stackability come from the swapId definition; only name and
			// examine come from unswapId. Members is forced false, so the members block below
			// never runs for these.
			ItemDefinition placeholderTemplate = getDefinition(unswapId);
			ItemDefinition sourceTemplate = getDefinition(def.unswapId);
			def.modelId = placeholderTemplate.modelId;
			def.zoom2d = placeholderTemplate.zoom2d;
			def.xan2d = placeholderTemplate.xan2d;
			def.yan2d = placeholderTemplate.yan2d;
			def.zan2d = placeholderTemplate.zan2d;
			def.xOffset2d = placeholderTemplate.xOffset2d;
			def.yOffset2d = placeholderTemplate.yOffset2d;
			def.recolorFrom = placeholderTemplate.recolorFrom;
			def.recolorTo = placeholderTemplate.recolorTo;
			def.textureFrom = placeholderTemplate.textureFrom;
			def.textureTo = placeholderTemplate.textureTo;
			def.category = placeholderTemplate.category;
			def.stackable = placeholderTemplate.stackable;
			def.name = sourceTemplate.name;
			def.examine = sourceTemplate.examine;
			def.cost = 0;
			def.members = false;
			def.tradeable = false;
			def.tradeableAlt = false;
			def.quantityOverride = false;
		}
		
		// Strip members-only features when not on a members world
		if (!isMembersWorld && def.members) {
			if (def.notedId == -1 && def.placeholderId == -1 && def.swapId == -1) {
				def.name = text.Stepper.appendTo(new StringBuilder(), def.name, " (Members)");
			}
			def.examine = "Login to a members' server to use this object.";
			def.quantityOverride = false;
			def.tradeable = false;
			((ArrayList<String>)def.groundOptions.store).clear();
			((ArrayList<String>)def.groundOptions.table).clear();
			((ArrayList<String>)def.groundOptions.index).clear();
			((ArrayList<String>)def.groundOptions.logger).clear();
			def.groundOptions.putText(2, "Take");
			for (int i = 0; i < def.inventoryOptions.length; i++) {
				if (i != 4) {
					if (def.multiOptions != null) def.multiOptions[i] = null;
					def.inventoryOptions[i] = null;
				}
			}
			def.equipSlot = -2;
			def.team = 0;
			def.category = -1;
			
			if (def.params != null) {
				boolean hasMembersParams = false;
				// Unlinking a node inside the walk is followed by takeNext, so removal does not
				// end the iteration.
				def.params.nextIndex = 0;
				LinkNode paramNode = def.params.takeNext();
				while (paramNode != null) {
					// Params whose definition is visible are removed; the table is kept only if at
					// least one non-visible param remains, otherwise params becomes null.
					if (ParamDefinition.load((int) paramNode.key).visible) {
						paramNode.unlink();
						paramNode = def.params.takeNext();
					}
					else {
						hasMembersParams = true;
						paramNode = def.params.takeNext();
					}
				}
				if (!hasMembersParams) def.params = null;
			}
		}
		
		// Cached only after all variant rules and stripping have run, so every later lookup sees
		// the final fields.
		itemCache.put(def, itemId);
		return def;
	}

	public static void sendSettings() {
		// getClass() throws a NullPointerException here if the game or settings object is null,
		// before any buffer is taken.
		Client.game.getClass();
		ClientSettings settings = Client.clientSettings;
		settings.getClass();
		PacketBuffer buffer = new PacketBuffer();
		// Returns any array the new buffer already holds to the pool before replacing it with a
		// pooled one.
		if (buffer.data != null) BufferPool.release(buffer.data);
		buffer.data = null;
		buffer.data = BufferPool.obtain(419, true);
		buffer.position = 0;
		buffer.writeByte(12);
		buffer.writeByte(settings.resizable ? 1 : 0);
		buffer.writeByte(settings.fullscreen ? 1 : 0);
		buffer.writeByte(settings.screenMode);
		LinkedHashMap<Integer, Integer> params = settings.params;
		// The entry count is written as one byte, followed by each key and value as big-endian
		// ints.
		buffer.writeByte(params.size());
		for (Map.Entry<Integer, Integer> entry : params.entrySet()) {
			buffer.writeIntBE(entry.getKey());
			buffer.writeIntBE(entry.getValue());
		}
		String username = settings.username;
		// A null username is sent as an empty null-terminated string.
		buffer.writeStringNullTerminated(username == null ? "" : username);
		buffer.writeByte(settings.remember ? 1 : 0);
		// Scale is sent as a percentage byte, e.g. 1.25 becomes 125.
		buffer.writeByte((int)(settings.scale * 100.0));
		buffer.writeByte(settings.width);
		buffer.writeByte(settings.height);
		buffer.writeByte(settings.minWidth);
		buffer.writeByte(settings.minHeight);
		buffer.writeByte(settings.sound ? 1 : 0);
		buffer.writeIntBE(settings.language);
		buffer.writeByte(settings.world);
		buffer.writeByte(settings.debug ? 1 : 0);
		buffer.writeByte(1);
		buffer.writeShort(settings.requestId);
		Game.startExecutor();
		// Ensures the executor exists before queuing the packet task, which runs asynchronously.
		Client.game.executor.execute(new tasks.PacketTask(25, buffer));
	}

	static {
		itemCache = new LruCache(64);
		modelCache = new LruCache(50);
		spriteCache = new LruCache(200);
		// Grow the definition cache to a power of two of at least 1024 entries
		int itemCacheCapacity = 1024;
		if (itemCacheCapacity > ItemDefinition.itemCache.capacity) {
			// Doubles up from 1 until reaching 1024 (1, 2, 4, ..., 1024), then clears the cache
			// and replaces its table with one of that size.
			ItemDefinition.itemCache.capacity = 1;
			while (ItemDefinition.itemCache.capacity < itemCacheCapacity) {
				ItemDefinition.itemCache.capacity += ItemDefinition.itemCache.capacity;
			}
			ItemDefinition.itemCache.clear();
			ItemDefinition.itemCache.table = new NodeHashTable(ItemDefinition.itemCache.capacity);
		}
		ItemDefinition.itemCache.initialCapacity = ItemDefinition.itemCache.capacity;
	}

	/**
	 * A stack variant's model is built at amount 1, so redirection happens at most one step. A
	 * missing model returns null and is not cached, so it is retried on the next call.
	 */
	public final Model getModel(int amount) {
		if (stackItemIds != null && amount > 1) {
			int targetId = -1;
			for (int q = 0; q < 10; q++) {
				if (amount >= stackAmounts[q] && stackAmounts[q] != 0) {
					targetId = stackItemIds[q];
				}
			}
			if (targetId != -1) {
				return getDefinition(targetId).getModel(1);
			}
		}
		Model cached = (Model) modelCache.get(itemId);
		if (cached != null) {
			return cached;
		}
		
		ModelData2 data = ModelData2.loadFromArchive(modelArchive, modelId);
		if (data == null) {
			return null;
		}
		// Scaling is skipped when all three factors are the neutral 128.
		if (modelScaleX != 128 || modelScaleY != 128 || modelScaleZ != 128) {
			data.scale(modelScaleX, modelScaleY, modelScaleZ);
		}
		applyColours(data, null);
		// Light values add fixed bases to the definition's offsets, e.g. ambient 0 and contrast 50
		// give 64 and 818.
		Model model = data.light(ambient + 64, contrast + 768, -50, -10, -50);
		model.outline = true;
		modelCache.put(model, itemId);
		return model;
	}

	/**
	 * Same variant choice, scaling and recolouring as getModel, but unlit and without consulting
	 * any cache.
	 */
	public final ModelData2 getModelData(int amount) {
		if (stackItemIds != null && amount > 1) {
			int targetId = -1;
			for (int q = 0; q < 10; q++) {
				if (amount >= stackAmounts[q] && stackAmounts[q] != 0) {
					targetId = stackItemIds[q];
				}
			}
			if (targetId != -1) {
				return getDefinition(targetId).getModelData(1);
			}
		}
		
		ModelData2 data = ModelData2.loadFromArchive(modelArchive, modelId);
		if (data == null) {
			return null;
		}
		if (modelScaleX != 128 || modelScaleY != 128 || modelScaleZ != 128) {
			data.scale(modelScaleX, modelScaleY, modelScaleZ);
		}
		applyColours(data, null);
		return data;
	}

	/**
	 * Uses the same threshold rule as getModel; returns this definition when no slot matches or
	 * amount is 1 or less.
	 */
	public final ItemDefinition getVariant(int amount) {
		if (stackItemIds != null && amount > 1) {
			int targetId = -1;
			for (int q = 0; q < 10; q++) {
				if (amount >= stackAmounts[q] && stackAmounts[q] != 0) targetId = stackItemIds[q];
			}
			if (targetId != -1) return getDefinition(targetId);
		}
		return this;
	}

	public final void applyColours(ModelData2 model, ShapeState state) {
		if (recolorFrom != null) {
			short[] targetColours = recolorTo;
			// State colours replace the definition's only when their length equals recolorTo's;
			// with 3 pairs, a state array of length 2 is ignored.
			if (state != null && state.primaryData != null && state.primaryData.length == recolorTo.length) targetColours = state.primaryData;
			for (int i = 0; i < recolorFrom.length; i++) model.replaceFaceColor(recolorFrom[i], targetColours[i]);
		}
		if (textureFrom != null) {
			short[] targetTextures = textureTo;
			if (state != null && state.secondaryData != null && state.secondaryData.length == textureTo.length) targetTextures = state.secondaryData;
			for (int i = 0; i < textureFrom.length; i++) model.replaceFaceTexture(textureFrom[i], targetTextures[i]);
		}
	}

	/**
	 * The result is cached on the state rather than in modelCache, and the model id comes from
	 * state.mode instead of modelId.
	 */
	public final Model getPlayerModel(ShapeState state) {
		Model cached = state.handle;
		if (cached != null) {
			return cached;
		}
		
		ModelData2 data = ModelData2.loadFromArchive(modelArchive, state.mode);
		if (data == null) {
			return null;
		}
		if (modelScaleX != 128 || modelScaleY != 128 || modelScaleZ != 128) {
			data.scale(modelScaleX, modelScaleY, modelScaleZ);
		}
		applyColours(data, state);
		Model model = data.light(ambient + 64, contrast + 768, -50, -10, -50);
		model.outline = true;
		state.handle = model;
		return model;
	}
}
