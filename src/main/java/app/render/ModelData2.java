/*
 * Holds an unlit triangle mesh decoded from a byte array and prepares it for drawing. The byte
 * constructor reads a header near the end of the data and works out where each section starts. It
 * then walks several PacketBuffer cursors over those sections at once. Other constructors merge
 * several instances into one or copy one. The geometry edits (mirror, translate, scale) call
 * clearCaches, so that computeBounds and computeNormals, which cache their results, run again.
 * light computes normals, turns per-face colours into shaded values, groups labelled vertices and
 * faces, and returns a Model that shares this instance's arrays, so later edits here show in that
 * Model.
 */
package app.render;

import app.util.Drawable2;
import osrs.Client;

/**
 * Mesh data for a model before lighting. The constructors decode one of four byte layouts, chosen
 * by the last two bytes, or merge or copy other instances. light turns this into a Model
 * that shares most of these arrays.
 */
public final class ModelData2 extends RenderNode implements Drawable2 {
   /**
    * Number of vertices in use. In the merging constructor it first holds the summed total used to
    * size the arrays, then restarts at 0 and counts the distinct vertices that findOrAddVertex
    * stores.
    */
   public int vertexCount;
   public int faceCount;
   public int textureCount;
   public float[] vertexX;
   public float[] vertexY;
   public float[] vertexZ;
   /**
    * Per-face alpha byte, or null. light treats -1 as face type 2 and -2 as face type 3,
    * overriding faceType for that face.
    */
   public byte[] faceAlpha;
   /**
    * Per-face colour, read as an unsigned 16-bit value. adjustBrightness keeps the bits above the
    * low 7 and replaces the low 7 with a shade. Textured faces decoded from the 0xFF 0xFE and
    * legacy layouts hold 127 here.
    */
   public short[] faceColors;
   /**
    * Per-face texture id, with -1 meaning untextured, or null when no face is textured. light
    * chooses its shading branch for every face from this value.
    */
   public short[] faceTextures;
   /**
    * Per-face index into the texture triangle arrays (textureVertexA to C), read unsigned, with -1
    * (255 unsigned) meaning none. Null when no face has one.
    */
   public byte[] faceBones;
   /**
    * Per-face priority, or null when every face uses defaultType. light hands it to the Model as
    * faceType.
    */
   public byte[] facePriority;
   /**
    * The single priority shared by all faces when facePriority is null. The merging constructor
    * also puts -1 here while it looks for the first part without per-face priorities.
    */
   public byte defaultType;
   /**
    * Per-face shading type, or null, meaning every face is type 0. computeNormals adds type 0
    * faces into vertex normals and stores a flat normal for type 1 faces. light reads 2 and 3 as
    * special cases.
    */
   public byte[] faceType;
   public int[] faceVertexA;
   public int[] faceVertexB;
   public int[] faceVertexC;
   /**
    * Vertex indices of each texture triangle, held in shorts and read back masked with 0xffff so
    * values up to 65535 survive. The decoders fill only entries whose vertexFlags byte is 0.
    */
   public short[] textureVertexA;
   public short[] textureVertexB;
   public short[] textureVertexC;
   /**
    * Flat normals of type 1 faces, scaled by computeNormals to a length of about 256. Entries for
    * other faces stay null.
    */
   public Normals.FaceNormal[] faceNormalsExt;
   /**
    * Per-vertex normal sums from computeNormals. The y, x and width fields accumulate the X, Y and
    * Z components of adjoining type 0 face normals, and height counts those faces, so a vertex
    * with height 0 touches no smooth face. Null until computeNormals runs, and null again after
    * clearCaches.
    */
   public PooledSlot[] vertexNormals;
   /**
    * Per-vertex sums built by mergeNormals that combine this model's normal with a matching vertex
    * of another model. light prefers an entry here over vertexNormals.
    */
   public PooledSlot[] vertexNormalsOverride;
   /**
    * Per-vertex label from 0 to 255, or null. light turns it into vertexGroups and then sets it to
    * null.
    */
   public int[] vertexLabels;
   public int[] faceLabels;
   /**
    * vertexGroups[label] lists the indices of the vertices carrying that label; faceGroups does
    * the same for faces. light builds both.
    */
   public int[][] vertexGroups;
   public int[][] faceGroups;
   /**
    * Per-vertex lists of index bytes and weight bytes, read pairwise from the animation group
    * section. Both arrays are filled together, so their lists have equal lengths for each vertex.
    */
   public int[][] vertexAnimIndices;
   public int[][] vertexAnimWeights;
   /**
    * True while maxY, minX, maxX, minZ, maxZ and modelHeight match the current vertices.
    * clearCaches resets it so that computeBounds recomputes them.
    */
   public boolean boundsValid;
   /**
    * Bounds from computeBounds, in integer model units, valid only while boundsValid is set.
    * mergeNormals uses the remote model's values to skip vertices that cannot match.
    */
   public int maxY;
   public int maxX;
   public int minX;
   public int maxZ;
   /**
    * Type byte per texture triangle. Only type 0 entries carry three vertex indices, and light
    * keeps only those when it builds the Model's texture arrays.
    */
   public byte[] vertexFlags;
   public int minZ;
   /**
    * Per-face byte read from the trailer of the 0xFF 0xFD and 0xFF 0xFE layouts when its marker
    * byte is 1. light passes it to the Model as faceDepthOffset.
    */
   public byte[] faceTextureFlags;
   public static final int[] sinTable;
   public static final int[] cosTable;
   /**
    * Scratch marks for mergeNormals, indexed by vertex number. Models with 10000 or more
    * vertices overrun them there.
    */
   public static final int[] faceStamps;
   /**
    * Scratch marks for mergeNormals, indexed by the other model's vertex numbers. The same size
    * limit as faceStamps applies.
    */
   public static final int[] vertexStamps;
   /**
    * Value that the current mergeNormals call writes into faceStamps and vertexStamps. Raising it
    * on each call makes older marks stop matching, so the arrays never need clearing.
    */
   public static int stamp;

   static {
      faceStamps = new int[10000];
      vertexStamps = new int[10000];
      sinTable = Rasterizer.sinTable;
      cosTable = Rasterizer.cosTable;
   }

   /**
    * Leaves every array null and the counts at 0; copy fills in the fields itself.
    */
   public ModelData2() {
   }

   /**
    * Decodes one model. Every layout keeps fixed-size counts, flags and section sizes in a header
    * near the end of the data. Each section's start offset is the sum of the sizes of the sections
    * before it. Separate PacketBuffer cursors then read interleaved sections together in a single
    * pass.
    */
   public ModelData2(byte[] data) {
      defaultType = 0;
      boundsValid = false;
      vertexCount = 0;
      faceCount = 0;
      // The last two bytes choose the layout: 0xFF 0xFD, 0xFF 0xFE and 0xFF 0xFF each have their
      // own branch, and anything else goes to decodeLegacy. As signed bytes, 0xFF is -1, 0xFE is
      // -2 and 0xFD is -3.
      if (data[data.length - 1] == -3 && data[data.length - 2] == -1) {
         // format ending in 0xFF 0xFD: typed textures, vertex animation groups and face texture flags
         PacketBuffer first = new PacketBuffer(data);
         PacketBuffer second = new PacketBuffer(data);
         PacketBuffer third = new PacketBuffer(data);
         PacketBuffer fourth = new PacketBuffer(data);
         PacketBuffer fifth = new PacketBuffer(data);
         PacketBuffer sixth = new PacketBuffer(data);
         PacketBuffer seventh = new PacketBuffer(data);
         // The header is 24 bytes just before the 2-byte marker, so it starts 26 bytes from the
         // end. It holds two count shorts, a texture count byte, seven flag bytes and six
         // section-size shorts.
         first.position = (data.length - 26) * 228932457;
         int vertexCount = first.readUnsignedShort();
         int faceCount = first.readUnsignedShort();
         int textureCount = first.readUnsignedByte();
         int hasFaceTypes = first.readUnsignedByte();
         int priority = first.readUnsignedByte();
         int hasFaceAlpha = first.readUnsignedByte();
         int hasFaceLabels = first.readUnsignedByte();
         int hasFaceTextures = first.readUnsignedByte();
         int hasVertexLabels = first.readUnsignedByte();
         int hasAnimGroups = first.readUnsignedByte();
         int vertexXSize = first.readUnsignedShort();
         int vertexYSize = first.readUnsignedShort();
         int vertexZSize = first.readUnsignedShort();
         int faceIndexSize = first.readUnsignedShort();
         int textureCoordSize = first.readUnsignedShort();
         int vertexLabelSize = first.readUnsignedShort();
         // Texture triangle types sit at the very start of the data, one byte each. Counting them
         // gives the size of the simple section (type 0, 6 bytes each) and the complex sections
         // (types 1 to 3). Type 2 entries add two more bytes each further on.
         int simpleTextures;
         int complexTextures;
         int type2Textures;
         if (textureCount > 0) {
            vertexFlags = new byte[textureCount];
            first.position = 0;
            simpleTextures = 0;
            complexTextures = 0;
            type2Textures = 0;

            for (int texture = 0; texture < textureCount; ++texture) {
               byte type = first.readByte();
               vertexFlags[texture] = type;
               if (type == 0) {
                  ++simpleTextures;
               }

               if (type >= 1 && type <= 3) {
                  ++complexTextures;
               }

               if (type == 2) {
                  ++type2Textures;
               }
            }
         } else {
            simpleTextures = 0;
            complexTextures = 0;
            type2Textures = 0;
         }

         // Each offset is the previous one plus the size of the section before it, and optional
         // sections add their size only when their flag is 1. For example, with 100 vertices, 2
         // texture types and face types over 50 faces, faceTypesOffset is 102 and
         // faceIndexTypesOffset is 152.
         int faceTypesOffset = vertexCount + textureCount;
         int faceIndexTypesOffset;
         if (hasFaceTypes == 1) {
            faceIndexTypesOffset = faceTypesOffset + faceCount;
         } else {
            faceIndexTypesOffset = faceTypesOffset;
         }

         int prioritiesOffset = faceCount + faceIndexTypesOffset;
         int faceLabelsOffset;
         if (priority == 255) {
            faceLabelsOffset = prioritiesOffset + faceCount;
         } else {
            faceLabelsOffset = prioritiesOffset;
         }

         int vertexLabelsOffset;
         if (hasFaceLabels == 1) {
            vertexLabelsOffset = faceLabelsOffset + faceCount;
         } else {
            vertexLabelsOffset = faceLabelsOffset;
         }

         // vertexLabelSize covers both the vertex labels and the animation group lists, because
         // the fifth cursor reads the groups straight after the labels.
         int alphaOffset = vertexLabelSize + vertexLabelsOffset;
         int faceIndicesOffset;
         if (hasFaceAlpha == 1) {
            faceIndicesOffset = alphaOffset + faceCount;
         } else {
            faceIndicesOffset = alphaOffset;
         }

         int faceTexturesOffset = faceIndexSize + faceIndicesOffset;
         int textureCoordsOffset;
         if (hasFaceTextures == 1) {
            textureCoordsOffset = faceCount * 2 + faceTexturesOffset;
         } else {
            textureCoordsOffset = faceTexturesOffset;
         }

         int colorsOffset = textureCoordSize + textureCoordsOffset;
         int vertexXOffset = faceCount * 2 + colorsOffset;
         int vertexYOffset = vertexXSize + vertexXOffset;
         int vertexZOffset = vertexYSize + vertexYOffset;
         int textureDataOffset = vertexZSize + vertexZOffset;
         // The complex texture sections are chained so that trailerOffset lands past them; the
         // texture loop below reads only type 0 entries. For example, 2 simple textures and 1
         // complex texture give complexTextureOffset = textureDataOffset + 12, and the following
         // sections take 6, 6, 2 and 1 bytes.
         int complexTextureOffset = simpleTextures * 6 + textureDataOffset;
         int complexBlockSize = complexTextures * 6;
         int secondComplexOffset = complexBlockSize + complexTextureOffset;
         int thirdComplexOffset = complexBlockSize + secondComplexOffset;
         int complexShortSize = complexTextures * 2;
         int fourthComplexOffset = complexShortSize + thirdComplexOffset;
         int fifthComplexOffset = complexTextures + fourthComplexOffset;
         int trailerOffset = type2Textures * 2 + complexShortSize + fifthComplexOffset;
         this.vertexCount = vertexCount;
         this.faceCount = faceCount;
         this.textureCount = textureCount;
         this.vertexX = new float[vertexCount];
         this.vertexY = new float[vertexCount];
         this.vertexZ = new float[vertexCount];
         this.faceVertexA = new int[faceCount];
         this.faceVertexB = new int[faceCount];
         this.faceVertexC = new int[faceCount];
         // Optional per-face and per-vertex arrays exist only when their header flag is 1. A
         // priority byte other than 255 means one shared priority, stored in defaultType instead
         // of an array.
         if (hasVertexLabels == 1) {
            vertexLabels = new int[vertexCount];
         }

         if (hasFaceTypes == 1) {
            faceType = new byte[faceCount];
         }

         if (priority == 255) {
            this.facePriority = new byte[faceCount];
         } else {
            defaultType = (byte) priority;
         }

         if (hasFaceAlpha == 1) {
            faceAlpha = new byte[faceCount];
         }

         if (hasFaceLabels == 1) {
            faceLabels = new int[faceCount];
         }

         if (hasFaceTextures == 1) {
            faceTextures = new short[faceCount];
         }

         // Texture triangle indices exist only when faces carry textures and the model defines
         // texture triangles.
         if (hasFaceTextures == 1 && textureCount > 0) {
            faceBones = new byte[faceCount];
         }

         if (hasAnimGroups == 1) {
            vertexAnimIndices = new int[vertexCount][];
            vertexAnimWeights = new int[vertexCount][];
         }

         faceColors = new short[faceCount];
         if (textureCount > 0) {
            textureVertexA = new short[textureCount];
            textureVertexB = new short[textureCount];
            textureVertexC = new short[textureCount];
         }

         // The vertex axis flags follow the texture type bytes, so the first cursor starts at
         // textureCount. Each other cursor starts on its own section.
         first.position = textureCount * 228932457;
         second.position = vertexXOffset * 228932457;
         third.position = vertexYOffset * 228932457;
         fourth.position = vertexZOffset * 228932457;
         fifth.position = vertexLabelsOffset * 228932457;
         int baseX = 0;
         int baseY = 0;
         int baseZ = 0;

         // Each vertex has a flag byte whose bits 1, 2 and 4 say whether a delta for X, Y or Z
         // follows in that axis's section; a missing delta counts as 0. Coordinates are deltas
         // from the previous vertex, starting from 0. For example, flags 5 with deltas 10 and -3
         // move X by 10 and Z by -3 and keep Y.
         for (int vertex = 0; vertex < vertexCount; ++vertex) {
            int flags = first.readUnsignedByte();
            int dx = (flags & 1) != 0 ? second.readSmartByteOffset() : 0;
            int dy = (flags & 2) != 0 ? third.readSmartByteOffset() : 0;
            int dz = (flags & 4) != 0 ? fourth.readSmartByteOffset() : 0;
            this.vertexX[vertex] = baseX + dx;
            this.vertexY[vertex] = baseY + dy;
            this.vertexZ[vertex] = baseZ + dz;
            baseX = (int) this.vertexX[vertex];
            baseY = (int) this.vertexY[vertex];
            baseZ = (int) this.vertexZ[vertex];
            if (hasVertexLabels == 1) {
               vertexLabels[vertex] = fifth.readUnsignedByte();
            }
         }

         // The fifth cursor has just finished the vertex labels, so the groups are read from where
         // it stopped. Each vertex has a count byte followed by that many index and weight byte
         // pairs.
         if (hasAnimGroups == 1) {
            for (int vertex = 0; vertex < vertexCount; ++vertex) {
               int count = fifth.readUnsignedByte();
               vertexAnimIndices[vertex] = new int[count];
               vertexAnimWeights[vertex] = new int[count];

               for (int entry = 0; entry < count; ++entry) {
                  vertexAnimIndices[vertex][entry] = fifth.readUnsignedByte();
                  vertexAnimWeights[vertex][entry] = fifth.readUnsignedByte();
               }
            }
         }

         // The per-face sections are read together, one entry per face from each present section,
         // so every cursor must start at the offset derived above.
         first.position = colorsOffset * 228932457;
         second.position = faceTypesOffset * 228932457;
         third.position = prioritiesOffset * 228932457;
         fourth.position = alphaOffset * 228932457;
         fifth.position = faceLabelsOffset * 228932457;
         sixth.position = faceTexturesOffset * 228932457;
         seventh.position = textureCoordsOffset * 228932457;

         for (int face = 0; face < faceCount; ++face) {
            faceColors[face] = (short) first.readUnsignedShort();
            if (hasFaceTypes == 1) {
               faceType[face] = second.readByte();
            }

            if (priority == 255) {
               this.facePriority[face] = third.readByte();
            }

            if (hasFaceAlpha == 1) {
               faceAlpha[face] = fourth.readByte();
            }

            if (hasFaceLabels == 1) {
               faceLabels[face] = fifth.readUnsignedByte();
            }

            if (hasFaceTextures == 1) {
               // Texture ids are stored plus one, so a stored 0 becomes -1 (untextured) and a
               // stored 5 becomes 4.
               faceTextures[face] = (short) (sixth.readUnsignedShort() - 1);
            }

            // A texture triangle index is stored, again plus one, only for textured faces, so
            // untextured faces take no byte from this section.
            if (faceBones != null && faceTextures[face] != -1) {
               faceBones[face] = (byte) (seventh.readUnsignedByte() - 1);
            }
         }

         // Faces are stored as a strip: one type byte per face in its own section, plus a run of
         // vertex index deltas. The values previous, vertexA, vertexB and vertexC carry over from
         // face to face.
         first.position = faceIndicesOffset * 228932457;
         second.position = faceIndexTypesOffset * 228932457;
         int previous = 0;
         int vertexC = 0;
         int vertexA = 0;
         int vertexB = 0;

         // Type 1 reads three deltas for a new triangle, each relative to the index before it.
         // Types 2 and 3 keep two vertices of the last face and read one new vertex. Trace: type 1
         // with deltas 0, 1, 1 gives face (0, 1, 2); type 2 with delta 1 gives (0, 2, 3); type 3
         // with delta 1 then gives (3, 2, 4).
         for (int face = 0; face < faceCount; ++face) {
            int type = second.readUnsignedByte();
            if (type == 1) {
               vertexA = first.readSmartByteOffset() + previous;
               vertexB = first.readSmartByteOffset() + vertexA;
               previous = first.readSmartByteOffset() + vertexB;
               faceVertexA[face] = vertexA;
               faceVertexB[face] = vertexB;
               faceVertexC[face] = previous;
               vertexC = previous;
            }

            if (type == 2) {
               previous += first.readSmartByteOffset();
               faceVertexA[face] = vertexA;
               faceVertexB[face] = vertexC;
               faceVertexC[face] = previous;
               vertexB = vertexC;
               vertexC = previous;
            }

            if (type == 3) {
               previous += first.readSmartByteOffset();
               faceVertexA[face] = vertexC;
               faceVertexB[face] = vertexB;
               faceVertexC[face] = previous;
               vertexA = vertexC;
               vertexC = previous;
            }

            // Type 4 exchanges A and B and reads a new C. After face (3, 2, 4), with vertexA 3 and
            // vertexB 2, a delta of 1 gives face (2, 3, 5).
            if (type == 4) {
               vertexC = first.readSmartByteOffset() + previous;
               faceVertexA[face] = vertexB;
               faceVertexB[face] = vertexA;
               faceVertexC[face] = vertexC;
               int swap = vertexB;
               vertexB = vertexA;
               vertexA = swap;
               previous = vertexC;
            }
         }

         first.position = textureDataOffset * 228932457;
         second.position = complexTextureOffset * 228932457;
         third.position = secondComplexOffset * 228932457;
         fourth.position = thirdComplexOffset * 228932457;
         fifth.position = fourthComplexOffset * 228932457;
         sixth.position = fifthComplexOffset * 228932457;

         // Only type 0 texture triangles have three 16-bit vertex indices here; triangles of other
         // types keep indices of 0.
         for (int texture = 0; texture < textureCount; ++texture) {
            if ((vertexFlags[texture] & 0xff) == 0) {
               textureVertexA[texture] = (short) first.readUnsignedShort();
               textureVertexB[texture] = (short) first.readUnsignedShort();
               textureVertexC[texture] = (short) first.readUnsignedShort();
            }
         }

         // The trailer opens with a byte. When it is nonzero, three shorts and an int follow, and
         // they are read only to move past them.
         first.position = trailerOffset * 228932457;
         if (first.readUnsignedByte() != 0) {
            first.readUnsignedShort();
            first.readUnsignedShort();
            first.readUnsignedShort();
            first.readInt();
         }

         // Next comes a byte; if it equals 1, one texture flag byte per face follows. Any other
         // value leaves faceTextureFlags null.
         if (first.readUnsignedByte() == 1) {
            faceTextureFlags = new byte[faceCount];

            for (int face = 0; face < faceCount; ++face) {
               faceTextureFlags[face] = first.readByte();
            }
         }
      } else if (data[data.length - 1] == -2 && data[data.length - 2] == -1) {
         // format ending in 0xFF 0xFE: face flags carry type and texture bits
         PacketBuffer first = new PacketBuffer(data);
         PacketBuffer second = new PacketBuffer(data);
         PacketBuffer third = new PacketBuffer(data);
         PacketBuffer fourth = new PacketBuffer(data);
         PacketBuffer fifth = new PacketBuffer(data);
         // This header is 21 bytes before the marker, so it starts 23 bytes from the end. It holds
         // two count shorts, a texture count byte, six flag bytes and five section-size shorts.
         first.position = (data.length - 23) * 228932457;
         int vertexCount = first.readUnsignedShort();
         int faceCount = first.readUnsignedShort();
         int textureCount = first.readUnsignedByte();
         int hasFaceTypes = first.readUnsignedByte();
         int priority = first.readUnsignedByte();
         int hasFaceAlpha = first.readUnsignedByte();
         int hasFaceLabels = first.readUnsignedByte();
         int hasVertexLabels = first.readUnsignedByte();
         int hasAnimGroups = first.readUnsignedByte();
         int vertexXSize = first.readUnsignedShort();
         int vertexYSize = first.readUnsignedShort();
         int vertexZSize = first.readUnsignedShort();
         int faceIndexSize = first.readUnsignedShort();
         int vertexLabelSize = first.readUnsignedShort();
         // In this layout the vertex flags start at 0 and the face index types follow at
         // vertexCount, so the per-face sections begin at vertexCount + faceCount. Face labels
         // come before face flags here, unlike the 0xFF 0xFD layout.
         int prioritiesOffset = faceCount + vertexCount;
         int faceLabelsOffset;
         if (priority == 255) {
            faceLabelsOffset = prioritiesOffset + faceCount;
         } else {
            faceLabelsOffset = prioritiesOffset;
         }

         int faceTypesOffset;
         if (hasFaceLabels == 1) {
            faceTypesOffset = faceLabelsOffset + faceCount;
         } else {
            faceTypesOffset = faceLabelsOffset;
         }

         int vertexLabelsOffset;
         if (hasFaceTypes == 1) {
            vertexLabelsOffset = faceTypesOffset + faceCount;
         } else {
            vertexLabelsOffset = faceTypesOffset;
         }

         int alphaOffset = vertexLabelSize + vertexLabelsOffset;
         int faceIndicesOffset;
         if (hasFaceAlpha == 1) {
            faceIndicesOffset = alphaOffset + faceCount;
         } else {
            faceIndicesOffset = alphaOffset;
         }

         int colorsOffset = faceIndexSize + faceIndicesOffset;
         // Every texture triangle here is 6 bytes (three unsigned shorts), and the vertex delta
         // sections follow them. The trailer starts after the Z deltas.
         int textureDataOffset = faceCount * 2 + colorsOffset;
         int vertexXOffset = textureCount * 6 + textureDataOffset;
         int vertexYOffset = vertexXSize + vertexXOffset;
         int vertexZOffset = vertexYSize + vertexYOffset;
         int trailerOffset = vertexZSize + vertexZOffset;
         this.vertexCount = vertexCount;
         this.faceCount = faceCount;
         this.textureCount = textureCount;
         this.vertexX = new float[vertexCount];
         this.vertexY = new float[vertexCount];
         this.vertexZ = new float[vertexCount];
         this.faceVertexA = new int[faceCount];
         this.faceVertexB = new int[faceCount];
         this.faceVertexC = new int[faceCount];
         if (textureCount > 0) {
            vertexFlags = new byte[textureCount];
            textureVertexA = new short[textureCount];
            textureVertexB = new short[textureCount];
            textureVertexC = new short[textureCount];
         }

         if (hasVertexLabels == 1) {
            vertexLabels = new int[vertexCount];
         }

         if (hasFaceTypes == 1) {
            faceType = new byte[faceCount];
            faceBones = new byte[faceCount];
            faceTextures = new short[faceCount];
         }

         if (priority == 255) {
            this.facePriority = new byte[faceCount];
         } else {
            defaultType = (byte) priority;
         }

         if (hasFaceAlpha == 1) {
            faceAlpha = new byte[faceCount];
         }

         if (hasFaceLabels == 1) {
            faceLabels = new int[faceCount];
         }

         if (hasAnimGroups == 1) {
            vertexAnimIndices = new int[vertexCount][];
            vertexAnimWeights = new int[vertexCount][];
         }

         faceColors = new short[faceCount];
         first.position = 0;
         second.position = vertexXOffset * 228932457;
         third.position = vertexYOffset * 228932457;
         fourth.position = vertexZOffset * 228932457;
         fifth.position = vertexLabelsOffset * 228932457;
         int baseX = 0;
         int baseY = 0;
         int baseZ = 0;

         for (int vertex = 0; vertex < vertexCount; ++vertex) {
            int flags = first.readUnsignedByte();
            int dx = (flags & 1) != 0 ? second.readSmartByteOffset() : 0;
            int dy = (flags & 2) != 0 ? third.readSmartByteOffset() : 0;
            int dz = (flags & 4) != 0 ? fourth.readSmartByteOffset() : 0;
            this.vertexX[vertex] = baseX + dx;
            this.vertexY[vertex] = baseY + dy;
            this.vertexZ[vertex] = baseZ + dz;
            baseX = (int) this.vertexX[vertex];
            baseY = (int) this.vertexY[vertex];
            baseZ = (int) this.vertexZ[vertex];
            if (hasVertexLabels == 1) {
               vertexLabels[vertex] = fifth.readUnsignedByte();
            }
         }

         if (hasAnimGroups == 1) {
            for (int vertex = 0; vertex < vertexCount; ++vertex) {
               int count = fifth.readUnsignedByte();
               vertexAnimIndices[vertex] = new int[count];
               vertexAnimWeights[vertex] = new int[count];

               for (int entry = 0; entry < count; ++entry) {
                  vertexAnimIndices[vertex][entry] = fifth.readUnsignedByte();
                  vertexAnimWeights[vertex][entry] = fifth.readUnsignedByte();
               }
            }
         }

         first.position = colorsOffset * 228932457;
         second.position = faceTypesOffset * 228932457;
         third.position = prioritiesOffset * 228932457;
         fourth.position = alphaOffset * 228932457;
         fifth.position = faceLabelsOffset * 228932457;
         boolean texturedFaces = false;
         boolean typedFaces = false;

         for (int face = 0; face < faceCount; ++face) {
            faceColors[face] = (short) first.readUnsignedShort();
            if (hasFaceTypes == 1) {
               // A face flag byte packs three things: bit 1 makes the face type 1, bit 2 marks it
               // textured, and the bits from 4 up hold its texture triangle index. For flags 11
               // (binary 1011), the face is type 1 and textured, with index 11 >> 2 = 2.
               int flags = second.readUnsignedByte();
               if ((flags & 1) == 1) {
                  faceType[face] = 1;
                  typedFaces = true;
               } else {
                  faceType[face] = 0;
               }

               if ((flags & 2) == 2) {
                  faceBones[face] = (byte) (flags >> 2);
                  // For textured faces the colour field holds the texture id, so the id moves to
                  // faceTextures and the colour becomes 127.
                  faceTextures[face] = faceColors[face];
                  faceColors[face] = 127;
                  if (faceTextures[face] != -1) {
                     texturedFaces = true;
                  }
               } else {
                  faceBones[face] = -1;
                  faceTextures[face] = -1;
               }
            }

            if (priority == 255) {
               this.facePriority[face] = third.readByte();
            }

            if (hasFaceAlpha == 1) {
               faceAlpha[face] = fourth.readByte();
            }

            if (hasFaceLabels == 1) {
               faceLabels[face] = fifth.readUnsignedByte();
            }
         }

         first.position = faceIndicesOffset * 228932457;
         // Face index types sit right after the vertex flags, which start at 0 and take one byte
         // per vertex.
         second.position = vertexCount * 228932457;
         int previous = 0;
         int vertexC = 0;
         int vertexA = 0;
         int vertexB = 0;

         for (int face = 0; face < faceCount; ++face) {
            int type = second.readUnsignedByte();
            if (type == 1) {
               vertexA = first.readSmartByteOffset() + previous;
               vertexB = first.readSmartByteOffset() + vertexA;
               previous = first.readSmartByteOffset() + vertexB;
               faceVertexA[face] = vertexA;
               faceVertexB[face] = vertexB;
               faceVertexC[face] = previous;
               vertexC = previous;
            }

            if (type == 2) {
               previous += first.readSmartByteOffset();
               faceVertexA[face] = vertexA;
               faceVertexB[face] = vertexC;
               faceVertexC[face] = previous;
               vertexB = vertexC;
               vertexC = previous;
            }

            if (type == 3) {
               previous += first.readSmartByteOffset();
               faceVertexA[face] = vertexC;
               faceVertexB[face] = vertexB;
               faceVertexC[face] = previous;
               vertexA = vertexC;
               vertexC = previous;
            }

            if (type == 4) {
               vertexC = first.readSmartByteOffset() + previous;
               faceVertexA[face] = vertexB;
               faceVertexB[face] = vertexA;
               faceVertexC[face] = vertexC;
               int swap = vertexB;
               vertexB = vertexA;
               vertexA = swap;
               previous = vertexC;
            }
         }

         // Every texture triangle in this layout is type 0 and has three vertex indices.
         first.position = textureDataOffset * 228932457;

         for (int texture = 0; texture < textureCount; ++texture) {
            vertexFlags[texture] = 0;
            textureVertexA[texture] = (short) first.readUnsignedShort();
            textureVertexB[texture] = (short) first.readUnsignedShort();
            textureVertexC[texture] = (short) first.readUnsignedShort();
         }

         // This trailer holds only the optional per-face texture flags, introduced by a byte equal
         // to 1.
         first.position = trailerOffset * 228932457;
         if (first.readUnsignedByte() == 1) {
            faceTextureFlags = new byte[faceCount];

            for (int face = 0; face < faceCount; ++face) {
               faceTextureFlags[face] = first.readByte();
            }
         }

         // texture coordinates that only repeat the face's own vertices are dropped
         if (faceBones != null) {
            // A face whose texture triangle is exactly its own three vertices, in order, needs no
            // separate triangle, so its index becomes -1. When no indexed face differs from its
            // vertices, faceBones is dropped, and light then skips renumbering texture triangles.
            boolean mismatched = false;

            for (int face = 0; face < faceCount; ++face) {
               int coord = faceBones[face] & 0xff;
               if (coord != 255) {
                  if ((textureVertexA[coord] & 0xffff) == faceVertexA[face] && (textureVertexB[coord] & 0xffff) == faceVertexB[face] && (textureVertexC[coord] & 0xffff) == faceVertexC[face]) {
                     faceBones[face] = -1;
                  } else {
                     mismatched = true;
                  }
               }
            }

            if (!mismatched) {
               faceBones = null;
            }
         }

         // Arrays that hold only defaults are released, so that code testing for null, such as
         // light and the merging constructor, treats the model as having none.
         if (!texturedFaces) {
            faceTextures = null;
         }

         if (!typedFaces) {
            faceType = null;
         }
      } else if (data[data.length - 1] == -1 && data[data.length - 2] == -1) {
         // format ending in 0xFF 0xFF: typed textures without animation groups
         PacketBuffer first = new PacketBuffer(data);
         PacketBuffer second = new PacketBuffer(data);
         PacketBuffer third = new PacketBuffer(data);
         PacketBuffer fourth = new PacketBuffer(data);
         PacketBuffer fifth = new PacketBuffer(data);
         PacketBuffer sixth = new PacketBuffer(data);
         PacketBuffer seventh = new PacketBuffer(data);
         // This header is also 21 bytes before the marker, but its flag bytes include a face
         // texture flag and no animation group flag. Its last size short is the texture coordinate
         // section.
         first.position = (data.length - 23) * 228932457;
         int vertexCount = first.readUnsignedShort();
         int faceCount = first.readUnsignedShort();
         int textureCount = first.readUnsignedByte();
         int hasFaceTypes = first.readUnsignedByte();
         int priority = first.readUnsignedByte();
         int hasFaceAlpha = first.readUnsignedByte();
         int hasFaceLabels = first.readUnsignedByte();
         int hasFaceTextures = first.readUnsignedByte();
         int hasVertexLabels = first.readUnsignedByte();
         int vertexXSize = first.readUnsignedShort();
         int vertexYSize = first.readUnsignedShort();
         int vertexZSize = first.readUnsignedShort();
         int faceIndexSize = first.readUnsignedShort();
         int textureCoordSize = first.readUnsignedShort();
         int simpleTextures;
         int complexTextures;
         int type2Textures;
         // Texture types are counted as in the 0xFF 0xFD layout, to size the texture sections that
         // come before the trailer.
         if (textureCount > 0) {
            vertexFlags = new byte[textureCount];
            first.position = 0;
            simpleTextures = 0;
            complexTextures = 0;
            type2Textures = 0;

            for (int texture = 0; texture < textureCount; ++texture) {
               byte type = first.readByte();
               vertexFlags[texture] = type;
               if (type == 0) {
                  ++simpleTextures;
               }

               if (type >= 1 && type <= 3) {
                  ++complexTextures;
               }

               if (type == 2) {
                  ++type2Textures;
               }
            }
         } else {
            simpleTextures = 0;
            complexTextures = 0;
            type2Textures = 0;
         }

         int faceTypesOffset = vertexCount + textureCount;
         int faceIndexTypesOffset;
         if (hasFaceTypes == 1) {
            faceIndexTypesOffset = faceTypesOffset + faceCount;
         } else {
            faceIndexTypesOffset = faceTypesOffset;
         }

         int prioritiesOffset = faceCount + faceIndexTypesOffset;
         int faceLabelsOffset;
         if (priority == 255) {
            faceLabelsOffset = prioritiesOffset + faceCount;
         } else {
            faceLabelsOffset = prioritiesOffset;
         }

         int vertexLabelsOffset;
         if (hasFaceLabels == 1) {
            vertexLabelsOffset = faceLabelsOffset + faceCount;
         } else {
            vertexLabelsOffset = faceLabelsOffset;
         }

         // Vertex labels take exactly one byte per vertex here, since no animation group lists
         // follow them in this layout.
         int alphaOffset;
         if (hasVertexLabels == 1) {
            alphaOffset = vertexLabelsOffset + vertexCount;
         } else {
            alphaOffset = vertexLabelsOffset;
         }

         int faceIndicesOffset;
         if (hasFaceAlpha == 1) {
            faceIndicesOffset = alphaOffset + faceCount;
         } else {
            faceIndicesOffset = alphaOffset;
         }

         int faceTexturesOffset = faceIndexSize + faceIndicesOffset;
         int textureCoordsOffset;
         if (hasFaceTextures == 1) {
            textureCoordsOffset = faceCount * 2 + faceTexturesOffset;
         } else {
            textureCoordsOffset = faceTexturesOffset;
         }

         int colorsOffset = textureCoordSize + textureCoordsOffset;
         int vertexXOffset = faceCount * 2 + colorsOffset;
         int vertexYOffset = vertexXSize + vertexXOffset;
         int vertexZOffset = vertexYSize + vertexYOffset;
         int textureDataOffset = vertexZSize + vertexZOffset;
         int complexTextureOffset = simpleTextures * 6 + textureDataOffset;
         int complexBlockSize = complexTextures * 6;
         int secondComplexOffset = complexBlockSize + complexTextureOffset;
         int thirdComplexOffset = complexBlockSize + secondComplexOffset;
         int complexShortSize = complexTextures * 2;
         int fourthComplexOffset = complexShortSize + thirdComplexOffset;
         int fifthComplexOffset = complexTextures + fourthComplexOffset;
         int trailerOffset = type2Textures * 2 + complexShortSize + fifthComplexOffset;
         this.vertexCount = vertexCount;
         this.faceCount = faceCount;
         this.textureCount = textureCount;
         this.vertexX = new float[vertexCount];
         this.vertexY = new float[vertexCount];
         this.vertexZ = new float[vertexCount];
         this.faceVertexA = new int[faceCount];
         this.faceVertexB = new int[faceCount];
         this.faceVertexC = new int[faceCount];
         if (hasVertexLabels == 1) {
            vertexLabels = new int[vertexCount];
         }

         if (hasFaceTypes == 1) {
            faceType = new byte[faceCount];
         }

         if (priority == 255) {
            this.facePriority = new byte[faceCount];
         } else {
            defaultType = (byte) priority;
         }

         if (hasFaceAlpha == 1) {
            faceAlpha = new byte[faceCount];
         }

         if (hasFaceLabels == 1) {
            faceLabels = new int[faceCount];
         }

         if (hasFaceTextures == 1) {
            faceTextures = new short[faceCount];
         }

         if (hasFaceTextures == 1 && textureCount > 0) {
            faceBones = new byte[faceCount];
         }

         faceColors = new short[faceCount];
         if (textureCount > 0) {
            textureVertexA = new short[textureCount];
            textureVertexB = new short[textureCount];
            textureVertexC = new short[textureCount];
         }

         // As in the 0xFF 0xFD layout, the vertex flags follow the texture type bytes.
         first.position = textureCount * 228932457;
         second.position = vertexXOffset * 228932457;
         third.position = vertexYOffset * 228932457;
         fourth.position = vertexZOffset * 228932457;
         fifth.position = vertexLabelsOffset * 228932457;
         int baseX = 0;
         int baseY = 0;
         int baseZ = 0;

         for (int vertex = 0; vertex < vertexCount; ++vertex) {
            int flags = first.readUnsignedByte();
            int dx = (flags & 1) != 0 ? second.readSmartByteOffset() : 0;
            int dy = (flags & 2) != 0 ? third.readSmartByteOffset() : 0;
            int dz = (flags & 4) != 0 ? fourth.readSmartByteOffset() : 0;
            this.vertexX[vertex] = baseX + dx;
            this.vertexY[vertex] = baseY + dy;
            this.vertexZ[vertex] = baseZ + dz;
            baseX = (int) this.vertexX[vertex];
            baseY = (int) this.vertexY[vertex];
            baseZ = (int) this.vertexZ[vertex];
            if (hasVertexLabels == 1) {
               vertexLabels[vertex] = fifth.readUnsignedByte();
            }
         }

         first.position = colorsOffset * 228932457;
         second.position = faceTypesOffset * 228932457;
         third.position = prioritiesOffset * 228932457;
         fourth.position = alphaOffset * 228932457;
         fifth.position = faceLabelsOffset * 228932457;
         sixth.position = faceTexturesOffset * 228932457;
         seventh.position = textureCoordsOffset * 228932457;

         for (int face = 0; face < faceCount; ++face) {
            faceColors[face] = (short) first.readUnsignedShort();
            if (hasFaceTypes == 1) {
               faceType[face] = second.readByte();
            }

            if (priority == 255) {
               this.facePriority[face] = third.readByte();
            }

            if (hasFaceAlpha == 1) {
               faceAlpha[face] = fourth.readByte();
            }

            if (hasFaceLabels == 1) {
               faceLabels[face] = fifth.readUnsignedByte();
            }

            if (hasFaceTextures == 1) {
               faceTextures[face] = (short) (sixth.readUnsignedShort() - 1);
            }

            if (faceBones != null && faceTextures[face] != -1) {
               faceBones[face] = (byte) (seventh.readUnsignedByte() - 1);
            }
         }

         first.position = faceIndicesOffset * 228932457;
         second.position = faceIndexTypesOffset * 228932457;
         int previous = 0;
         int vertexC = 0;
         int vertexA = 0;
         int vertexB = 0;

         for (int face = 0; face < faceCount; ++face) {
            int type = second.readUnsignedByte();
            if (type == 1) {
               vertexA = first.readSmartByteOffset() + previous;
               vertexB = first.readSmartByteOffset() + vertexA;
               previous = first.readSmartByteOffset() + vertexB;
               faceVertexA[face] = vertexA;
               faceVertexB[face] = vertexB;
               faceVertexC[face] = previous;
               vertexC = previous;
            }

            if (type == 2) {
               previous += first.readSmartByteOffset();
               faceVertexA[face] = vertexA;
               faceVertexB[face] = vertexC;
               faceVertexC[face] = previous;
               vertexB = vertexC;
               vertexC = previous;
            }

            if (type == 3) {
               previous += first.readSmartByteOffset();
               faceVertexA[face] = vertexC;
               faceVertexB[face] = vertexB;
               faceVertexC[face] = previous;
               vertexA = vertexC;
               vertexC = previous;
            }

            if (type == 4) {
               vertexC = first.readSmartByteOffset() + previous;
               faceVertexA[face] = vertexB;
               faceVertexB[face] = vertexA;
               faceVertexC[face] = vertexC;
               int swap = vertexB;
               vertexB = vertexA;
               vertexA = swap;
               previous = vertexC;
            }
         }

         first.position = textureDataOffset * 228932457;
         second.position = complexTextureOffset * 228932457;
         third.position = secondComplexOffset * 228932457;
         fourth.position = thirdComplexOffset * 228932457;
         fifth.position = fourthComplexOffset * 228932457;
         sixth.position = fifthComplexOffset * 228932457;

         for (int texture = 0; texture < textureCount; ++texture) {
            if ((vertexFlags[texture] & 0xff) == 0) {
               textureVertexA[texture] = (short) first.readUnsignedShort();
               textureVertexB[texture] = (short) first.readUnsignedShort();
               textureVertexC[texture] = (short) first.readUnsignedShort();
            }
         }

         // Only the optional skip block is read from this trailer; the layout has no per-face
         // texture flags, so faceTextureFlags stays null.
         first.position = trailerOffset * 228932457;
         if (first.readUnsignedByte() != 0) {
            first.readUnsignedShort();
            first.readUnsignedShort();
            first.readUnsignedShort();
            first.readInt();
         }
      } else {
         // oldest format, without a trailing marker
         decodeLegacy(data);
      }
   }

   /**
    * Merges the first modelCount entries of parts into one model, skipping null entries. A first
    * pass sums the counts and records which optional arrays any part has. A second pass appends
    * faces and texture triangles, mapping each vertex through findOrAddVertex so that vertices at
    * equal integer positions across parts are stored once.
    */
   public ModelData2(ModelData2[] parts, int modelCount) {
      boundsValid = false;
      vertexCount = 0;
      faceCount = 0;
      textureCount = 0;
      defaultType = -1;
      boolean hasTypes = false;
      boolean hasPriorities = false;
      boolean hasAlphas = false;
      boolean hasLabels = false;
      boolean hasTextures = false;
      boolean hasTextureBones = false;
      boolean hasVertexGroups = false;
      boolean hasTextureFlags = false;

      for (int i = 0; i < modelCount; ++i) {
         ModelData2 part = parts[i];
         if (part != null) {
            vertexCount += part.vertexCount;
            faceCount += part.faceCount;
            textureCount += part.textureCount;
            // Parts without per-face priorities contribute their defaultType, and the first such
            // part sets it. A later part with a different value, or any part with its own
            // facePriority array, forces a per-face array so that each face keeps its own part's
            // priority.
            if (part.facePriority == null) {
               if (defaultType == -1) {
                  defaultType = part.defaultType;
               }

               if (defaultType != part.defaultType) {
                  hasPriorities = true;
               }
            } else {
               hasPriorities = true;
            }

            hasTypes |= part.faceType != null;
            hasAlphas |= part.faceAlpha != null;
            hasLabels |= part.faceLabels != null;
            hasTextures |= part.faceTextures != null;
            hasTextureBones |= part.faceBones != null;
            hasVertexGroups |= part.vertexAnimIndices != null;
            hasTextureFlags |= part.faceTextureFlags != null;
         }
      }

      // Arrays are sized for the summed counts, so after deduplication the vertex arrays can be
      // longer than the final vertexCount.
      this.vertexX = new float[vertexCount];
      this.vertexY = new float[vertexCount];
      this.vertexZ = new float[vertexCount];
      // vertexLabels is always allocated here; vertices from parts without labels keep label 0.
      vertexLabels = new int[vertexCount];
      this.faceVertexA = new int[faceCount];
      this.faceVertexB = new int[faceCount];
      this.faceVertexC = new int[faceCount];
      if (hasTypes) {
         faceType = new byte[faceCount];
      }

      if (hasPriorities) {
         this.facePriority = new byte[faceCount];
      }

      if (hasAlphas) {
         faceAlpha = new byte[faceCount];
      }

      if (hasLabels) {
         faceLabels = new int[faceCount];
      }

      if (hasTextures) {
         faceTextures = new short[faceCount];
      }

      if (hasTextureBones) {
         faceBones = new byte[faceCount];
      }

      if (hasVertexGroups) {
         vertexAnimIndices = new int[vertexCount][];
         vertexAnimWeights = new int[vertexCount][];
      }

      if (hasTextureFlags) {
         faceTextureFlags = new byte[faceCount];
      }

      faceColors = new short[faceCount];
      if (textureCount > 0) {
         vertexFlags = new byte[textureCount];
         textureVertexA = new short[textureCount];
         textureVertexB = new short[textureCount];
         textureVertexC = new short[textureCount];
      }

      // The counts restart at 0 and serve as write positions in the second pass.
      vertexCount = 0;
      faceCount = 0;
      textureCount = 0;

      for (int i = 0; i < modelCount; ++i) {
         ModelData2 part = parts[i];
         if (part != null) {
            for (int j = 0; j < part.faceCount; ++j) {
               // A part missing an optional array leaves 0 in the merged array. The exceptions are
               // priorities, which take the part's defaultType, and textures and texture indices,
               // which get -1.
               if (hasTypes && part.faceType != null) {
                  faceType[this.faceCount] = part.faceType[j];
               }

               if (hasPriorities) {
                  if (part.facePriority != null) {
                     this.facePriority[this.faceCount] = part.facePriority[j];
                  } else {
                     this.facePriority[this.faceCount] = part.defaultType;
                  }
               }

               if (hasAlphas && part.faceAlpha != null) {
                  faceAlpha[this.faceCount] = part.faceAlpha[j];
               }

               if (hasLabels && part.faceLabels != null) {
                  faceLabels[this.faceCount] = part.faceLabels[j];
               }

               if (hasTextures) {
                  if (part.faceTextures != null) {
                     faceTextures[this.faceCount] = part.faceTextures[j];
                  } else {
                     faceTextures[this.faceCount] = -1;
                  }
               }

               // Texture triangle indices are shifted by the number of texture triangles already
               // appended, because each part's triangles are placed after those of earlier parts.
               // A part's index 1 after 3 earlier triangles becomes 4.
               if (hasTextureBones) {
                  if (part.faceBones != null && part.faceBones[j] != -1) {
                     faceBones[this.faceCount] = (byte) (part.faceBones[j] + this.textureCount);
                  } else {
                     faceBones[this.faceCount] = -1;
                  }
               }

               if (hasTextureFlags && part.faceTextureFlags != null) {
                  faceTextureFlags[this.faceCount] = part.faceTextureFlags[j];
               }

               faceColors[this.faceCount] = part.faceColors[j];
               // Face vertex indices are rewritten as positions in the merged vertex arrays. When
               // a vertex matches one already stored, the label and animation lists stored first
               // are kept.
               this.faceVertexA[this.faceCount] = findOrAddVertex(part, part.faceVertexA[j]);
               this.faceVertexB[this.faceCount] = findOrAddVertex(part, part.faceVertexB[j]);
               this.faceVertexC[this.faceCount] = findOrAddVertex(part, part.faceVertexC[j]);
               ++this.faceCount;
            }

            // vertexFlags is copied for every texture triangle, but only type 0 triangles have
            // their vertex indices remapped; the others keep 0.
            for (int j = 0; j < part.textureCount; ++j) {
               vertexFlags[this.textureCount] = part.vertexFlags[j];
               if (vertexFlags[this.textureCount] == 0) {
                  textureVertexA[this.textureCount] = (short) findOrAddVertex(part, part.textureVertexA[j]);
                  textureVertexB[this.textureCount] = (short) findOrAddVertex(part, part.textureVertexB[j]);
                  textureVertexC[this.textureCount] = (short) findOrAddVertex(part, part.textureVertexC[j]);
               }

               ++this.textureCount;
            }
         }
      }
   }

   /**
    * Copies another model. The first flag shares the vertex coordinate arrays instead of copying
    * them, the second does the same for faceColors, and the third for faceTextures. Every other
    * array, including cached normals, is shared with the source, so changes to those show in both
    * models.
    */
   public ModelData2(ModelData2 other, boolean sameXYZ, boolean sameFaceAlpha, boolean sameFaceColors) {
      defaultType = 0;
      boundsValid = false;
      vertexCount = 0;
      faceCount = 0;
      vertexCount = other.vertexCount;
      faceCount = other.faceCount;
      textureCount = other.textureCount;
      if (sameXYZ) {
         vertexX = other.vertexX;
         vertexY = other.vertexY;
         vertexZ = other.vertexZ;
      } else {
         vertexX = new float[vertexCount];
         vertexY = new float[vertexCount];
         vertexZ = new float[vertexCount];

         for (int i = 0; i < vertexCount; ++i) {
            vertexX[i] = other.vertexX[i];
            vertexY[i] = other.vertexY[i];
            vertexZ[i] = other.vertexZ[i];
         }
      }

      // When faceColors gets its own array, replaceFaceColor on the copy leaves the source's
      // colours alone.
      if (sameFaceAlpha) {
         faceColors = other.faceColors;
      } else {
         faceColors = new short[faceCount];

         for (int i = 0; i < faceCount; ++i) {
            faceColors[i] = other.faceColors[i];
         }
      }

      // faceTextures is copied only when the third flag is false and the source has textures.
      // Otherwise the reference, possibly null, is shared.
      if (!sameFaceColors && other.faceTextures != null) {
         faceTextures = new short[faceCount];

         for (int i = 0; i < faceCount; ++i) {
            faceTextures[i] = other.faceTextures[i];
         }
      } else {
         faceTextures = other.faceTextures;
      }

      faceAlpha = other.faceAlpha;
      faceVertexA = other.faceVertexA;
      faceVertexB = other.faceVertexB;
      faceVertexC = other.faceVertexC;
      faceType = other.faceType;
      facePriority = other.facePriority;
      faceBones = other.faceBones;
      defaultType = other.defaultType;
      vertexFlags = other.vertexFlags;
      textureVertexA = other.textureVertexA;
      textureVertexB = other.textureVertexB;
      textureVertexC = other.textureVertexC;
      vertexLabels = other.vertexLabels;
      faceLabels = other.faceLabels;
      vertexGroups = other.vertexGroups;
      faceGroups = other.faceGroups;
      vertexNormals = other.vertexNormals;
      faceNormalsExt = other.faceNormalsExt;
      vertexNormalsOverride = other.vertexNormalsOverride;
      vertexAnimIndices = other.vertexAnimIndices;
      vertexAnimWeights = other.vertexAnimWeights;
      contrast = other.contrast;
      ambient = other.ambient;
      faceTextureFlags = other.faceTextureFlags;
   }

   /**
    * Reads file 0 of the given group and decodes it, returning null when the archive has no data
    * for it. A NullPointerException during decoding is rethrown with the id in its message.
    */
   public static ModelData2 loadFromArchive(Archive archive, int id) {
      byte[] encodedData = archive.getFile(id, 0);
      if (encodedData == null) {
         return null;
      } else {
         try {
            return new ModelData2(encodedData);
         } catch (NullPointerException e) {
            throw new RuntimeException("loading model " + id + ", " + 0, e);
         }
      }
   }

   /**
    * Blends normals where two models touch. Both models get bounds and normals first. Each local
    * vertex on at least one smooth face is moved into the remote model's frame by subtracting
    * localX, localY and localZ. It is paired with every remote vertex at the same integer position
    * that is also on a smooth face, and each vertex of a pair gains an override that adds in its
    * partner's sums. With blend set and at least three pairs, faces whose three vertices were all
    * paired become type 2 in both models.
    */
   public static void mergeNormals(ModelData2 modelLocal, ModelData2 modelRemote, int localX, int localY, int localZ, boolean blend) {
      modelLocal.computeBounds();
      modelLocal.computeNormals();
      modelRemote.computeBounds();
      modelRemote.computeNormals();
      // The stamp is raised before any marking, so pairs found by an earlier call do not count
      // toward this call's faces.
      ++stamp;
      float[] xv = modelRemote.vertexX;
      int remoteVertexCount = modelRemote.vertexCount;
      int shared = 0;

      for (int i = 0; i < modelLocal.vertexCount; ++i) {
         PooledSlot moreInfoLocal = modelLocal.vertexNormals[i];
         // A count of 0 means no smooth face uses this vertex, so it has no normal to share.
         if (moreInfoLocal.height != 0) {
            int yvLocalI = (int)modelLocal.vertexY[i] - localY;
            // The remote bounds reject vertices that cannot match before the scan over remote
            // vertices. Y is tested only against the upper bound maxY.
            if (yvLocalI <= modelRemote.maxY) {
               int xvLocalI = (int)modelLocal.vertexX[i] - localX;
               if (xvLocalI >= modelRemote.minX && xvLocalI <= modelRemote.maxX) {
                  int zvLocalI = (int)modelLocal.vertexZ[i] - localZ;
                  if (zvLocalI >= modelRemote.minZ && zvLocalI <= modelRemote.maxZ) {
                     // Every remote vertex is compared, so one local vertex can pair with several
                     // remote vertices at the same position.
                     for (int j = 0; j < remoteVertexCount; ++j) {
                        PooledSlot thisInfoRemote = modelRemote.vertexNormals[j];
                        if ((int)xv[j] == xvLocalI && (int)modelRemote.vertexZ[j] == zvLocalI && (int)modelRemote.vertexY[j] == yvLocalI && thisInfoRemote.height != 0) {
                           if (modelLocal.vertexNormalsOverride == null) {
                              modelLocal.vertexNormalsOverride = new PooledSlot[modelLocal.vertexCount];
                           }

                           if (modelRemote.vertexNormalsOverride == null) {
                              modelRemote.vertexNormalsOverride = new PooledSlot[remoteVertexCount];
                           }

                           // Override arrays and entries are created on first need, each entry
                           // built from the vertex's own slot. The additions below read the
                           // partner's vertexNormals entry, not its override, so a vertex paired
                           // twice gains each partner's own sums once.
                           PooledSlot thisInfoLocal = modelLocal.vertexNormalsOverride[i];
                           if (thisInfoLocal == null) {
                              thisInfoLocal = new PooledSlot(moreInfoLocal);
                              modelLocal.vertexNormalsOverride[i] = thisInfoLocal;
                           }

                           PooledSlot thisInfoRemote2 = modelRemote.vertexNormalsOverride[j];
                           if (thisInfoRemote2 == null) {
                              thisInfoRemote2 = new PooledSlot(thisInfoRemote);
                              modelRemote.vertexNormalsOverride[j] = thisInfoRemote2;
                           }

                           thisInfoLocal.y += thisInfoRemote.y;
                           thisInfoLocal.x += thisInfoRemote.x;
                           thisInfoLocal.width += thisInfoRemote.width;
                           thisInfoLocal.height += thisInfoRemote.height;
                           thisInfoRemote2.y += moreInfoLocal.y;
                           thisInfoRemote2.x += moreInfoLocal.x;
                           thisInfoRemote2.width += moreInfoLocal.width;
                           thisInfoRemote2.height += moreInfoLocal.height;
                           ++shared;
                           // Both paired vertices get the current stamp: faceStamps by local
                           // vertex index and vertexStamps by remote vertex index.
                           vertexStamps[j] = faceStamps[i] = stamp;
                        }
                     }
                  }
               }
            }
         }
      }

      // In light, untextured type 2 faces get faceTexture -2.
      if (shared >= 3 && blend) {
         // A face is marked only when all three of its vertices carry this call's stamp. faceType
         // is created on demand, and the other faces stay at 0.
         for (int i = 0; i < modelLocal.faceCount; ++i) {
            if (faceStamps[modelLocal.faceVertexA[i]] == stamp && faceStamps[modelLocal.faceVertexB[i]] == stamp && faceStamps[modelLocal.faceVertexC[i]] == stamp) {
               if (modelLocal.faceType == null) {
                  modelLocal.faceType = new byte[modelLocal.faceCount];
               }

               modelLocal.faceType[i] = 2;
            }
         }

         for (int i = 0; i < modelRemote.faceCount; ++i) {
            if (vertexStamps[modelRemote.faceVertexA[i]] == stamp && vertexStamps[modelRemote.faceVertexB[i]] == stamp && vertexStamps[modelRemote.faceVertexC[i]] == stamp) {
               if (modelRemote.faceType == null) {
                  modelRemote.faceType = new byte[modelRemote.faceCount];
               }

               modelRemote.faceType[i] = 2;
            }
         }
      }

   }

   /**
    * Drops cached normals, overrides and bounds, so computeNormals and computeBounds rebuild them
    * from the current vertices. mirror, translate, scale and shadedByHeightMap call it after
    * changing coordinates.
    */
   public final void clearCaches() {
      this.vertexNormals = null;
      this.vertexNormalsOverride = null;
      this.faceNormalsExt = null;
      this.boundsValid = false;
   }

   /**
    * Scans all vertices for the integer X and Z extents, the largest Y (maxY, never below 0) and
    * the largest -Y (the inherited modelHeight, never below 0). Nothing happens while boundsValid
    * is set.
    */
   public final void computeBounds() {
      if (!this.boundsValid) {
         // The starting values lie beyond normal coordinates, so the first vertex replaces them;
         // with no vertices, the extents keep these values.
         modelHeight = 0;
         this.maxY = 0;
         this.minX = 999999;
         this.maxX = -999999;
         this.maxZ = -99999;
         this.minZ = 99999;

         for (int i = 0; i < this.vertexCount; ++i) {
            int x = (int)this.vertexX[i];
            int y = (int)this.vertexY[i];
            int z = (int)this.vertexZ[i];
            if (x < this.minX) {
               this.minX = x;
            }

            if (x > this.maxX) {
               this.maxX = x;
            }

            if (z < this.minZ) {
               this.minZ = z;
            }

            if (z > this.maxZ) {
               this.maxZ = z;
            }

            // modelHeight is the farthest extent on the negative Y side: a vertex at y = -300
            // gives 300.
            if (-y > modelHeight) {
               modelHeight = -y;
            }

            if (y > this.maxY) {
               this.maxY = y;
            }
         }

         this.boundsValid = true;
      }
   }

   /**
    * Replaces every face colour equal to from; texture ids are untouched.
    */
   public final void replaceFaceColor(short from, short to) {
      for (int i = 0; i < this.faceCount; ++i) {
         if (this.faceColors[i] == from) {
            this.faceColors[i] = to;
         }
      }
   }

   /**
    * Does nothing when the model has no textured faces.
    */
   public final void replaceFaceTexture(short from, short to) {
      if (faceTextures != null) {
         for (int i = 0; i < this.faceCount; ++i) {
            if (this.faceTextures[i] == from) {
               this.faceTextures[i] = to;
            }
         }
      }
   }

   /**
    * Reflects the model across the plane Z = 0.
    */
   public final void mirror() {
      for (int i = 0; i < this.vertexCount; ++i) {
         this.vertexZ[i] = -((int)this.vertexZ[i]);
      }

      // A reflection reverses each triangle's winding, and swapping A and C restores it. Without
      // the swap, the cross products in computeNormals would point the other way.
      for (int i = 0; i < this.faceCount; ++i) {
         int vertex = this.faceVertexA[i];
         this.faceVertexA[i] = this.faceVertexC[i];
         this.faceVertexC[i] = vertex;
      }

      this.clearCaches();
   }

   /**
    * Shifts every vertex by the given amounts, then drops the caches so bounds and normals are
    * recomputed.
    */
   public final void translate(int x, int y, int z) {
      for (int i = 0; i < this.vertexCount; ++i) {
         this.vertexX[i] += (float)x;
         this.vertexY[i] += (float)y;
         this.vertexZ[i] += (float)z;
      }

      this.clearCaches();
   }

   /**
    * Scales each axis by factor/128: 128 keeps the size, 256 doubles it and 64 halves it. Results
    * stay float.
    */
   public final void scale(int sx, int sy, int sz) {
      for (int i = 0; i < this.vertexCount; ++i) {
         this.vertexX[i] = this.vertexX[i] * (float)sx / 128.0F;
         this.vertexY[i] = this.vertexY[i] * (float)sy / 128.0F;
         this.vertexZ[i] = this.vertexZ[i] * (float)sz / 128.0F;
      }

      this.clearCaches();
   }

   /**
    * Makes vertex heights follow the terrain when the model sits at (offsetX, offsetZ). heights is
    * a grid of corner heights with tiles 128 units wide. The method returns this unchanged when
    * the footprint falls outside the grid or all four footprint corners are at groundHeight.
    * Otherwise it returns a copy that shares everything except vertexY.
    */
   public final ModelData2 shadedByHeightMap(int[][] heights, int offsetX, int groundHeight, int offsetZ, int ratioLimit) {
      this.computeBounds();
      int left = offsetX + this.minX;
      int right = offsetX + this.maxX;
      int top = offsetZ + this.minZ;
      int bottom = offsetZ + this.maxZ;
      // The right and bottom edges are tested one tile further out, because the interpolation
      // below reads heights at tileX + 1 and tileZ + 1.
      if (left >= 0 && (right + 128 >> 7) < heights.length && top >= 0 && (bottom + 128 >> 7) < heights[0].length) {
         // Adding 127 before shifting rounds the right and bottom edges up to the next tile
         // boundary: right = 130 gives (130 + 127) >> 7 = 2. The left and top edges use a plain >>
         // 7.
         right += 127;
         int rightTile = right >> 7;
         int topTile = top >> 7;
         bottom += 127;
         int bottomTile = bottom >> 7;
         // Only the four corner heights are compared; if every one is already at groundHeight, the
         // model is returned as it is.
         if (heights[left >> 7][topTile] != groundHeight || heights[rightTile][topTile] != groundHeight || heights[left >> 7][bottomTile] != groundHeight || heights[rightTile][bottomTile] != groundHeight) {
            // The copy shares every array with this model, then gets its own vertexY so the
            // original heights stay as they are.
            ModelData2 copy = new ModelData2(this, true, true, true);
            copy.vertexY = new float[copy.vertexCount];
            // With ratioLimit 0, every vertex moves by the full ground offset. Otherwise only
            // vertices low in the model move, and the higher a vertex is, the less it moves.
            if (ratioLimit == 0) {
               for (int i = 0; i < copy.vertexCount; ++i) {
                  int x = (int)this.vertexX[i] + offsetX;
                  int z = (int)this.vertexZ[i] + offsetZ;
                  int fracX = x & 127;
                  int fracZ = z & 127;
                  int tileX = x >> 7;
                  int tileZ = z >> 7;
                  // Bilinear interpolation in 1/128 steps. At x = 300 (tile 2, fracX 44) between
                  // heights 100 and 228, near = (100 * 84 + 228 * 44) >> 7 = 144. far does the
                  // same one row further along Z, and ground mixes near and far by fracZ.
                  int near = heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7;
                  int far = heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7;
                  int ground = near * (128 - fracZ) + far * fracZ >> 7;
                  // The vertex keeps its height above ground: it moves by the difference between
                  // the interpolated ground and groundHeight.
                  copy.vertexY[i] = (int)this.vertexY[i] + ground - groundHeight;
               }
            } else {
               for (int i = 0; i < copy.vertexCount; ++i) {
                  float y = this.vertexY[i];
                  int vertexHeight = (int)y;
                  // height of the vertex relative to the model's height, in 16.16 fixed point
                  int ratio = (-vertexHeight << 16) / modelHeight;
                  // Vertices whose ratio is at or above ratioLimit keep their height. For y = -50,
                  // modelHeight 200 and ratioLimit 32768, ratio = (50 << 16) / 200 = 16384, so the
                  // vertex moves by (32768 - 16384) / 32768, which is half the ground offset.
                  if (ratio < ratioLimit) {
                     int x = (int)this.vertexX[i] + offsetX;
                     int z = (int)this.vertexZ[i] + offsetZ;
                     int fracX = x & 127;
                     int fracZ = z & 127;
                     int tileX = x >> 7;
                     int tileZ = z >> 7;
                     int near = heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7;
                     int far = heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7;
                     int ground = near * (128 - fracZ) + far * fracZ >> 7;
                     copy.vertexY[i] = (ratioLimit - ratio) * (ground - groundHeight) / ratioLimit + vertexHeight;
                  } else {
                     copy.vertexY[i] = y;
                  }
               }
            }

            // The copy constructor gave the copy this model's cached normals, so they are dropped
            // to match the new heights.
            copy.clearCaches();
            return copy;
         } else {
            return this;
         }
      } else {
         return this;
      }
   }

   /**
    * Builds the per-vertex normal sums and flat face normals once. While vertexNormals is non-null
    * it does nothing, so clearCaches has to run first after any geometry change.
    */
   public final void computeNormals() {
      if (this.vertexNormals == null) {
         this.vertexNormals = new PooledSlot[this.vertexCount];

         for (int i = 0; i < this.vertexCount; ++i) {
            this.vertexNormals[i] = new PooledSlot(3);
         }

         for (int i = 0; i < this.faceCount; ++i) {
            int a = this.faceVertexA[i];
            int b = this.faceVertexB[i];
            int c = this.faceVertexC[i];
            int bminusaX = (int)this.vertexX[b] - (int)this.vertexX[a];
            int bminusaY = (int)this.vertexY[b] - (int)this.vertexY[a];
            int bminusaZ = (int)this.vertexZ[b] - (int)this.vertexZ[a];
            int cminusaX = (int)this.vertexX[c] - (int)this.vertexX[a];
            int cminusaY = (int)this.vertexY[c] - (int)this.vertexY[a];
            int cminusaZ = (int)this.vertexZ[c] - (int)this.vertexZ[a];
            // The cross product of the edges B - A and C - A is the face normal. For B - A = (10,
            // 0, 0) and C - A = (0, 0, 10), it is (0, -100, 0), which the scaling below turns into
            // (0, -256, 0).
            int crossX = bminusaY * cminusaZ - bminusaZ * cminusaY;
            int crossY = bminusaZ * cminusaX - bminusaX * cminusaZ;
            int crossZ;
            // Halving all three components together until each is within ±8192 keeps the squared
            // length below 3 * 8192², about 2.0e8, inside int range, and preserves the direction.
            for (crossZ = bminusaX * cminusaY - bminusaY * cminusaX; crossX > 8192 || crossY > 8192 || crossZ > 8192 || crossX < -8192 || crossY < -8192 || crossZ < -8192; crossZ >>= 1) {
               crossX >>= 1;
               crossY >>= 1;
            }

            int magnitude = (int)Math.sqrt(crossX * crossX + crossY * crossY + crossZ * crossZ);
            // A degenerate face has length 0; using 1 avoids dividing by zero and leaves its
            // normal at 0.
            if (magnitude <= 0) {
               magnitude = 1;
            }

            // Each component is scaled so the normal's length is about 256.
            crossX = crossX * 256 / magnitude;
            crossY = crossY * 256 / magnitude;
            crossZ = crossZ * 256 / magnitude;
            byte type = this.faceType == null ? 0 : this.faceType[i];
            // Type 0 faces add their normal to each corner's sum and raise that corner's count;
            // type 1 faces keep their own flat normal; other types add nothing.
            if (type == 0) {
               PooledSlot thisInfo = this.vertexNormals[b];
               thisInfo.y += crossX;
               thisInfo.x += crossY;
               thisInfo.width += crossZ;
               ++thisInfo.height;
               thisInfo = this.vertexNormals[a];
               thisInfo.y += crossX;
               thisInfo.x += crossY;
               thisInfo.width += crossZ;
               ++thisInfo.height;
               thisInfo = this.vertexNormals[c];
               thisInfo.y += crossX;
               thisInfo.x += crossY;
               thisInfo.width += crossZ;
               ++thisInfo.height;
            } else if (type == 1) {
               if (this.faceNormalsExt == null) {
                  this.faceNormalsExt = new Normals.FaceNormal[this.faceCount];
               }

               this.faceNormalsExt[i] = new Normals.FaceNormal();
               this.faceNormalsExt[i].x = crossX;
               this.faceNormalsExt[i].y = crossY;
               this.faceNormalsExt[i].z = crossZ;
            }
         }

      }
   }

   /**
    * Produces a Model whose faces carry shaded values for a light direction. ambient is added to
    * each shade, and scale (contrast times the light vector's length, divided by 256) divides the
    * dot products. The Model shares this instance's vertex, face and several attribute arrays.
    * This call also replaces vertexLabels and faceLabels with vertexGroups and faceGroups.
    */
   public final Model light(int ambient, int contrast, int lightX, int lightY, int lightZ) {
      Client.logger.f("Lighting model {}", this);
      this.computeNormals();
      // For light (-50, -10, -50), magnitude is (int) sqrt(5100) = 71; with contrast 768, scale =
      // 768 * 71 >> 8 = 213.
      int magnitude = (int)Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ);
      int scale = contrast * magnitude >> 8;
      Model model = new Model();
      model.faceColorA = new int[this.faceCount];
      model.faceColorB = new int[this.faceCount];
      model.faceTexture = new int[this.faceCount];
      // Texture triangles are renumbered so the Model keeps only those that some face uses and
      // that are type 0.
      if (this.textureCount > 0 && faceBones != null) {
         int[] usage = new int[this.textureCount];

         for (int face = 0; face < this.faceCount; ++face) {
            if (faceBones[face] != -1) {
               ++usage[faceBones[face] & 255];
            }
         }

         model.extraInfo = 0;

         for (int texture = 0; texture < this.textureCount; ++texture) {
            if (usage[texture] > 0 && vertexFlags[texture] == 0) {
               ++model.extraInfo;
            }
         }

         model.textureVertexA = new int[model.extraInfo];
         model.textureVertexB = new int[model.extraInfo];
         model.textureVertexC = new int[model.extraInfo];
         int next = 0;

         // usage first counts faces per texture triangle, then becomes the map from old index to
         // new index, with -1 for dropped triangles. With three triangles where 0 and 2 are used,
         // extraInfo is 2 and usage becomes [0, -1, 1].
         for (int texture = 0; texture < this.textureCount; ++texture) {
            if (usage[texture] > 0 && vertexFlags[texture] == 0) {
               model.textureVertexA[next] = textureVertexA[texture] & '\uffff';
               model.textureVertexB[next] = textureVertexB[texture] & '\uffff';
               model.textureVertexC[next] = textureVertexC[texture] & '\uffff';
               usage[texture] = next++;
            } else {
               usage[texture] = -1;
            }
         }

         // Each face gets its renumbered triangle index, or -1 when it has none or its triangle
         // was dropped.
         model.faceTextureAlpha = new byte[this.faceCount];

         for (int face = 0; face < this.faceCount; ++face) {
            if (faceBones[face] != -1) {
               model.faceTextureAlpha[face] = (byte)usage[faceBones[face] & 255];
            } else {
               model.faceTextureAlpha[face] = -1;
            }
         }
      }

      // Every face fills faceColorA, faceColorB and faceTexture. Smooth faces get three corner
      // values; flat type 1 faces get only faceColorA, with faceTexture -1. Other types set marker
      // values in faceTexture.
      for (int face = 0; face < this.faceCount; ++face) {
         byte type = faceType == null ? 0 : faceType[face];
         byte alpha = faceAlpha == null ? 0 : faceAlpha[face];
         short texture = faceTextures == null ? -1 : faceTextures[face];
         // Alpha -2 and -1 override the stored type with 3 and 2, for this face's shading only.
         if (alpha == -2) {
            type = 3;
         }

         if (alpha == -1) {
            type = 2;
         }

         PooledSlot normal;
         int shade;
         if (texture == -1) {
            if (type != 0) {
               if (type == 1) {
                  Normals.FaceNormal faceNormal = this.faceNormalsExt[face];
                  // Flat normals keep X, Y and Z in x, y and z, so each pairs with the matching
                  // light component. The dot product is divided by 1.5 times scale, and
                  // adjustBrightness combines the result with the colour's low 7 bits.
                  shade = (faceNormal.y * lightY + faceNormal.x * lightX + faceNormal.z * lightZ) / (scale / 2 + scale) + ambient;
                  model.faceColorA[face] = adjustBrightness(faceColors[face] & '\uffff', shade);
                  model.faceTexture[face] = -1;
               } else if (type == 3) {
                  // Untextured type 3 faces get the fixed value 128 and no shading.
                  model.faceColorA[face] = 128;
                  model.faceTexture[face] = -1;
               } else {
                  model.faceTexture[face] = -2;
               }
            } else {
               // Smooth untextured faces shade each corner from its vertex's normal sum, divided
               // by scale times the number of faces summed, so the averaged normal is what counts.
               // The sums keep X in y, Y in x and Z in width, which is why normal.y pairs with
               // lightX.
               int color = faceColors[face] & '\uffff';
               // A vertex's blended normal from mergeNormals replaces its own normal when
               // present.
               normal = vertexNormalsOverride == null ? null : vertexNormalsOverride[faceVertexA[face]];
               if (normal == null) {
                  normal = vertexNormals[faceVertexA[face]];
               }

               shade = (normal.y * lightX + normal.x * lightY + normal.width * lightZ) / (scale * normal.height) + ambient;
               model.faceColorA[face] = adjustBrightness(color, shade);
               normal = vertexNormalsOverride == null ? null : vertexNormalsOverride[faceVertexB[face]];
               if (normal == null) {
                  normal = vertexNormals[faceVertexB[face]];
               }

               shade = (normal.y * lightX + normal.x * lightY + normal.width * lightZ) / (scale * normal.height) + ambient;
               model.faceColorB[face] = adjustBrightness(color, shade);
               normal = vertexNormalsOverride == null ? null : vertexNormalsOverride[faceVertexC[face]];
               if (normal == null) {
                  normal = vertexNormals[faceVertexC[face]];
               }

               shade = (normal.y * lightX + normal.x * lightY + normal.width * lightZ) / (scale * normal.height) + ambient;
               // The third corner's value goes into faceTexture, so for untextured smooth faces
               // that slot holds a colour, not a texture.
               model.faceTexture[face] = adjustBrightness(color, shade);
            }
         } else if (type != 0) {
            if (type == 1) {
               Normals.FaceNormal faceNormal = this.faceNormalsExt[face];
               shade = (faceNormal.y * lightY + faceNormal.x * lightX + faceNormal.z * lightZ) / (scale / 2 + scale) + ambient;
               if (shade < 2) {
                  shade = 2;
               } else if (shade > 126) {
                  shade = 126;
               }

               model.faceColorA[face] = shade;
               model.faceTexture[face] = -1;
            } else {
               model.faceTexture[face] = -2;
            }
         } else {
            // Smooth textured faces clamp each corner's shade to 2 to 126, the same range
            // adjustBrightness uses.
            normal = vertexNormalsOverride == null ? null : vertexNormalsOverride[faceVertexA[face]];
            if (normal == null) {
               normal = vertexNormals[faceVertexA[face]];
            }

            shade = (normal.y * lightX + normal.x * lightY + normal.width * lightZ) / (scale * normal.height) + ambient;
            if (shade < 2) {
               shade = 2;
            } else if (shade > 126) {
               shade = 126;
            }

            model.faceColorA[face] = shade;
            normal = vertexNormalsOverride == null ? null : vertexNormalsOverride[faceVertexB[face]];
            if (normal == null) {
               normal = vertexNormals[faceVertexB[face]];
            }

            shade = (normal.y * lightX + normal.x * lightY + normal.width * lightZ) / (scale * normal.height) + ambient;
            if (shade < 2) {
               shade = 2;
            } else if (shade > 126) {
               shade = 126;
            }

            model.faceColorB[face] = shade;
            normal = vertexNormalsOverride == null ? null : vertexNormalsOverride[faceVertexC[face]];
            if (normal == null) {
               normal = vertexNormals[faceVertexC[face]];
            }

            shade = (normal.y * lightX + normal.x * lightY + normal.width * lightZ) / (scale * normal.height) + ambient;
            if (shade < 2) {
               shade = 2;
            } else if (shade > 126) {
               shade = 126;
            }

            model.faceTexture[face] = shade;
         }
      }

      // group vertex indices by their label
      if (vertexLabels != null) {
         // A counting sort. Labels are bytes read unsigned, so 256 counters cover every value.
         // Labels [2, 0, 2] give maxLabel 2 and groups [[1], [], [0, 2]].
         int[] counts = new int[256];
         int maxLabel = 0;

         for (int vertex = 0; vertex < this.vertexCount; ++vertex) {
            int label = vertexLabels[vertex];
            ++counts[label];
            if (label > maxLabel) {
               maxLabel = label;
            }
         }

         // Group arrays are sized from the counts, and the counts are then reset to serve as fill
         // positions.
         vertexGroups = new int[maxLabel + 1][];

         for (int label = 0; label <= maxLabel; ++label) {
            vertexGroups[label] = new int[counts[label]];
            counts[label] = 0;
         }

         for (int vertex = 0; vertex < this.vertexCount; ++vertex) {
            int label = vertexLabels[vertex];
            vertexGroups[label][counts[label]++] = vertex;
         }

         // Once grouped, the labels are dropped, so a later light call keeps the groups already
         // built.
         vertexLabels = null;
      }

      // group face indices by their label
      if (faceLabels != null) {
         // Face labels are grouped the same way, into faceGroups.
         int[] counts = new int[256];
         int maxLabel = 0;

         for (int face = 0; face < this.faceCount; ++face) {
            int label = faceLabels[face];
            ++counts[label];
            if (label > maxLabel) {
               maxLabel = label;
            }
         }

         faceGroups = new int[maxLabel + 1][];

         for (int label = 0; label <= maxLabel; ++label) {
            faceGroups[label] = new int[counts[label]];
            counts[label] = 0;
         }

         for (int face = 0; face < this.faceCount; ++face) {
            int label = faceLabels[face];
            faceGroups[label][counts[label]++] = face;
         }

         faceLabels = null;
      }

      // The Model receives references, not copies, so later edits to these arrays through this
      // instance change the Model too.
      model.vertexCount = this.vertexCount;
      model.vertexX = this.vertexX;
      model.vertexY = this.vertexY;
      model.vertexZ = this.vertexZ;
      model.faceCount = this.faceCount;
      model.faceA = this.faceVertexA;
      model.faceB = this.faceVertexB;
      model.faceC = this.faceVertexC;
      // Field names differ between the two classes: per-face priorities go to faceType, face
      // alphas to vertexAlpha, defaultType to modelFlags, the label groups to labelVertices and
      // labelVerticesAlpha, and the face texture flags to faceDepthOffset.
      model.faceType = facePriority;
      model.vertexAlpha = faceAlpha;
      model.modelFlags = defaultType;
      model.labelVertices = vertexGroups;
      model.labelVerticesAlpha = faceGroups;
      model.faceTextureIndex = faceTextures;
      model.groupBones = vertexAnimIndices;
      model.groupWeights = vertexAnimWeights;
      model.faceDepthOffset = faceTextureFlags;
      return model;
   }

   /**
    * Reads the layout without a trailing marker. It matches the 0xFF 0xFE layout except for three
    * things: the header has no animation group flag, vertex labels take one byte per vertex
    * instead of a stored size, and there is no trailer.
    */
   public final void decodeLegacy(byte[] data) {
      PacketBuffer first = new PacketBuffer(data);
      PacketBuffer second = new PacketBuffer(data);
      PacketBuffer third = new PacketBuffer(data);
      PacketBuffer fourth = new PacketBuffer(data);
      PacketBuffer fifth = new PacketBuffer(data);
      // The header is the last 18 bytes: two count shorts, a texture count byte, five flag bytes
      // and four size shorts.
      first.position = (data.length - 18) * 228932457;
      int vertexCount = first.readUnsignedShort();
      int faceCount = first.readUnsignedShort();
      int textureCount = first.readUnsignedByte();
      int hasFaceTypes = first.readUnsignedByte();
      int priority = first.readUnsignedByte();
      int hasFaceAlpha = first.readUnsignedByte();
      int hasFaceLabels = first.readUnsignedByte();
      int hasVertexLabels = first.readUnsignedByte();
      int vertexXSize = first.readUnsignedShort();
      int vertexYSize = first.readUnsignedShort();
      // The Z delta section size is read only to advance. Z is the last section, so no offset
      // depends on it.
      first.readUnsignedShort();
      int faceIndexSize = first.readUnsignedShort();
      // The sections after the vertex flags and face index types come in this order: priorities,
      // face labels, face flags, vertex labels, alphas, face index deltas, colours, texture
      // triangles, then X, Y and Z deltas.
      int prioritiesOffset = faceCount + vertexCount;
      int faceLabelsOffset;
      if (priority == 255) {
         faceLabelsOffset = prioritiesOffset + faceCount;
      } else {
         faceLabelsOffset = prioritiesOffset;
      }

      int faceTypesOffset;
      if (hasFaceLabels == 1) {
         faceTypesOffset = faceLabelsOffset + faceCount;
      } else {
         faceTypesOffset = faceLabelsOffset;
      }

      int vertexLabelsOffset;
      if (hasFaceTypes == 1) {
         vertexLabelsOffset = faceTypesOffset + faceCount;
      } else {
         vertexLabelsOffset = faceTypesOffset;
      }

      int alphaOffset;
      if (hasVertexLabels == 1) {
         alphaOffset = vertexLabelsOffset + vertexCount;
      } else {
         alphaOffset = vertexLabelsOffset;
      }

      int faceIndicesOffset;
      if (hasFaceAlpha == 1) {
         faceIndicesOffset = alphaOffset + faceCount;
      } else {
         faceIndicesOffset = alphaOffset;
      }

      int colorsOffset = faceIndexSize + faceIndicesOffset;
      int textureDataOffset = faceCount * 2 + colorsOffset;
      int vertexXOffset = textureCount * 6 + textureDataOffset;
      int vertexYOffset = vertexXSize + vertexXOffset;
      int vertexZOffset = vertexYSize + vertexYOffset;
      this.vertexCount = vertexCount;
      this.faceCount = faceCount;
      this.textureCount = textureCount;
      this.vertexX = new float[vertexCount];
      this.vertexY = new float[vertexCount];
      this.vertexZ = new float[vertexCount];
      this.faceVertexA = new int[faceCount];
      this.faceVertexB = new int[faceCount];
      this.faceVertexC = new int[faceCount];
      if (textureCount > 0) {
         vertexFlags = new byte[textureCount];
         textureVertexA = new short[textureCount];
         textureVertexB = new short[textureCount];
         textureVertexC = new short[textureCount];
      }

      if (hasVertexLabels == 1) {
         vertexLabels = new int[vertexCount];
      }

      if (hasFaceTypes == 1) {
         faceType = new byte[faceCount];
         faceBones = new byte[faceCount];
         faceTextures = new short[faceCount];
      }

      if (priority == 255) {
         this.facePriority = new byte[faceCount];
      } else {
         defaultType = (byte)priority;
      }

      if (hasFaceAlpha == 1) {
         faceAlpha = new byte[faceCount];
      }

      if (hasFaceLabels == 1) {
         faceLabels = new int[faceCount];
      }

      faceColors = new short[faceCount];
      first.position = 0;
      second.position = vertexXOffset * 228932457;
      third.position = vertexYOffset * 228932457;
      fourth.position = vertexZOffset * 228932457;
      fifth.position = vertexLabelsOffset * 228932457;
      int baseX = 0;
      int baseY = 0;
      int baseZ = 0;

      for (int vertex = 0; vertex < vertexCount; ++vertex) {
         int flags = first.readUnsignedByte();
         int dx = (flags & 1) != 0 ? second.readSmartByteOffset() : 0;
         int dy = (flags & 2) != 0 ? third.readSmartByteOffset() : 0;
         int dz = (flags & 4) != 0 ? fourth.readSmartByteOffset() : 0;
         this.vertexX[vertex] = baseX + dx;
         this.vertexY[vertex] = baseY + dy;
         this.vertexZ[vertex] = baseZ + dz;
         baseX = (int)this.vertexX[vertex];
         baseY = (int)this.vertexY[vertex];
         baseZ = (int)this.vertexZ[vertex];
         if (hasVertexLabels == 1) {
            vertexLabels[vertex] = fifth.readUnsignedByte();
         }
      }

      first.position = colorsOffset * 228932457;
      second.position = faceTypesOffset * 228932457;
      third.position = prioritiesOffset * 228932457;
      fourth.position = alphaOffset * 228932457;
      fifth.position = faceLabelsOffset * 228932457;
      boolean texturedFaces = false;
      boolean typedFaces = false;

      for (int face = 0; face < faceCount; ++face) {
         faceColors[face] = (short)first.readUnsignedShort();
         if (hasFaceTypes == 1) {
            int flags = second.readUnsignedByte();
            if ((flags & 1) == 1) {
               faceType[face] = 1;
               typedFaces = true;
            } else {
               faceType[face] = 0;
            }

            // As in the 0xFF 0xFE layout, bit 2 marks a textured face. Its colour field holds the
            // texture id, and the flag's upper bits hold its texture triangle index.
            if ((flags & 2) == 2) {
               faceBones[face] = (byte)(flags >> 2);
               faceTextures[face] = faceColors[face];
               faceColors[face] = 127;
               if (faceTextures[face] != -1) {
                  texturedFaces = true;
               }
            } else {
               faceBones[face] = -1;
               faceTextures[face] = -1;
            }
         }

         if (priority == 255) {
            this.facePriority[face] = third.readByte();
         }

         if (hasFaceAlpha == 1) {
            faceAlpha[face] = fourth.readByte();
         }

         if (hasFaceLabels == 1) {
            faceLabels[face] = fifth.readUnsignedByte();
         }
      }

      first.position = faceIndicesOffset * 228932457;
      // Face index types start right after the vertex flags, which take one byte per vertex.
      second.position = vertexCount * 228932457;
      int previous = 0;
      int vertexC = 0;
      int vertexA = 0;
      int vertexB = 0;

      for (int face = 0; face < faceCount; ++face) {
         int type = second.readUnsignedByte();
         if (type == 1) {
            vertexA = first.readSmartByteOffset() + previous;
            vertexB = first.readSmartByteOffset() + vertexA;
            previous = first.readSmartByteOffset() + vertexB;
            faceVertexA[face] = vertexA;
            faceVertexB[face] = vertexB;
            faceVertexC[face] = previous;
            vertexC = previous;
         }

         if (type == 2) {
            previous += first.readSmartByteOffset();
            faceVertexA[face] = vertexA;
            faceVertexB[face] = vertexC;
            faceVertexC[face] = previous;
            vertexB = vertexC;
            vertexC = previous;
         }

         if (type == 3) {
            previous += first.readSmartByteOffset();
            faceVertexA[face] = vertexC;
            faceVertexB[face] = vertexB;
            faceVertexC[face] = previous;
            vertexA = vertexC;
            vertexC = previous;
         }

         if (type == 4) {
            vertexC = first.readSmartByteOffset() + previous;
            faceVertexA[face] = vertexB;
            faceVertexB[face] = vertexA;
            faceVertexC[face] = vertexC;
            int swap = vertexB;
            vertexB = vertexA;
            vertexA = swap;
            previous = vertexC;
         }
      }

      first.position = textureDataOffset * 228932457;

      for (int texture = 0; texture < textureCount; ++texture) {
         vertexFlags[texture] = 0;
         textureVertexA[texture] = (short)first.readUnsignedShort();
         textureVertexB[texture] = (short)first.readUnsignedShort();
         textureVertexC[texture] = (short)first.readUnsignedShort();
      }

      // texture coordinates that only repeat the face's own vertices are dropped
      if (faceBones != null) {
         boolean mismatched = false;

         for (int face = 0; face < faceCount; ++face) {
            int coord = faceBones[face] & 0xff;
            if (coord != 255) {
               if ((textureVertexA[coord] & 0xffff) == faceVertexA[face] && (textureVertexB[coord] & 0xffff) == faceVertexB[face] && (textureVertexC[coord] & 0xffff) == faceVertexC[face]) {
                  faceBones[face] = -1;
               } else {
                  mismatched = true;
               }
            }
         }

         // When every indexed face just repeats its own vertices, no face needs a texture triangle
         // index, and the array is released.
         if (!mismatched) {
            faceBones = null;
         }
      }

      if (!texturedFaces) {
         faceTextures = null;
      }

      if (!typedFaces) {
         faceType = null;
      }
   }

   /**
    * Shallow copy. faceType is the only array copied, so face types can be changed on the result,
    * as mergeNormals does, without touching this model. vertexNormalsOverride and the
    * animation group arrays are not carried over.
    */
   public final ModelData2 copy() {
      ModelData2 result = new ModelData2();
      result.defaultType = 0;
      result.boundsValid = false;
      result.vertexCount = 0;
      result.faceCount = 0;
      if (faceType != null) {
         result.faceType = new byte[faceCount];

         for (int i = 0; i < faceCount; ++i) {
            result.faceType[i] = faceType[i];
         }
      }

      result.vertexCount = vertexCount;
      result.faceCount = faceCount;
      result.textureCount = textureCount;
      result.vertexX = vertexX;
      result.vertexY = vertexY;
      result.vertexZ = vertexZ;
      result.faceVertexA = faceVertexA;
      result.faceVertexB = faceVertexB;
      result.faceVertexC = faceVertexC;
      result.facePriority = facePriority;
      result.faceAlpha = faceAlpha;
      result.faceBones = faceBones;
      result.faceColors = faceColors;
      result.faceTextures = faceTextures;
      result.defaultType = defaultType;
      result.vertexFlags = vertexFlags;
      result.textureVertexA = textureVertexA;
      result.textureVertexB = textureVertexB;
      result.textureVertexC = textureVertexC;
      result.vertexLabels = vertexLabels;
      result.faceLabels = faceLabels;
      result.vertexGroups = vertexGroups;
      result.faceGroups = faceGroups;
      result.vertexNormals = vertexNormals;
      result.faceNormalsExt = faceNormalsExt;
      result.ambient = ambient;
      result.contrast = contrast;
      result.faceTextureFlags = faceTextureFlags;
      return result;
   }

   /**
    * Returns the index in this model of a vertex at the integer position of source's vertex
    * faceVertex. It scans the vertices stored so far and, when none matches, appends the vertex
    * with its label and animation lists. The scan is linear, so merging n vertices takes on the
    * order of n² comparisons. Appending relies on the arrays having room, as the merging
    * constructor sizes them.
    */
   public final int findOrAddVertex(ModelData2 source, int faceVertex) {
      int x = (int)source.vertexX[faceVertex];
      int y = (int)source.vertexY[faceVertex];
      int z = (int)source.vertexZ[faceVertex];

      int index;
      for (index = 0; index < this.vertexCount; ++index) {
         if ((int)this.vertexX[index] == x && (int)this.vertexY[index] == y && (int)this.vertexZ[index] == z) {
            return index;
         }
      }

      index = -1;
      if (index == -1) {
         this.vertexX[this.vertexCount] = (float)x;
         this.vertexY[this.vertexCount] = (float)y;
         this.vertexZ[this.vertexCount] = (float)z;
         if (source.vertexLabels != null) {
            this.vertexLabels[this.vertexCount] = source.vertexLabels[faceVertex];
         }

         if (source.vertexAnimIndices != null) {
            this.vertexAnimIndices[this.vertexCount] = source.vertexAnimIndices[faceVertex];
            this.vertexAnimWeights[this.vertexCount] = source.vertexAnimWeights[faceVertex];
         }

         index = this.vertexCount++;
      }

      return index;
   }

   /**
    * Keeps bits 7 to 15 of color (mask 65408) and replaces the low 7 bits with those bits scaled
    * by lightness/128, clamped to 2 to 126. For color 21000 (low bits 8) and lightness 96, 8 * 96
    * >> 7 = 6, giving 20992 + 6 = 20998. Low bits 100 with lightness 200 give 156, which is
    * clamped to 126.
    */
   public static final int adjustBrightness(int color, int lightness) {
      int shade = (color & 127) * lightness >> 7;
      if (shade < 2) {
         shade = 2;
      } else if (shade > 126) {
         shade = 126;
      }

      return (color & 65408) + shade;
   }
}
