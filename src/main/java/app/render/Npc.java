/*
 * Decodes an actor's appearance from a packet buffer and turns it into a renderable model. decode
 * reads, in a fixed order, twelve equipment slots, twelve extra slots, five body colors, seven
 * animation ids, the name, levels, per-slot shape overrides, three action strings and gender, then
 * hands these to a PlayerLook. buildModel asks that PlayerLook for a model and, inside the
 * frameStart to frameEnd cycle window, merges an attached renderModel into a new combined model.
 * Three DataType fields cache lookups on nameKey; decode resets them to PENDING, and each check
 * method resolves its field once to YES or NO.
 */
package app.render;

import java.util.HashMap;

import crypto.FriendList;
import osrs.Client;
import app.util.NameUtil;

public final class Npc extends Actor {

    /**
     * Key built from the decoded name with Game.nameEncoding; isCachedReady and isLoaded look it
     * up, and isOnPlayerList uses its text.
     */
    public NameKey nameKey;

    /**
     * decode overwrites indices 0 to 2 and needs the array already allocated with at least three
     * slots.
     */
    public String[] actions;

    /**
     * True when the decoded byte is 1, forced false when Client.interactionMode is 0 and
     * Client.interactionLevel is at least 2.
     */
    public boolean interactable;

    /**
     * Reset to 0 on each decode, then set from the equipped items as decode describes.
     */
    public int team;

    public PlayerLook appearance;

    public int levelValue;

    /**
     * turnSpeed and applySkin are signed bytes read straight after the body type at the start of
     * the block.
     */
    public int turnSpeed;

    public int applySkin;

    public int turnLeftAnimation;

    public int turnRightAnimation;

    /**
     * When set, buildModel uses neither the alternative target nor the attached renderModel.
     */
    public boolean hasCustomModel;

    /**
     * Lazy result of isOnPlayerList; PENDING means not yet computed.
     */
    public DataType listState;

    /**
     * Extra model merged into the built model while Client.cycle is in [frameStart, frameEnd);
     * buildModel drops it once the cycle reaches frameEnd.
     */
    public Model renderModel;

    /**
     * Lazy result of isCachedReady; PENDING means not yet computed.
     */
    public DataType modelState;

    public int combatLevel;

    public int frameStart;

    public int frameEnd;

    /**
     * positionX, boundsStartX, boundsStartY and boundsEndY place the attached model: buildModel
     * shifts it by (boundsStartX - sceneX, boundsStartY - boundsEndY, positionX - sceneY) before
     * merging.
     */
    public int positionX;

    public int skillLevel;

    public int boundsStartX;

    public int boundsEndY;

    /**
     * Lazy result of isLoaded; PENDING means not yet computed.
     */
    public DataType menuState;

    public int positionZ;

    public int sizeValue;

    public int boundsStartY;

    /**
     * Set by decode to tileSize * 128 * 0.4, truncated: 51 for size 1 and 102 for size 2; getWidth
     * and getSize report it.
     */
    public int modelRadius;

    /**
     * Animation ids from the appearance block; -1 means none.
     */
    public int standAnimation;
    public int turnAnimation;
    /**
     * Copied from turnAnimation by decode rather than read on its own.
     */
    public int turnAnimationCopy;
    public int walkBackAnimation;
    public int idleAnimation;
    public int walkAnimation;
    public int runAnimation;
    public int runAnimationCopy;
    /**
     * Turn of the attached model, in steps of 512: 0, 512, 1024 or 1536.
     */
    public int quadrantRotation;

    /**
     * Player state written by PlayerSync's update blocks.
     */
    public boolean isHidden;
    public int INTERACTING_ANIM_ID;
    public int headIconPk = -1;
    public int headIconPrayer = -1;
    public int titleIndex;
    public int skullIcon;
    public int idleTicks;
    /**
     * Set when the overhead text was sent as automatic chat.
     */
    public boolean isAutoChat;
    /**
     * Set when the chat filter hides this player's overhead text.
     */
    public boolean overheadTextHidden;
    /**
     * The actor this player faces and acts on (-1 for none), and the byte sent with it; set by
     * Client.setInteracting.
     */
    public int interactingIndex = -1;
    public int interactingExtra;

    /**
     * Reads the whole block from offset 0 in a fixed order. Whether each optional part is present
     * is signalled inside the stream, so every value must be consumed even when it is not kept, or
     * later fields are read from the wrong place.
     */
    public final void decode(PacketBuffer buffer) {
        buffer.position = 0;
        byte bodyType = buffer.readByte();
        this.turnSpeed = buffer.readByte();
        this.applySkin = buffer.readByte();
        // team is cleared first so an actor that no longer wears a team item ends at 0.
        this.team = 0;
        int[] equipment = new int[12];
        int transformId = -1;

        for (int slot = 0; slot < 12; ++slot) {
            int value = buffer.readUnsignedByte();
            // A zero byte is an empty slot one byte long; otherwise it is the high byte of a
            // two-byte value, e.g. 0x08 then 0x05 gives 2053.
            if (value == 0) {
                equipment[slot] = 0;
            } else {
                value = buffer.readUnsignedByte() + (value << 8);
                // 65535 in the first slot means the rest is a transformed definition id
                if (slot == 0 && value == 65535) {
                    transformId = buffer.readUnsignedShort();
                    // Leaving the loop here keeps the later equipment slots at 0, and the next
                    // bytes are read as the extra slots.
                    break;
                }

                equipment[slot] = value;

                // Values from 2048 up are item ids offset by 2048, e.g. 2053 is item 5. The last
                // item with a nonzero team sets team.
                if (value >= 2048) {
                    value -= 2048;
                    int team = ItemDefinition.getDefinition(value).team;
                    if (team != 0) {
                        this.team = team;
                    }
                }
            }
        }

        int[] extraSlots = new int[12];

        for (int slot = 0; slot < 12; ++slot) {
            int value = buffer.readUnsignedByte();
            if (value == 0) {
                extraSlots[slot] = 0;
            } else {
                // Same one-or-two-byte encoding as the equipment slots, but with no escape value.
                extraSlots[slot] = (value << 8) + buffer.readUnsignedByte();
            }
        }

        int[] bodyColors = new int[5];

        for (int part = 0; part < 5; ++part) {
            int color = buffer.readUnsignedByte();
            // An index past the end of that part's color table becomes 0, e.g. 9 for a table of
            // length 8.
            if (color < 0 || color >= Game.colorTables[part].length) {
                color = 0;
            }

            bodyColors[part] = color;
        }

        // Each animation id is an unsigned short in which 65535 becomes -1.
        this.standAnimation = buffer.readUnsignedShort();
        if (this.standAnimation == 65535) {
            this.standAnimation = -1;
        }

        this.turnAnimation = buffer.readUnsignedShort();
        if (this.turnAnimation == 65535) {
            this.turnAnimation = -1;
        }

        this.turnAnimationCopy = this.turnAnimation;
        this.walkBackAnimation = buffer.readUnsignedShort();
        if (this.walkBackAnimation == 65535) {
            this.walkBackAnimation = -1;
        }

        this.idleAnimation = buffer.readUnsignedShort();
        if (this.idleAnimation == 65535) {
            this.idleAnimation = -1;
        }

        this.walkAnimation = buffer.readUnsignedShort();
        if (this.walkAnimation == 65535) {
            this.walkAnimation = -1;
        }

        this.runAnimation = buffer.readUnsignedShort();
        if (this.runAnimation == 65535) {
            this.runAnimation = -1;
        }

        this.runAnimationCopy = buffer.readUnsignedShort();
        if (this.runAnimationCopy == 65535) {
            this.runAnimationCopy = -1;
        }

        String name = buffer.readString();
        this.nameKey = new NameKey(name, Game.nameEncoding);

        // Reset so the three list checks are worked out again for the newly decoded name.
        this.modelState = DataType.PENDING;
        this.menuState = DataType.PENDING;
        this.listState = DataType.PENDING;
        // The local player's name is also stored in Game.localPlayerName.
        if (Client.localPlayerIndex == this.index) {
            Game.localPlayerName = name;
        }

        this.combatLevel = buffer.readUnsignedByte();
        this.skillLevel = buffer.readUnsignedShort();
        this.interactable = buffer.readUnsignedByte() == 1;
        if (0 == Client.interactionMode && Client.interactionLevel >= 2) {
            this.interactable = false;
        }

        // Bit 15 is the dirty flag, and bits 12 down to 1 mark which of slots 0 to 11 carry shape
        // data. A value of 0 or exactly 32768 (only the dirty flag) means no shape data. Example:
        // 36864 sets bits 15 and 12, so only slot 0 is read and dirty is true.
        int shapeFlags = buffer.readUnsignedShort();
        boolean shapeDirty = (shapeFlags >> 15 & 1) == 1;
        ShapeState[] shapes;
        if (shapeFlags > 0 && shapeFlags != 32768) {
            shapes = new ShapeState[12];

            for (int slot = 0; slot < 12; ++slot) {
                if ((shapeFlags >> 12 - slot & 1) == 1) {
                    // Derived from the equipment value the same way as item ids, so it is an item
                    // id only for values from 2048 up.
                    int itemId = equipment[slot] - 2048;
                    // Mask bits: 1 primary pair, 2 secondary pair, 4 start and last index, 8 end
                    // and mark index; the parts are read in that order.
                    int mask = buffer.readUnsignedByte();
                    boolean hasPrimary = (mask & 1) != 0;
                    boolean hasSecondary = (mask & 2) != 0;
                    boolean hasStart = (mask & 4) != 0;
                    boolean hasEnd = (mask & 8) != 0;
                    ShapeState shape = new ShapeState(itemId);
                    if (hasPrimary) {
                        int[] targets = new int[2];
                        // The low and high nibbles name up to two target indices, and 15 means no
                        // value follows. Example: 0xF1 reads one short, for index 1, and skips the
                        // second.
                        int packed = buffer.readUnsignedByte();
                        targets[0] = packed & 15;
                        targets[1] = packed >> 4 & 15;
                        boolean canStore = null != shape.primaryData && shape.primaryData.length == 2;

                        for (int entry = 0; entry < 2; ++entry) {
                            if (targets[entry] != 15) {
                                // The short is read even when canStore is false so the buffer
                                // stays aligned.
                                short value = (short) buffer.readUnsignedShort();
                                if (canStore) {
                                    shape.primaryData[targets[entry]] = value;
                                }
                            }
                        }
                    }

                    if (hasSecondary) {
                        int[] targets = new int[2];
                        int packed = buffer.readUnsignedByte();
                        targets[0] = packed & 15;
                        targets[1] = packed >> 4 & 15;
                        boolean canStore = shape.secondaryData != null && shape.secondaryData.length == 2;

                        for (int entry = 0; entry < 2; ++entry) {
                            if (targets[entry] != 15) {
                                short value = (short) buffer.readUnsignedShort();
                                if (canStore) {
                                    shape.secondaryData[targets[entry]] = value;
                                }
                            }
                        }
                    }

                    if (hasStart) {
                        shape.startIndex = buffer.readInt();
                        shape.lastIndex = buffer.readInt();
                    }

                    if (hasEnd) {
                        shape.endIndex = buffer.readInt();
                        shape.markIndex = buffer.readInt();
                    }

                    shapes[slot] = shape;
                }
            }
        } else {
            shapes = null;
        }

        for (int action = 0; action < 3; ++action) {
            this.actions[action] = buffer.readString();
        }

        byte gender = buffer.readByte();
        // The PlayerLook is created once and reused by later decodes.
        if (this.appearance == null) {
            this.appearance = new PlayerLook();
        }

        PlayerLook look = this.appearance;
        look.shapeStates = shapes;
        look.dirty = shapeDirty;
        look.gender = gender;

        // Shape states, dirty flag and gender are set on the look before init receives the
        // remaining decoded arrays.
        look.init(bodyType, transformId, extraSlots, equipment, bodyColors);
        // A transformed definition sets the footprint from its sizeScale; otherwise it is one
        // tile.
        if (transformId != -1) {
            ObjectDefinition2 definition = ObjectDefinition2.getDefinition(transformId);
            this.tileSize = definition.sizeScale;
        } else {
            this.tileSize = 1;
        }

        this.modelRadius = (int) (this.tileSize * 128 * 0.4F);

        Client.clientSettings.getClass();
    }

    /**
     * Resolved once per decode: looks nameKey up in the shared loader's primary queue with find
     * and, if that misses and the key is valid, in its byTarget map. YES only when an entry is
     * found whose selected is above 0; a missing entry gives NO.
     */
    public final boolean isCachedReady() {
        if (DataType.PENDING == modelState) {
            FriendList localCache = LocType.sharedLoader;
            NameKey cacheKey = nameKey;
            KeyedNodeList pool = (ObjectPool) localCache.primaryQueue;

            NamedNode found = pool.find(cacheKey);
            NamedNode entry = null;
            if (found == null) {
                if (cacheKey.isValid()) {
                    entry = (NamedNode) ((HashMap) pool.byTarget).get(cacheKey);
                }
            } else {
                entry = found;
            }

            SizedNode ranked = (PriorityEntry) entry;
            if (ranked != null && ranked.selected > 0) {
                modelState = DataType.YES;
            } else {
                modelState = DataType.NO;
            }
        }

        return DataType.YES == modelState;
    }

    /**
     * Resolved once per decode: YES when Game.nameCache exists and contains nameKey; a null cache
     * gives NO.
     */
    public final boolean isLoaded() {
        if (DataType.PENDING == menuState) {
            KeyedNodeList localCache = Game.nameCache;
            if (localCache != null && localCache.contains(nameKey)) {
                menuState = DataType.YES;
            } else {
                menuState = DataType.NO;
            }
        }

        return DataType.YES == menuState;
    }

    /**
     * Returns null when there is no appearance, when both targets are null and fallbackTarget is
     * empty, or when createModel gives null.
     */
    public final Model buildModel() {
        if (appearance != null) {
            AnimState primaryTarget = getPrimaryTarget();
            AnimState altTarget = hasCustomModel ? null : getAltTarget(primaryTarget);
            AnimState fallbackTarget;
            // The fallbackTarget field is used only when the primary and alternative targets are
            // both null.
            if (primaryTarget != null || altTarget != null) {
                fallbackTarget = altTarget;
            } else {
                fallbackTarget = this.fallbackTarget;
                if (fallbackTarget.isEmpty()) {
                    return null;
                }
            }

            ObjectDefinition4 primaryDefinition = primaryTarget == null ? null : primaryTarget.definition;
            ObjectDefinition4 fallbackDefinition = fallbackTarget == null ? null : fallbackTarget.definition;
            int primaryFrame = primaryTarget == null ? -1 : primaryTarget.frame;
            int fallbackFrame = fallbackTarget == null ? -1 : fallbackTarget.frame;
            Model model = appearance.createModel(primaryDefinition, primaryFrame, fallbackDefinition, fallbackFrame);
            if (model != null) {
                model.computeBounds();
                // heightOffset takes the negative extent found by computeBounds.
                heightOffset = model.extentNeg;

                // Face count of the appearance model alone, taken before any merge and passed to
                // setAnimFrame below.
                int baseFaceCount = model.faceCount;

                if (!hasCustomModel && renderModel != null) {
                    int rotation;
                    // Dropping the model here makes the window test below fail once the cycle
                    // reaches frameEnd, so a cleared renderModel is never used.
                    if (Client.cycle >= frameEnd) {
                        renderModel = null;
                    }

                    if (Client.cycle >= frameStart && Client.cycle < frameEnd) {
                        // the attached model is moved into this actor's space, merged in, then moved back
                        Model attached = renderModel;
                        attached.translate(boundsStartX - sceneX, boundsStartY - boundsEndY, positionX - sceneY);
                        rotation = quadrantRotation;
                        // Quadrant turns: 512 takes three 90-degree steps, 1024 two and 1536 one;
                        // 0 takes none.
                        if (rotation == 512) {
                            attached.rotateZ90();
                            attached.rotateZ90();
                            attached.rotateZ90();
                        } else if (rotation == 1024) {
                            attached.rotateZ90();
                            attached.rotateZ90();
                        } else if (rotation == 1536) {
                            attached.rotateZ90();
                        }

                        // The merge runs in two passes: the first sums vertex, face and texture
                        // counts to size the arrays, the second copies the data.
                        Model[] parts = new Model[]{model, attached};
                        model = new Model(0);
                        model.outline = false;
                        model.animFrame = null;
                        model.drawMode = TransitionType.TYPE_FADE_IN;
                        model.vertexCount = 0;
                        model.faceCount = 0;
                        model.extraInfo = 0;
                        // -1 marks the flags as not yet taken; the first non-null part supplies
                        // them.
                        model.modelFlags = -1;

                        for (int partIndex = 0; partIndex < 2; ++partIndex) {
                            Model part = parts[partIndex];
                            if (part != null) {
                                model.vertexCount += part.vertexCount;
                                model.faceCount += part.faceCount;
                                model.extraInfo += part.extraInfo;
                                if (model.modelFlags == -1) {
                                    model.modelFlags = part.modelFlags;
                                }
                            }
                        }

                        int vertexTotal = model.vertexCount;
                        int faceTotal = model.faceCount;
                        int textureTotal = model.extraInfo;
                        model.vertexX = new float[vertexTotal];
                        model.vertexY = new float[vertexTotal];
                        model.vertexZ = new float[vertexTotal];
                        model.faceA = new int[faceTotal];
                        model.faceB = new int[faceTotal];
                        model.faceC = new int[faceTotal];
                        model.faceColorA = new int[faceTotal];
                        model.faceColorB = new int[faceTotal];
                        model.faceTexture = new int[faceTotal];
                        if (textureTotal > 0) {
                            model.textureVertexA = new int[textureTotal];
                            model.textureVertexB = new int[textureTotal];
                            model.textureVertexC = new int[textureTotal];
                        }

                        // The counters are zeroed so the second pass can use them as write
                        // positions.
                        model.vertexCount = 0;
                        model.faceCount = 0;
                        model.extraInfo = 0;

                        for (int partIndex = 0; partIndex < 2; ++partIndex) {
                            Model part = parts[partIndex];
                            if (part != null) {
                                int faceCapacity = model.faceA.length;
                                int index;
                                // Per-face types are needed once a part has its own or its flags
                                // differ from the merged flags; the array starts filled with the
                                // merged flags so faces from earlier parts keep them.
                                if (model.faceType == null && (part.faceType != null || model.modelFlags != part.modelFlags)) {
                                    model.faceType = new byte[faceCapacity];

                                    for (index = 0; index < faceCapacity; ++index) {
                                        model.faceType[index] = (byte) model.modelFlags;
                                    }
                                }

                                if (model.vertexAlpha == null && part.vertexAlpha != null) {
                                    model.vertexAlpha = new byte[faceCapacity];
                                }

                                if (model.faceTextureIndex == null && part.faceTextureIndex != null) {
                                    model.faceTextureIndex = new short[faceCapacity];

                                    for (index = 0; index < faceCapacity; ++index) {
                                        model.faceTextureIndex[index] = -1;
                                    }
                                }

                                if (model.faceTextureAlpha == null && part.faceTextureAlpha != null) {
                                    model.faceTextureAlpha = new byte[faceCapacity];

                                    for (index = 0; index < faceCapacity; ++index) {
                                        model.faceTextureAlpha[index] = -1;
                                    }
                                }

                                if (model.faceDepthOffset == null && part.faceDepthOffset != null) {
                                    model.faceDepthOffset = new byte[faceCapacity];
                                }

                                for (index = 0; index < part.faceCount; ++index) {
                                    // Faces are copied before this part's vertices, so
                                    // model.vertexCount still counts only earlier parts and is the
                                    // offset to add. Example: after 100 vertices from the first
                                    // part, attached face vertex 3 becomes 103.
                                    model.faceA[model.faceCount] = part.faceA[index] + model.vertexCount;
                                    model.faceB[model.faceCount] = part.faceB[index] + model.vertexCount;
                                    model.faceC[model.faceCount] = part.faceC[index] + model.vertexCount;
                                    model.faceColorA[model.faceCount] = part.faceColorA[index];
                                    model.faceColorB[model.faceCount] = part.faceColorB[index];
                                    model.faceTexture[model.faceCount] = part.faceTexture[index];

                                    if (null != model.faceType) {
                                        if (null != part.faceType) {
                                            model.faceType[model.faceCount] = part.faceType[index];
                                        } else {
                                            model.faceType[model.faceCount] = (byte) part.modelFlags;
                                        }
                                    }

                                    if (null != model.vertexAlpha && null != part.vertexAlpha) {
                                        model.vertexAlpha[model.faceCount] = part.vertexAlpha[index];
                                    }

                                    if (null != model.faceTextureIndex) {
                                        if (null != part.faceTextureIndex) {
                                            model.faceTextureIndex[model.faceCount] = part.faceTextureIndex[index];
                                        } else {
                                            model.faceTextureIndex[model.faceCount] = -1;
                                        }
                                    }

                                    if (null != model.faceTextureAlpha) {
                                        if (null != part.faceTextureAlpha) {
                                            byte textureAlpha = part.faceTextureAlpha[index];
                                            if (textureAlpha != -1) {
                                                // The texture index is shifted by the textures
                                                // already copied from earlier parts, the same way
                                                // vertices are; -1 stays -1.
                                                model.faceTextureAlpha[model.faceCount] = (byte) (model.extraInfo + textureAlpha);
                                            } else {
                                                model.faceTextureAlpha[model.faceCount] = -1;
                                            }
                                        } else {
                                            model.faceTextureAlpha[model.faceCount] = -1;
                                        }
                                    }

                                    if (null != model.faceDepthOffset && part.faceDepthOffset != null) {
                                        model.faceDepthOffset[model.faceCount] = part.faceDepthOffset[index];
                                    }

                                    ++model.faceCount;
                                }

                                for (index = 0; index < part.extraInfo; ++index) {
                                    // Texture vertices get the same vertex offset as faces.
                                    model.textureVertexA[model.extraInfo] = part.textureVertexA[index] + model.vertexCount;
                                    model.textureVertexB[model.extraInfo] = part.textureVertexB[index] + model.vertexCount;
                                    model.textureVertexC[model.extraInfo] = part.textureVertexC[index] + model.vertexCount;
                                    ++model.extraInfo;
                                }

                                for (index = 0; index < part.vertexCount; ++index) {
                                    model.vertexX[model.vertexCount] = part.vertexX[index];
                                    model.vertexY[model.vertexCount] = part.vertexY[index];
                                    model.vertexZ[model.vertexCount] = part.vertexZ[index];
                                    ++model.vertexCount;
                                }
                            }
                        }

                        // The complementary turns (512 one, 1024 two, 1536 three) make four steps
                        // in total, and the translate after them reverses the first one, leaving
                        // renderModel as it was for later frames.
                        rotation = quadrantRotation;
                        if (rotation == 512) {
                            attached.rotateZ90();
                        } else if (rotation == 1024) {
                            attached.rotateZ90();
                            attached.rotateZ90();
                        } else if (rotation == 1536) {
                            attached.rotateZ90();
                            attached.rotateZ90();
                            attached.rotateZ90();
                        }

                        attached.translate(sceneX - boundsStartX, boundsEndY - boundsStartY, sceneY - positionX);
                    }
                }

                model.outline = true;

                // The tint is applied only while its amount is positive and the cycle is inside
                // the recolor window.
                if (tint.amount > 0 && Client.cycle >= recolorStartCycle && Client.cycle < recolorEndCycle) {
                    model.setAnimFrame(tint, (short) baseFaceCount);
                } else {
                    model.animFrame = null;
                }

                return model;
            }
        }

        return null;
    }

    @Override
    public int getWidth() {
        // Width is 0 up to and including hiddenUntilCycle.
        return hiddenUntilCycle >= Client.cycle ? 0 : modelRadius;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public TransitionType getTransition() {
        return TransitionType.TYPE_CROSS;
    }

    @Override
    public Model findModel(int plane) {
        // plane is ignored; a new model is built on every call.
        return buildModel();
    }

    @Override
    public boolean isRunning() {
        return appearance != null;
    }

    /**
     * Resolved once per decode: YES when the normalized name is found in symbol table 0, 1 or 3;
     * table 2 and null tables are skipped.
     */
    public final boolean isOnPlayerList() {
        if (DataType.PENDING == listState) {
            String localName = NameUtil.normalize(nameKey.text);

            boolean knownList = false;

            for (int listIndex = 0; listIndex < 4; ++listIndex) {
                SymbolTable table = Client.symbolTables[listIndex];
                if (null != table && table.findIndex(localName) != -1 && 2 != listIndex) {
                    listState = DataType.YES;
                    knownList = true;
                    break;
                }
            }

            if (!knownList) {
                listState = DataType.NO;
            }
        }

        return DataType.YES == listState;
    }

    @Override
    public ByteQuad getAnimationTracker() {
        return null;
    }

    /**
     * True when the attached model has vertexAlpha, when the actor is transparent, or when an
     * unanimated base model has vertexAlpha. The last check builds a model with createModel on
     * each call.
     */
    @Override
    public boolean hasModel() {
        if (appearance == null) {
            return false;
        }
        Model attached = renderModel;
        if (attached != null && attached.vertexAlpha != null) {
            return true;
        }
        if (isTransparent()) {
            return true;
        }
        Model base = appearance.createModel(null, -1, null, -1);
        return base != null && base.vertexAlpha != null;
    }

    @Override
    public float getWalkSpeed() {
        return 1.0F;
    }

    public int getLevel() {
        return levelValue;
    }

    @Override
    public int getSize() {
        return modelRadius;
    }

    public Npc(int index) {
        super(index);
    }
}
