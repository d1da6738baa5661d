/*
 * Decodes object type definitions from file group 13 of a cache archive and turns them into posed,
 * lit models. load(id) parses the opcode stream into a LocType and keeps it in modelCache.
 * getModel loads model data by textureId from textureArchive, applies the recolor and retexture
 * pairs, lights it and caches the result in compositeCache. getModelForFrame copies that base
 * model, applies an animation frame, then scales and rotates the copy. Both caches are keyed by
 * the id that load assigns.
 */
package app.render;

import app.map.region.SceneDefaults;
import crypto.FriendList;
import osrs.Client;

public final class LocType extends Node {

    /**
     * Lit base models keyed by type id. getModelForFrame never poses an entry directly; it always
     * works on a copyModel result.
     */
    public static final LruCache compositeCache = new LruCache(30);
    public static final LruCache modelCache = new LruCache(64);

    public int id;
    public static FriendList sharedLoader;
    public short[] retextureTo;
    /**
     * Degrees read from opcode 6. getModelForFrame acts only on 90, 180 and 270, so any other
     * value leaves the model unrotated.
     */
    public int rotation;
    public boolean castsShadow;
    public int textureId;
    public int resizeY;
    public int animationId;
    public int contrast;
    public short[] recolorFrom;
    public short[] retextureFrom;
    public static int counter;
    public static CacheGroup archive;
    public short[] recolorTo;
    public int resizeX;
    public int ambient;
    public static CacheGroup textureArchive;

    /**
     * Builds the base model once per id and reuses the cached one after that. When the archive has
     * no model data it returns null without caching, so a later call tries the archive again.
     */
    public final Model getModel() {
        Model model = (Model) compositeCache.get((long) this.id);
        if (model == null) {
            ModelData2 modelData = ModelData2.loadFromArchive(textureArchive, this.textureId);
            if (modelData == null) {
                return null;
            }

            int index;
            // recolorTo is read at the same index. Opcode 40 allocates both arrays with one count,
            // which keeps them the same length.
            if (this.recolorFrom != null) {
                for (index = 0; index < this.recolorFrom.length; ++index) {
                    modelData.replaceFaceColor(this.recolorFrom[index], this.recolorTo[index]);
                }
            }

            if (this.retextureFrom != null) {
                for (index = 0; index < this.retextureFrom.length; ++index) {
                    modelData.replaceFaceTexture(this.retextureFrom[index], this.retextureTo[index]);
                }
            }

            // Ambient and contrast are added to fixed bases: ambient 10 and contrast 20 give
            // light(74, 870, -30, -50, -30).
            model = modelData.light(64 + this.ambient, 850 + this.contrast, -30, -50, -30);
            compositeCache.put(model, (long) this.id);
        }

        return model;
    }

    /**
     * Returns a fresh copy of the base model posed for frame, or null when getModel has no base. A
     * frame of -1, or animationId -1, skips animation and only scales and rotates the copy.
     */
    public final Model getModelForFrame(int frame) {
        Model baseModel = this.getModel();
        if (null == baseModel) {
            return null;
        } else {
            Model model;
            if (this.animationId != -1 && frame != -1) {
                ObjectDefinition4 definition = ObjectDefinition4.getDefinition(this.animationId);
                // A negative frame on a definition without varp support takes the multi-part path.
                // After the sign bit is cleared, bits 16 to 29 hold the cycle and bits 0 to 15 the
                // part index: Integer.MIN_VALUE | (5 << 16) | 3 gives cycle 5 and index 3.
                if (frame < 0 && !definition.isVarpEnabled()) {
                    // multi-part animation
                    // "-" makes this appear negative. It is actually just a flag for multipart animations
                    frame = frame ^ Integer.MIN_VALUE;
                    int cycle = (frame >> 16) & 0x3FFF;
                    int index = frame & 0xFFFF;
                    int nextIndex = index + 1;
                    // Past the last entry there is no next part, so the final part is animated
                    // with nextFrames null and nextFrameId -1.
                    if (nextIndex >= definition.modelIds.length) {
                        nextIndex = -1;
                    }

                    // Each modelIds entry packs a loader id in its high 16 bits and a frame id in
                    // its low 16 bits: 0x00070012 selects loader 7, frame 18.
                    int packed = definition.modelIds[index];
                    // The result is discarded; the call only throws NullPointerException when
                    // Client.game is null.
                    Client.game.getClass();
                    TileSetLoader frames = Game.getLoader(packed >> 16);
                    int frameId = packed & 0xFFFF;
                    TileSetLoader nextFrames = null;
                    int nextFrameId = -1;
                    if (nextIndex != -1) {
                        int nextPacked = definition.modelIds[nextIndex];
                        Client.game.getClass();
                        nextFrames = Game.getLoader(nextPacked >> 16);
                        nextFrameId = nextPacked & 0xFFFF;
                    }

                    // With no loader, the copy gets flag true and stays unposed. Otherwise the
                    // flag is the negation of the layer's ready state.
                    if (frames == null) {
                        model = baseModel.copyModel(true);
                    } else {
                        model = baseModel.copyModel(!frames.layers[frameId].ready);
                        model.animateWith(SceneDefaults.DEFAULTS, frames, frameId, nextFrames, nextFrameId, cycle, definition.modelTypes[index]);
                    }
                } else {
                    // Reached with a negative frame only when the definition is varp-enabled,
                    // because the other negative case was taken above. The mask keeps the low 16
                    // bits as the frame number.
                    if (frame < 0) {
                        frame &= 0xFFFF;  // single part animation
                    }

                    if (!definition.isVarpEnabled()) {
                        // frame indexes modelIds directly, so a frame at or past its length throws
                        // ArrayIndexOutOfBoundsException.
                        int packed = definition.modelIds[frame];
                        TileSetLoader frames = Game.getLoader(packed >> 16);
                        int frameId = packed & 0xFFFF;
                        if (frames == null) {
                            model = baseModel.copyModel(true);
                        } else {
                            model = baseModel.copyModel(!frames.isFlagged(frameId));
                            model.animate(frames, frameId);
                        }
                    } else {
                        int frameSetId = definition.varpIndex;
                        // Frame sets are created on first use and cached by set id even before
                        // they are loaded. An unloaded set is ignored for this call, and a later
                        // call can use it once isLoaded reports true.
                        CurveFont frames = (CurveFont) ObjectDefinition4.sequenceCache.get((long) frameSetId);
                        if (frames == null) {
                            frames = CurveFont.create(ObjectDefinition4.animArchive, ObjectDefinition4.skinArchive, frameSetId);
                            if (frames != null) {
                                ObjectDefinition4.sequenceCache.put(frames, (long) frameSetId);
                            }
                        }

                        if (null == frames || !frames.isLoaded()) {
                            frames = null;
                        }

                        if (null == frames) {
                            model = baseModel.copyModel(true);
                        } else {
                            boolean dirty = frames.dirty;
                            model = baseModel.copyModel(!dirty);
                            model.applyAnimFrame(frames, frame);
                        }
                    }
                }
            } else {
                model = baseModel.copyModel(true);
            }

            // Skipped only when both factors are 128. resizeX 256 with resizeY 128 doubles X and Z
            // and keeps Y.
            if (this.resizeX != 128 || this.resizeY != 128) {
                model.scale(this.resizeX, this.resizeY, this.resizeX);
            }

            if (this.rotation != 0) {
                if (this.rotation == 90) {
                    model.rotateZ90();
                }

                if (this.rotation == 180) {
                    model.rotateZ90();
                    model.rotateZ90();
                }

                if (this.rotation == 270) {
                    model.rotateZ90();
                    model.rotateZ90();
                    model.rotateZ90();
                }
            }

            return model;
        }
    }

    /**
     * Returns the cached type for id, or decodes a new one. A missing file still yields a cached
     * type holding only the defaults below, so that id is never read from the archive again.
     */
    public static final LocType load(int id) {
        long key = (long) id;
        LocType type = (LocType) modelCache.get(key);
        if (type != null) {
            return type;
        } else {
            byte[] data = archive.getFile(13, id);
            type = new LocType();
            type.animationId = -1;  // default. stored as "-1"
            type.resizeX = 128;
            type.resizeY = 128;
            type.rotation = 0;
            type.ambient = 0;
            type.contrast = 0;
            type.castsShadow = true;
            type.id = id;
            if (null != data) {
                PacketBuffer buffer = new PacketBuffer(data);

                // Breaking out of readOpcode or nextOpcode only drops into an enclosing
                // while(true), which reads the next opcode. Opcode 0 is the only way out.
                decodeLoop:
                while (true) {
                    nextOpcode:
                    while (true) {
                        readOpcode:
                        while (true) {
                            int opcode = buffer.readUnsignedByte();
                            if (opcode == 0) {
                                break decodeLoop;
                            }

                            int count;
                            int index;
                            // Opcodes 3 to 8, 10 and 40 leave this switch by a plain break and
                            // reach the second switch. That switch reads the operands of 3 to 8
                            // and sends every other opcode back to read the next one.
                            switch (opcode) {
                                case 1:
                                case 9:
                                // Opcodes 1, 9 and any unlisted value consume no operand bytes.
                                default:
                                    break readOpcode;
                                case 2:
                                    // Falls through into the shared break below. The second switch
                                    // then sends opcode 2 to its default, so no operand is read
                                    // twice.
                                    type.animationId = buffer.readUnsignedShort();
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    break;
                                case 10:
                                    type.castsShadow = false;
                                    break;
                                case 40:
                                    // A count byte allows up to 255 pairs. Each value is narrowed
                                    // to short, so 0xFFFF is stored as -1.
                                    count = buffer.readUnsignedByte();
                                    type.recolorFrom = new short[count];
                                    type.recolorTo = new short[count];

                                    for (index = 0; index < count; ++index) {
                                        type.recolorFrom[index] = (short) buffer.readUnsignedShort();
                                        type.recolorTo[index] = (short) buffer.readUnsignedShort();
                                    }
                                    break;
                                case 41:
                                    count = buffer.readUnsignedByte();
                                    type.retextureFrom = new short[count];
                                    type.retextureTo = new short[count];

                                    for (index = 0; index < count; ++index) {
                                        type.retextureFrom[index] = (short) buffer.readUnsignedShort();
                                        type.retextureTo[index] = (short) buffer.readUnsignedShort();
                                    }
                                    break nextOpcode;
                            }

                            switch (opcode) {
                                case 3:
                                    type.textureId = buffer.readSmartUnsignedInt();
                                    break nextOpcode;
                                case 4:
                                    type.resizeX = buffer.readUnsignedShort();
                                    break nextOpcode;
                                case 5:
                                    type.resizeY = buffer.readUnsignedShort();
                                    break nextOpcode;
                                case 6:
                                    type.rotation = buffer.readUnsignedShort();
                                    break nextOpcode;
                                case 7:
                                    type.ambient = buffer.readUnsignedByte();
                                    break nextOpcode;
                                case 8:
                                    type.contrast = buffer.readUnsignedByte();
                                    break nextOpcode;
                                default:
                                    break readOpcode;
                            }
                        }
                    }
                }
            }

            modelCache.put(type, key);
            return type;
        }
    }
}
