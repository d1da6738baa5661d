/*
 * Builds one CodecState per file in an archive group. The first two bytes of the first file name a
 * model-archive file, which is parsed into a SkeletonData shared by every state in the group. For
 * each file, a header cursor reads one flag byte per group and a data cursor reads the values
 * those flags request. The result is a compact list of group indices with X, Y and Z values.
 * isFlagged reports whether a layer included a group of skeleton type 5.
 */
package app.render;

public final class TileSetLoader extends LinkedNode2 {
   public final CodecState[] layers;

   public TileSetLoader(Archive tileArchive, Archive modelArchive, int groupId) {
      // The array is sized by file count but indexed by file id, so every file id must be below
      // that count.
      this.layers = new CodecState[tileArchive.fileCount(groupId)];
      int[] fileIds = tileArchive.fileIds(groupId);
      SkeletonData skeleton = null;

      for(int index = 0; index < fileIds.length; ++index) {
         byte[] payload = tileArchive.fileData(groupId, fileIds[index]);
         if (skeleton == null) {
            // A big-endian unsigned short: bytes 0x01 0x2C give 300.
            int id = (payload[0] & 255) << 8 | payload[1] & 255;
            byte[] stateBytes = modelArchive.readFile(id, 0);
            skeleton = new SkeletonData(stateBytes);
         }

         CodecState[] layers = this.layers;
         int fileId = fileIds[index];
         CodecState state = new CodecState();
         state.count = -1;
         state.ready = false;
         state.skeleton = skeleton;
         PacketBuffer header = new PacketBuffer(payload);
         PacketBuffer data = new PacketBuffer(payload);
         // offsets are stored scaled by the obfuscation multipliers
         header.position = 457864914;
         int groupCount = header.readUnsignedByte();
         data.position = (header.position * -661977895 + groupCount) * 228932457;
         int count = 0;
         int lastGroup = -1;
         // These are static scratch arrays shared by all loads. Values are copied out at the end,
         // so their contents count only during this loop.
         int[] indices = CodecState.tmpIndices;
         int[] valuesZ = CodecState.tmpZ;
         int[] valuesY = CodecState.tmpY;
         int[] valuesX = CodecState.tmpX;

         for(int group = 0; group < groupCount; ++group) {
            int flags = header.readUnsignedByte();
            if (flags > 0) {
               // For example, with lastGroup 1 and group 5 having a nonzero type, groups 4, 3 and
               // 2 are checked in turn, and the first of type 0 is added with zero values. Groups
               // at or below lastGroup are never checked.
               if (state.skeleton.ids[group] != 0) {
                  // insert the nearest preceding origin group
                  for(int previous = group - 1; previous > lastGroup; --previous) {
                     if (state.skeleton.ids[previous] == 0) {
                        indices[count] = previous;
                        valuesX[count] = 0;
                        valuesY[count] = 0;
                        valuesZ[count] = 0;
                        ++count;
                        break;
                     }
                  }
               }

               indices[count] = group;
               int defaultValue;
               // Type-3 groups default to 128 and all other types default to 0. With flags 0b101,
               // X and Z are read and Y takes the default.
               if (state.skeleton.ids[group] == 3) {
                  defaultValue = 128;
               } else {
                  defaultValue = 0;
               }

               if ((flags & 1) != 0) {
                  valuesX[count] = data.readSmartByteOffset();
               } else {
                  valuesX[count] = defaultValue;
               }

               if ((flags & 2) != 0) {
                  valuesY[count] = data.readSmartByteOffset();
               } else {
                  valuesY[count] = defaultValue;
               }

               if ((flags & 4) != 0) {
                  valuesZ[count] = data.readSmartByteOffset();
               } else {
                  valuesZ[count] = defaultValue;
               }

               ++count;
               // A single emitted type-5 group is enough to mark the whole layer.
               if (state.skeleton.ids[group] == 5) {
                  state.ready = true;
               }

               lastGroup = group;
            }
         }

         // Throws when the data cursor does not end exactly at the payload length, which rejects
         // both truncated and trailing data.
         if (data.position * -661977895 != payload.length) {
            throw new RuntimeException();
         }

         state.count = count;
         state.indices = new int[count];
         state.translateX = new int[count];
         state.translateY = new int[count];
         state.translateZ = new int[count];

         // Copies the values into arrays sized exactly count, so later loads can reuse the scratch
         // arrays.
         for(int i = 0; i < count; ++i) {
            state.indices[i] = indices[i];
            state.translateX[i] = valuesX[i];
            state.translateY[i] = valuesY[i];
            state.translateZ[i] = valuesZ[i];
         }

         header.position = data.position;
         layers[fileId] = state;
      }

   }

   /**
    * A layer index out of range, or a file id that left its slot null, throws.
    */
   public final boolean isFlagged(int layer) {
      return this.layers[layer].ready;
   }
}
