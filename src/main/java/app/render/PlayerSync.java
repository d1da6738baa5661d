/*
 * Decodes a bit-packed player update frame into per-index holders and keeps on-screen components
 * in step with them. readLocalPlayer seeds the state: the local index becomes the one active
 * entry, and every other index from 1 to 2047 becomes a kept entry that stores only a coarse
 * region. readFrame then runs four skip-encoded bit passes through readActiveUpdate and
 * readInactiveUpdate, rebuilds the active and kept lists, drops deactivated components, calls
 * syncScene for each world view, reads one mask block per flagged index and ends with
 * processMovement, which steps, paths or teleports components. The holders, dirty and overlays
 * arrays are indexed by player index and carry state between these calls, so readLocalPlayer must
 * run before the first readFrame.
 */
package app.render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import app.collision.CollisionMap;
import app.map.region.Channel;
import app.map.region.ComponentLookup;
import app.map.region.MessageCodec;
import app.map.region.Shape;
import app.map.region.SoundSegment;
import osrs.Client;

/**
 * One instance owns all per-index state in parallel arrays of 2048; each index list is a count
 * plus a prefix of ascending indices that readFrame rebuilds after its passes.
 */
public final class PlayerSync {

   /**
    * Number of valid entries at the front of activeIds; entries past it are stale. An index is
    * active when its holder's packedRegion is -1, meaning its full position is known.
    */
   public int activeCount = 0;
   public final int[] activeIds = new int[2048];
   public int keptCount = 0;
   /**
    * keptIds lists indices whose holder stores a packed coarse region instead of a full position;
    * readFrame rebuilds it together with activeIds, so each index from 1 to 2047 lands in exactly
    * one of the two lists.
    */
   public final int[] keptIds = new int[2048];
   public int deactivatedCount = 0;
   /**
    * Active indices that readActiveUpdate moved out this frame; readFrame zeroes the count at its
    * start and later strips these indices' components from every world view.
    */
   public final int[] deactivatedIds = new int[2048];
   public int pendingCount = 0;
   /**
    * Indices whose update bit was set during the passes, in the order they were read; readFrame
    * reads one mask block for each, in that same order, after all bit passes end.
    */
   public final int[] pendingIds = new int[2048];
   /**
    * One holder per index, created in the constructor; readFrame uses bit 0 of holder.flags to
    * choose the pass an index is read in and sets bit 1 to mark it for the next frame.
    */
   public final ComponentHolder[] holders = new ComponentHolder[2048];
   /**
    * Set when a move changed an index's position this frame; processMovement moves components only
    * for dirty indices and clears the flag afterwards.
    */
   public final boolean[] dirty = new boolean[2048];
   /**
    * Movement mode used for this frame's step, copied from holder.mode on each move and
    * replaceable by the mask 32768 block before processMovement runs.
    */
   public final OverlayKind[] overlays = new OverlayKind[2048];
   /**
    * Scratch buffer reused for chat message bytes and for the mask 128 bytes; its position is
    * reset to 0 before and after each fill.
    */
   public final PacketBuffer buffer = new PacketBuffer(new byte[5000]);
   /**
    * Scratch for the three option strings of the mask 1024 block; holders and components get
    * copies, so refilling it does not change what they already hold.
    */
   public final String[] options = new String[3];

   /**
    * Every slot gets a holder built with its own index, so lookups by index find a holder from the
    * start.
    */
   public PlayerSync() {
      for(int index = 0; index < 2048; ++index) {
         this.holders[index] = new ComponentHolder(index);
      }

   }

   /**
    * Reads a 2-bit width selector and then a count of that many bits: 0 gives 0 with no further
    * bits, 1 reads 5 bits, 2 reads 8 bits and 3 reads 11 bits. The count is how many following
    * list entries a pass skips without reading a bit; for example selector 2 followed by 8 bits
    * holding 40 skips the next 40 entries.
    */
   public static int readSkipCount(BitBuffer packet) {
      int type = packet.readBits(2);
      if(type == 0) {
         return 0;
      } else if(type == 1) {
         return packet.readBits(5);
      } else if(type == 2) {
         return packet.readBits(8);
      } else {
         return packet.readBits(11);
      }
   }

   /**
    * Empties the active list, drops every holder's appearance buffer and components and clears
    * Game.localPlayer; positions, regions and keptCount are left for readLocalPlayer to overwrite.
    */
   public final void reset() {
      this.activeCount = 0;

      for(int index = 0; index < 2048; ++index) {
         ComponentHolder holder = this.holders[index];
         Game.localPlayer = null;
         holder.buffer = null;
         holder.components.clear();
      }

   }

   /**
    * Reads the start-up snapshot: 30 bits of full position for the local index, then 18 bits of
    * coarse region for every other index from 1 to 2047 in ascending order. The local index ends
    * as the only active entry and the rest become kept entries, each with flags 0, so the first
    * readFrame reads all of them in its flag-clear passes.
    */
   public final void readLocalPlayer(BitBuffer packet) {
      this.reset();
      packet.markBitPosition();
      int localIndex = Client.localPlayerIndex;
      ComponentHolder holder = this.holders[localIndex];
      // Bits 28-29 hold the plane, bits 14-27 x and bits 0-13 y; for example (1 << 28) | (3200 <<
      // 14) | 3300 decodes to plane 1, x 3200 and y 3300.
      int packed = packet.readBits(30);
      // A packedRegion of -1 is what the readFrame rebuild treats as active, so the local index
      // stays in the active list.
      holder.setPackedRegion(-1);
      Coord position = holder.position;
      // A value of -1 sets only the plane to -1 and leaves x and y as they were.
      if(packed == -1) {
         position.plane = -1;
      } else {
         position.plane = packed >> 28 & 3;
         position.x = packed >> 14 & 16383;
         position.y = packed & 16383;
      }

      holder.flags = 0;
      this.activeCount = 1;
      this.activeIds[0] = localIndex;
      // keptCount restarts here because reset does not clear it.
      this.keptCount = 0;

      // The loop starts at 1, so index 0 gets no region from it.
      for(int index = 1; index < 2048; ++index) {
         if(localIndex != index) {
            // Bits 16-17 are the plane, 8-15 the region x and 0-7 the region y; for example
            // 0x13233 gives plane 1, region x 0x32 = 50 and region y 0x33 = 51.
            int region = packet.readBits(18);
            this.holders[index].setPackedRegion(Coord.pack(region >> 16, region >> 8 & 255, region & 255));
            this.holders[index].flags = 0;
            this.keptIds[this.keptCount++] = index;
         }
      }

      // The reads that follow are byte-based, so the bit cursor moves on to the next whole byte.
      packet.alignToByte();
   }

   /**
    * Decodes one active index's entry in a pass: a bit saying a mask block follows later, then a
    * 2-bit move type. Type 0 either keeps the index in place or sends it back to the kept list,
    * type 1 walks one tile, type 2 moves to a tile on the two-tile ring, and type 3 applies a
    * small or large delta chosen by one more bit.
    */
   public final void readActiveUpdate(int index, BitBuffer packet) {
      boolean hasUpdate = false;
      // The block itself is read later by readFrame; only the index is queued now.
      if(packet.readBits(1) == 1) {
         hasUpdate = true;
      }

      if(hasUpdate) {
         this.pendingIds[this.pendingCount++] = index;
      }

      int moveType = packet.readBits(2);
      ComponentHolder holder = this.holders[index];
      if(moveType == 0) {
         // No move but an update is coming, so the index stays active without a step.
         if(hasUpdate) {
            this.dirty[index] = false;
         } else {
            // The local index may not leave the active set; reaching this state aborts the frame.
            if(Client.localPlayerIndex == index) {
               throw new RuntimeException();
            }

            Coord position = holder.position;
            // Shifting by 13 turns a full coordinate into its region, so x 8200 gives region 1;
            // readInactiveUpdate unpacks this value as plane at bit 28, region x at bit 14 and
            // region y at bit 0. A value other than -1 makes the readFrame rebuild file the index
            // under keptIds.
            holder.packedRegion = Coord.pack(position.plane, position.x >> 13, position.y >> 13);
            // An optional coarse update follows at once in the same bit stream, so the stored
            // region may change before the index is listed as deactivated.
            if(packet.readBits(1) != 0) {
               this.readInactiveUpdate(index, packet);
            }

            // Listed so readFrame removes this index's components from every world view after the
            // rebuild.
            this.deactivatedIds[this.deactivatedCount++] = index;
         }
      } else {
         int direction;
         Coord position;
         if(moveType == 1) {
            // Three bits pick one of the eight neighbours in row order, skipping the centre: 0 is
            // (-1,-1), 1 (0,-1), 2 (+1,-1), 3 (-1,0), 4 (+1,0), 5 (-1,+1), 6 (0,+1) and 7 (+1,+1).
            direction = packet.readBits(3);
            position = holder.position;

            if(direction == 0) {
               --position.x;
               --position.y;
            } else if(direction == 1) {
               --position.y;
            } else if(direction == 2) {
               ++position.x;
               --position.y;
            } else if(direction == 3) {
               --position.x;
            } else if(direction == 4) {
               ++position.x;
            } else if(direction == 5) {
               --position.x;
               ++position.y;
            } else if(direction == 6) {
               ++position.y;
            } else if(direction == 7) {
               ++position.x;
               ++position.y;
            }

            // Marks the index for processMovement and takes the holder's current mode as this
            // frame's step mode.
            this.dirty[index] = true;
            this.overlays[index] = holder.mode;
         } else if(moveType == 2) {
            // Four bits pick one of the 16 tiles on the ring two tiles out, in rows from y-2 up to
            // y+2, each row from left to right; for example 5 is (-2,-1) and 10 is (+2,+1).
            direction = packet.readBits(4);
            position = holder.position;

            if(direction == 0) {
               position.x -= 2;
               position.y -= 2;
            } else if(direction == 1) {
               --position.x;
               position.y -= 2;
            } else if(direction == 2) {
               position.y -= 2;
            } else if(direction == 3) {
               ++position.x;
               position.y -= 2;
            } else if(direction == 4) {
               position.x += 2;
               position.y -= 2;
            } else if(direction == 5) {
               position.x -= 2;
               --position.y;
            } else if(direction == 6) {
               position.x += 2;
               --position.y;
            } else if(direction == 7) {
               position.x -= 2;
            } else if(direction == 8) {
               position.x += 2;
            } else if(direction == 9) {
               position.x -= 2;
               position.y += 1;
            } else if(direction == 10) {
               position.x += 2;
               position.y += 1;
            } else if(direction == 11) {
               position.x -= 2;
               position.y += 2;
            } else if(direction == 12) {
               --position.x;
               position.y += 2;
            } else if(direction == 13) {
               position.y += 2;
            } else if(direction == 14) {
               ++position.x;
               position.y += 2;
            } else if(direction == 15) {
               position.x += 2;
               position.y += 2;
            }

            this.dirty[index] = true;
            this.overlays[index] = holder.mode;
         } else if(packet.readBits(1) == 0) {
            int value = packet.readBits(12);
            int planeDelta = value >> 10;
            int deltaX = value >> 5 & 31;
            if(deltaX > 15) {
               deltaX -= 32;
            }

            int deltaY = value & 31;
            if(deltaY > 15) {
               deltaY -= 32;
            }

            position = holder.position;
            // Masking with 3 wraps the plane, so plane 3 plus 1 becomes 0.
            position.plane = position.plane + planeDelta & 3;
            position.x += deltaX;
            position.y += deltaY;
            this.dirty[index] = true;
            this.overlays[index] = holder.mode;
         } else {
            // The 30-bit form adds a plane delta from bits 28-29, an x delta from Game.unpackX and
            // a y delta from bits 0-13, and wraps x and y to 0..16383; for example y 16380 plus 10
            // becomes 6.
            int value = packet.readBits(30);
            int deltaX = Game.unpackX(value);
            position = holder.position;
            position.plane = position.plane + (value >> 28) & 3;
            position.x = position.x + deltaX & 16383;
            position.y = position.y + (value & 16383) & 16383;
            this.dirty[index] = true;
            this.overlays[index] = holder.mode;
         }
      }

   }

   /**
    * Decodes one entry for a kept index, whose holder stores a packed region instead of a full
    * position. Type 0 makes the index active by reading 13-bit offsets inside the region and
    * returns true; types 1 to 3 change only the plane or region and return false. readFrame sets
    * flag bit 1 for the index when this returns true.
    */
   public final boolean readInactiveUpdate(int index, BitBuffer packet) {
      ComponentHolder holder = this.holders[index];
      int type = packet.readBits(2);
      if(type == 0) {
         // A nested coarse update may come first, so the region used below already includes it.
         if(packet.readBits(1) != 0) {
            this.readInactiveUpdate(index, packet);
         }

         int localX = packet.readBits(13);
         int localY = packet.readBits(13);
         // Same meaning as the first bit in readActiveUpdate: a mask block for this index follows
         // later.
         boolean hasUpdate = packet.readBits(1) == 1;
         if(hasUpdate) {
            this.pendingIds[this.pendingCount++] = index;
         }

         int region = holder.packedRegion;
         // An index without a packed region is already active and cannot be placed again, so the
         // frame is aborted.
         if(region == -1) {
            throw new RuntimeException();
         } else {
            Coord position = holder.position;
            position.plane = region >> 28;
            // Each region step is 8192 in x and y, so region x 50 with local x 100 gives 50 * 8192
            // + 100 = 409700.
            position.x = ((region >> 14 & 255) << 13) + localX;
            position.y = ((region & 255) << 13) + localY;
            // Clearing the region moves the index to the active list in the rebuild; dirty stays
            // false so processMovement does not step it, and syncScene places new components at
            // this position through teleportTo.
            holder.packedRegion = -1;
            this.dirty[index] = false;
            return true;
         }
      } else if(type == 1) {
         int planeDelta = packet.readBits(2);
         int region = holder.packedRegion;
         // The plane wraps through the mask, so plane 3 plus delta 2 gives 1.
         int plane = 3 & (region >> 28) + planeDelta;
         holder.position.plane = plane;
         // 268435455 keeps bits 0-27, so region x and y survive and only the plane bits are
         // replaced.
         holder.packedRegion = (plane << 28) + (268435455 & region);
         return false;
      } else if(type == 2) {
         // The low three bits use the same neighbour order as a one-tile walk in readActiveUpdate;
         // the top two bits add to the plane.
         int value = packet.readBits(5);
         int direction = value & 7;
         int region = holder.packedRegion;
         int plane = (region >> 28) + (value >> 3) & 3;
         int regionX = region >> 14 & 255;
         int regionY = region & 255;
         if(direction == 0) {
            --regionX;
            --regionY;
         }

         if(direction == 1) {
            --regionY;
         }

         if(direction == 2) {
            ++regionX;
            --regionY;
         }

         if(direction == 3) {
            --regionX;
         }

         if(direction == 4) {
            ++regionX;
         }

         if(direction == 5) {
            --regionX;
            ++regionY;
         }

         if(direction == 6) {
            ++regionY;
         }

         if(direction == 7) {
            ++regionX;
            ++regionY;
         }

         // holder.position gets only the new plane; its x and y stay as they were until a type 0
         // entry sets them.
         holder.position.plane = plane;
         holder.packedRegion = Coord.pack(plane, regionX, regionY);
         return false;
      } else {
         // Bits 16-17 add to the plane, bits 8-15 to region x and bits 0-7 to region y; both sums
         // are masked to 0..255, so a delta of 255 acts as -1, for example region y 10 plus 255
         // gives 9.
         int value = packet.readBits(18);
         int region = holder.packedRegion;
         Coord position = holder.position;
         position.plane = 3 & (region >> 28) + (value >> 16);
         int regionX = Game.unpackX(region) + (value >> 8 & 255) & 255;
         holder.packedRegion = Coord.pack(position.plane, regionX, (region & 16383) + (value & 255) & 255);
         return false;
      }
   }

   /**
    * Moves the components of each dirty active index to the holder's position, one component at a
    * time because an index can have a component in each world view. The step mode decides how:
    * TELEPORT calls teleportTo, WALK may run a breadth-first search over the view's collision map
    * and push its turning points, and other modes push only the destination tile. Each handled
    * index has its dirty flag cleared.
    */
   public final void processMovement() {
      for(int slot = 0; slot < this.activeCount; ++slot) {
         int index = this.activeIds[slot];
         boolean[] dirty = this.dirty;
         if(dirty[index]) {
            ComponentHolder holder = this.holders[index];
            OverlayKind mode = this.overlays[index];
            ArrayList components = holder.components;

            for(int c = 0; c < components.size(); ++c) {
               Npc player = (Npc)components.get(c);
               int targetId = player.targetId;
               AnimState animation = player.secondaryTarget;
               MapView view;
               if(targetId != 0) {
                  // A nonzero targetId picks that world view; zero means Game.map.
                  view = Client.worldViews.get(targetId);
               } else {
                  view = Game.map;
               }

               Coord position = holder.position;
               // Positions are converted to view-local tiles; for example x 3200 in a view with
               // offsetX 3136 gives 64.
               int localX = position.x - view.offsetX;
               int localY = position.y - view.offsetY;
               int viewId = view.layers;
               OverlayKind teleport = OverlayKind.TELEPORT;
               OverlayKind stepMode;
               // Outside these scene bounds the focused player is teleported instead of moved
               if(viewId == 0 && Client.focusedPlayerIndex == holder.slot && Game.worldType == WorldType.DEFAULT) {
                  if(player.sceneX >= 1536 && player.sceneY >= 1536 && player.sceneX < 11776 && player.sceneY < 11776) {
                     stepMode = mode;
                  } else {
                     stepMode = teleport;
                  }
               } else {
                  stepMode = mode;
               }

               // Taken from the holder for every mode, before the move itself is applied.
               player.plane = position.plane;
               // Enum constants are compared by identity.
               if(teleport == stepMode) {
                  player.teleportTo(localX, localY);
               } else {
                  int[] pathYs = player.pathYs;
                  int[] pathXs = player.pathXs;

                  // Moving cancels a running sequence whose movementMode is 1.
                  if(animation.isActive() && animation.definition.movementMode == 1) {
                     animation.setSequence(-1);
                  }

                  SoundSegment moveState = player.moveState;
                  Shape shape = moveState.shape;
                  // A move-state whose shape is Shape.THIRD is reset: reverse off and endTime -1.
                  if(Shape.THIRD == shape) {
                     moveState.reverse = false;
                     moveState.endTime = -1;
                  }

                  // A destination or current path head outside the view makes the component jump
                  // with teleportTo instead of walking.
                  if(!view.inBounds(localX, localY)) {
                     player.teleportTo(localX, localY);
                  } else if(!view.inBounds(pathXs[0], pathYs[0])) {
                     player.teleportTo(localX, localY);
                  } else {
                     OverlayKind walk = OverlayKind.WALK;
                     // Only WALK runs the search; other modes, and walks too near an edge, go
                     // straight to the final push of the destination.
                     if(walk == stepMode) {
                        int startX = pathXs[0];
                        int startY = pathYs[0];
                        int size = player.tileSize;
                        // The collision map is picked by view.cursorX.
                        CollisionMap collision = view.collisionMaps[view.cursorX];
                        // Start and destination must both lie at least tileSize cells inside each
                        // edge of the collision map; otherwise the search is skipped.
                        if(startX >= size && startX < collision.width - size && startY >= size && startY < collision.height - size && localX >= size && localX < collision.width - size && localY >= size && localY < collision.height - size) {
                           // The route finder's first PathState is shared by every search, so its
                           // grids are cleared before each use; the Client walk queues receive the
                           // result.
                           RouteFinder routeFinder = Client.routeFinder;
                           RouteTarget target = Client.routeTarget;
                           target.x = localX;
                           target.y = localY;
                           target.width = 1;
                           target.height = 1;
                           int[] walkX = Client.walkQueueX;
                           int[] walkY = Client.walkQueueY;
                           PathState state = ((PathState[])routeFinder.states)[0];
                           int[][] directions = (int[][])state.directions;
                           int queueMask = state.bufferMask;
                           int[] queueY = (int[])state.queueY;
                           int[] queueX = state.queueX;
                           int[][] distances = (int[][])state.distances;

                           // 0 in directions marks an unvisited cell, and 99999999 in distances
                           // keeps unvisited cells out of the fallback below.
                           for(int gx = 0; gx < directions.length; ++gx) {
                              for(int gy = 0; gy < directions[gx].length; ++gy) {
                                 directions[gx][gy] = 0;
                                 distances[gx][gy] = 99999999;
                              }
                           }

                           // The grid is centred on the start: with a 104-wide grid halfWidth is
                           // 52, and start x 70 gives originX 18, so tile 70 maps to grid x 52.
                           int graphWidth = directions.length;
                           int graphHeight = ((int[][])state.directions)[0].length;
                           int halfWidth = graphWidth >> 1;
                           int halfHeight = graphHeight >> 1;
                           int originX = startX - halfWidth;
                           int originY = startY - halfHeight;
                           // 99 is nonzero, so the start counts as visited and is not queued
                           // again.
                           directions[halfWidth][halfHeight] = 99;
                           distances[halfWidth][halfHeight] = 0;
                           queueX[0] = startX;
                           queueY[0] = startY;
                           int currentX = startX;
                           int currentY = startY;
                           int readIndex = 0;
                           int writeIndex = 1;
                           boolean reached = false;

                           // Breadth-first search over the collision map for a body of the player's size
                           while(writeIndex != readIndex) {
                              currentX = queueX[readIndex];
                              currentY = queueY[readIndex];
                              readIndex = readIndex + 1 & queueMask;
                              int graphX = currentX - originX;
                              int graphY = currentY - originY;
                              int mapX = currentX - collision.offsetX;
                              int mapY = currentY - collision.offsetY;
                              // Reaching the destination sets reached, and currentX and currentY
                              // keep the destination for the end of the search.
                              if(target.x == currentX && target.y == currentY) {
                                 reached = true;
                                 break;
                              }

                              // Every step costs 1, diagonal or straight.
                              int distance = distances[graphX][graphY] + 1;
                              // A one-tile body checks the destination tile's flags with a mask
                              // per direction; a diagonal also needs both side tiles clear, so
                              // paths cannot cut a blocked corner. maxX and maxY keep each
                              // neighbour inside the grid.
                              if(size == 1) {
                                 int maxX = graphWidth - 1;
                                 int maxY = graphHeight - 1;
                                 // Each neighbour's code points back to its parent: 2 means the
                                 // parent is at x+1, 8 at x-1, 1 at y+1 and 4 at y-1, and the
                                 // diagonal codes 3, 9, 6 and 12 combine two of these bits, which
                                 // the backtrack reads to walk from end to start.
                                 if(graphX > 0 && directions[graphX - 1][graphY] == 0 && !collision.hasFlag(mapX - 1, mapY, 1076101384)) {
                                    queueX[writeIndex] = currentX - 1;
                                    queueY[writeIndex] = currentY;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX - 1][graphY] = 2;
                                    distances[graphX - 1][graphY] = distance;
                                 }

                                 if(graphX < maxX && directions[graphX + 1][graphY] == 0 && !collision.hasFlag(mapX + 1, mapY, 1076101504)) {
                                    queueX[writeIndex] = currentX + 1;
                                    queueY[writeIndex] = currentY;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX + 1][graphY] = 8;
                                    distances[graphX + 1][graphY] = distance;
                                 }

                                 if(graphY > 0 && directions[graphX][graphY - 1] == 0 && !collision.hasFlag(mapX, mapY - 1, 1076101378)) {
                                    queueX[writeIndex] = currentX;
                                    queueY[writeIndex] = currentY - 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX][graphY - 1] = 1;
                                    distances[graphX][graphY - 1] = distance;
                                 }

                                 if(graphY < maxY && directions[graphX][graphY + 1] == 0 && !collision.hasFlag(mapX, mapY + 1, 1076101408)) {
                                    queueX[writeIndex] = currentX;
                                    queueY[writeIndex] = currentY + 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX][graphY + 1] = 4;
                                    distances[graphX][graphY + 1] = distance;
                                 }

                                 if(graphX > 0 && graphY > 0 && directions[graphX - 1][graphY - 1] == 0 && !collision.hasFlag(mapX - 1, mapY - 1, 1076101390) && !collision.hasFlag(mapX - 1, mapY, 1076101384) && !collision.hasFlag(mapX, mapY - 1, 1076101378)) {
                                    queueX[writeIndex] = currentX - 1;
                                    queueY[writeIndex] = currentY - 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX - 1][graphY - 1] = 3;
                                    distances[graphX - 1][graphY - 1] = distance;
                                 }

                                 if(graphX < maxX && graphY > 0 && directions[graphX + 1][graphY - 1] == 0 && !collision.hasFlag(mapX + 1, mapY - 1, 1076101507) && !collision.hasFlag(mapX + 1, mapY, 1076101504) && !collision.hasFlag(mapX, mapY - 1, 1076101378)) {
                                    queueX[writeIndex] = currentX + 1;
                                    queueY[writeIndex] = currentY - 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX + 1][graphY - 1] = 9;
                                    distances[graphX + 1][graphY - 1] = distance;
                                 }

                                 if(graphX > 0 && graphY < maxY && directions[graphX - 1][graphY + 1] == 0 && !collision.hasFlag(mapX - 1, mapY + 1, 1076101432) && !collision.hasFlag(mapX - 1, mapY, 1076101384) && !collision.hasFlag(mapX, mapY + 1, 1076101408)) {
                                    queueX[writeIndex] = currentX - 1;
                                    queueY[writeIndex] = currentY + 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX - 1][graphY + 1] = 6;
                                    distances[graphX - 1][graphY + 1] = distance;
                                 }

                                 if(graphX < maxX && graphY < maxY && directions[graphX + 1][graphY + 1] == 0 && !collision.hasFlag(mapX + 1, mapY + 1, 1076101600) && !collision.hasFlag(mapX + 1, mapY, 1076101504) && !collision.hasFlag(mapX, mapY + 1, 1076101408)) {
                                    queueX[writeIndex] = currentX + 1;
                                    queueY[writeIndex] = currentY + 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX + 1][graphY + 1] = 12;
                                    distances[graphX + 1][graphY + 1] = distance;
                                 }
                              } else if(size == 2) {
                                 int maxX = graphWidth - 2;
                                 int maxY = graphHeight - 2;
                                 if(graphX > 0 && directions[graphX - 1][graphY] == 0 && !collision.hasFlag(mapX - 1, mapY, 1076101390) && !collision.hasFlag(mapX - 1, mapY + 1, 1076101432)) {
                                    queueX[writeIndex] = currentX - 1;
                                    queueY[writeIndex] = currentY;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX - 1][graphY] = 2;
                                    distances[graphX - 1][graphY] = distance;
                                 }

                                 if(graphX < maxX && directions[graphX + 1][graphY] == 0 && !collision.hasFlag(mapX + 2, mapY, 1076101507) && !collision.hasFlag(mapX + 2, mapY + 1, 1076101600)) {
                                    queueX[writeIndex] = currentX + 1;
                                    queueY[writeIndex] = currentY;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX + 1][graphY] = 8;
                                    distances[graphX + 1][graphY] = distance;
                                 }

                                 if(graphY > 0 && directions[graphX][graphY - 1] == 0 && !collision.hasFlag(mapX, mapY - 1, 1076101390) && !collision.hasFlag(mapX + 1, mapY - 1, 1076101507)) {
                                    queueX[writeIndex] = currentX;
                                    queueY[writeIndex] = currentY - 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX][graphY - 1] = 1;
                                    distances[graphX][graphY - 1] = distance;
                                 }

                                 if(graphY < maxY && directions[graphX][graphY + 1] == 0 && !collision.hasFlag(mapX, mapY + 2, 1076101432) && !collision.hasFlag(mapX + 1, mapY + 2, 1076101600)) {
                                    queueX[writeIndex] = currentX;
                                    queueY[writeIndex] = currentY + 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX][graphY + 1] = 4;
                                    distances[graphX][graphY + 1] = distance;
                                 }

                                 if(graphX > 0 && graphY > 0 && directions[graphX - 1][graphY - 1] == 0 && !collision.hasFlag(mapX - 1, mapY, 1076101438) && !collision.hasFlag(mapX - 1, mapY - 1, 1076101390) && !collision.hasFlag(mapX, mapY - 1, 1076101519)) {
                                    queueX[writeIndex] = currentX - 1;
                                    queueY[writeIndex] = currentY - 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX - 1][graphY - 1] = 3;
                                    distances[graphX - 1][graphY - 1] = distance;
                                 }

                                 if(graphX < maxX && graphY > 0 && directions[graphX + 1][graphY - 1] == 0 && !collision.hasFlag(mapX + 1, mapY - 1, 1076101519) && !collision.hasFlag(mapX + 2, mapY - 1, 1076101507) && !collision.hasFlag(mapX + 2, mapY, 1076101603)) {
                                    queueX[writeIndex] = currentX + 1;
                                    queueY[writeIndex] = currentY - 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX + 1][graphY - 1] = 9;
                                    distances[graphX + 1][graphY - 1] = distance;
                                 }

                                 if(graphX > 0 && graphY < maxY && directions[graphX - 1][graphY + 1] == 0 && !collision.hasFlag(mapX - 1, mapY + 1, 1076101438) && !collision.hasFlag(mapX - 1, mapY + 2, 1076101432) && !collision.hasFlag(mapX, mapY + 2, 1076101624)) {
                                    queueX[writeIndex] = currentX - 1;
                                    queueY[writeIndex] = currentY + 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX - 1][graphY + 1] = 6;
                                    distances[graphX - 1][graphY + 1] = distance;
                                 }

                                 if(graphX < maxX && graphY < maxY && directions[graphX + 1][graphY + 1] == 0 && !collision.hasFlag(mapX + 1, mapY + 2, 1076101624) && !collision.hasFlag(mapX + 2, mapY + 2, 1076101600) && !collision.hasFlag(mapX + 2, mapY + 1, 1076101603)) {
                                    queueX[writeIndex] = currentX + 1;
                                    queueY[writeIndex] = currentY + 1;
                                    writeIndex = writeIndex + 1 & queueMask;
                                    directions[graphX + 1][graphY + 1] = 12;
                                    distances[graphX + 1][graphY + 1] = distance;
                                 }
                              } else {
                                 int maxX = graphWidth - size;
                                 int maxY = graphHeight - size;
                                 if(graphX > 0 && directions[graphX - 1][graphY] == 0) {
                                    int edgeX = mapX - 1;
                                    if(!collision.hasFlag(edgeX, mapY, 1076101390) && !collision.hasFlag(edgeX, size + mapY - 1, 1076101432)) {
                                       boolean clear = true;
                                       for(int k = 1; k < size - 1; ++k) {
                                          if(collision.hasFlag(edgeX, mapY + k, 1076101438)) {
                                             clear = false;
                                             break;
                                          }
                                       }

                                       if(clear) {
                                          queueX[writeIndex] = currentX - 1;
                                          queueY[writeIndex] = currentY;
                                          writeIndex = writeIndex + 1 & queueMask;
                                          directions[graphX - 1][graphY] = 2;
                                          distances[graphX - 1][graphY] = distance;
                                       }
                                    }
                                 }

                                 if(graphX < maxX && directions[graphX + 1][graphY] == 0) {
                                    int edgeX = size + mapX;
                                    if(!collision.hasFlag(edgeX, mapY, 1076101507) && !collision.hasFlag(edgeX, size + mapY - 1, 1076101600)) {
                                       boolean clear = true;
                                       for(int k = 1; k < size - 1; ++k) {
                                          if(collision.hasFlag(edgeX, mapY + k, 1076101603)) {
                                             clear = false;
                                             break;
                                          }
                                       }

                                       if(clear) {
                                          queueX[writeIndex] = currentX + 1;
                                          queueY[writeIndex] = currentY;
                                          writeIndex = writeIndex + 1 & queueMask;
                                          directions[graphX + 1][graphY] = 8;
                                          distances[graphX + 1][graphY] = distance;
                                       }
                                    }
                                 }

                                 if(graphY > 0 && directions[graphX][graphY - 1] == 0) {
                                    int edgeY = mapY - 1;
                                    if(!collision.hasFlag(mapX, edgeY, 1076101390) && !collision.hasFlag(size + mapX - 1, edgeY, 1076101507)) {
                                       boolean clear = true;
                                       for(int k = 1; k < size - 1; ++k) {
                                          if(collision.hasFlag(mapX + k, edgeY, 1076101519)) {
                                             clear = false;
                                             break;
                                          }
                                       }

                                       if(clear) {
                                          queueX[writeIndex] = currentX;
                                          queueY[writeIndex] = currentY - 1;
                                          writeIndex = writeIndex + 1 & queueMask;
                                          directions[graphX][graphY - 1] = 1;
                                          distances[graphX][graphY - 1] = distance;
                                       }
                                    }
                                 }

                                 if(graphY < maxY && directions[graphX][graphY + 1] == 0) {
                                    int edgeY = size + mapY;
                                    if(!collision.hasFlag(mapX, edgeY, 1076101432) && !collision.hasFlag(size + mapX - 1, edgeY, 1076101600)) {
                                       boolean clear = true;
                                       for(int k = 1; k < size - 1; ++k) {
                                          if(collision.hasFlag(mapX + k, edgeY, 1076101624)) {
                                             clear = false;
                                             break;
                                          }
                                       }

                                       if(clear) {
                                          queueX[writeIndex] = currentX;
                                          queueY[writeIndex] = currentY + 1;
                                          writeIndex = writeIndex + 1 & queueMask;
                                          directions[graphX][graphY + 1] = 4;
                                          distances[graphX][graphY + 1] = distance;
                                       }
                                    }
                                 }

                                 // Diagonal moves check the outer corner, then k from 1 to size-1
                                 // along both edges the body sweeps.
                                 if(graphX > 0 && graphY > 0 && directions[graphX - 1][graphY - 1] == 0) {
                                    int edgeX = mapX - 1;
                                    int edgeY = mapY - 1;
                                    if(!collision.hasFlag(edgeX, edgeY, 1076101390)) {
                                       boolean clear = true;
                                       for(int k = 1; k < size; ++k) {
                                          if(collision.hasFlag(edgeX, edgeY + k, 1076101438) || collision.hasFlag(edgeX + k, edgeY, 1076101519)) {
                                             clear = false;
                                             break;
                                          }
                                       }

                                       if(clear) {
                                          queueX[writeIndex] = currentX - 1;
                                          queueY[writeIndex] = currentY - 1;
                                          writeIndex = writeIndex + 1 & queueMask;
                                          directions[graphX - 1][graphY - 1] = 3;
                                          distances[graphX - 1][graphY - 1] = distance;
                                       }
                                    }
                                 }

                                 if(graphX < maxX && graphY > 0 && directions[graphX + 1][graphY - 1] == 0) {
                                    int edgeX = size + mapX;
                                    int edgeY = mapY - 1;
                                    if(!collision.hasFlag(edgeX, edgeY, 1076101507)) {
                                       boolean clear = true;
                                       for(int k = 1; k < size; ++k) {
                                          if(collision.hasFlag(edgeX, edgeY + k, 1076101603) || collision.hasFlag(mapX + k, edgeY, 1076101519)) {
                                             clear = false;
                                             break;
                                          }
                                       }

                                       if(clear) {
                                          queueX[writeIndex] = currentX + 1;
                                          queueY[writeIndex] = currentY - 1;
                                          writeIndex = writeIndex + 1 & queueMask;
                                          directions[graphX + 1][graphY - 1] = 9;
                                          distances[graphX + 1][graphY - 1] = distance;
                                       }
                                    }
                                 }

                                 if(graphX > 0 && graphY < maxY && directions[graphX - 1][graphY + 1] == 0) {
                                    int edgeX = mapX - 1;
                                    int edgeY = size + mapY;
                                    if(!collision.hasFlag(edgeX, edgeY, 1076101432)) {
                                       boolean clear = true;
                                       for(int k = 1; k < size; ++k) {
                                          if(collision.hasFlag(edgeX, mapY + k, 1076101438) || collision.hasFlag(edgeX + k, edgeY, 1076101624)) {
                                             clear = false;
                                             break;
                                          }
                                       }

                                       if(clear) {
                                          queueX[writeIndex] = currentX - 1;
                                          queueY[writeIndex] = currentY + 1;
                                          // The write index advances after the grid writes here;
                                          // the result is the same as in the other branches.
                                          directions[graphX - 1][graphY + 1] = 6;
                                          distances[graphX - 1][graphY + 1] = distance;
                                          writeIndex = writeIndex + 1 & queueMask;
                                       }
                                    }
                                 }

                                 if(graphX < maxX && graphY < maxY && directions[graphX + 1][graphY + 1] == 0) {
                                    int edgeX = size + mapX;
                                    int edgeY = size + mapY;
                                    if(!collision.hasFlag(edgeX, edgeY, 1076101600)) {
                                       boolean clear = true;
                                       for(int k = 1; k < size; ++k) {
                                          if(collision.hasFlag(mapX + k, edgeY, 1076101624) || collision.hasFlag(edgeX, mapY + k, 1076101603)) {
                                             clear = false;
                                             break;
                                          }
                                       }

                                       if(clear) {
                                          queueX[writeIndex] = currentX + 1;
                                          queueY[writeIndex] = currentY + 1;
                                          writeIndex = writeIndex + 1 & queueMask;
                                          directions[graphX + 1][graphY + 1] = 12;
                                          distances[graphX + 1][graphY + 1] = distance;
                                       }
                                    }
                                 }
                              }
                           }

                           // When the destination was not reached these hold the last tile
                           // dequeued, and the fallback below replaces them.
                           state.endX = currentX;
                           state.endY = currentY;

                           int endX = state.endX;
                           int endY = state.endY;
                           int stepCount;
                           route: {
                              // The fallback scans a 21 by 21 box around the destination for
                              // visited cells with cost below 100, picks the smallest squared
                              // distance to the destination rectangle and breaks ties by lower
                              // cost; for example a cell at x-3, y+1 from a 1 by 1 target scores 9
                              // + 1 = 10.
                              if(!reached) {
                                 // Fall back to the reachable tile closest to the target
                                 int targetX = target.x;
                                 int targetY = target.y;
                                 int targetWidth = target.width;
                                 int targetHeight = target.height;
                                 int bestDistance = Integer.MAX_VALUE;
                                 int bestCost = Integer.MAX_VALUE;

                                 for(int x = targetX - 10; x <= 10 + targetX; ++x) {
                                    for(int y = targetY - 10; y <= 10 + targetY; ++y) {
                                       int graphX = x - originX;
                                       int graphY = y - originY;
                                       if(graphX >= 0 && graphY >= 0 && graphX < graphWidth && graphY < graphHeight) {
                                          int cost = distances[graphX][graphY];
                                          // Unvisited cells still hold 99999999, so they fail this
                                          // test.
                                          if(cost < 100) {
                                             int deltaX;
                                             if(x < targetX) {
                                                deltaX = targetX - x;
                                             } else {
                                                int right = targetX + targetWidth - 1;
                                                if(x > right) {
                                                   deltaX = x - right;
                                                } else {
                                                   deltaX = 0;
                                                }
                                             }

                                             int deltaY;
                                             if(y < targetY) {
                                                deltaY = targetY - y;
                                             } else {
                                                int top = targetY + targetHeight - 1;
                                                if(y > top) {
                                                   deltaY = y - top;
                                                } else {
                                                   deltaY = 0;
                                                }
                                             }

                                             int distance = deltaY * deltaY + deltaX * deltaX;
                                             if(distance < bestDistance || bestDistance == distance && cost < bestCost) {
                                                bestDistance = distance;
                                                endX = x;
                                                bestCost = cost;
                                                endY = y;
                                             }
                                          }
                                       }
                                    }
                                 }

                                 // No visited cell in the box: stepCount -1 leaves the walk queue
                                 // unused.
                                 if(bestDistance == Integer.MAX_VALUE) {
                                    stepCount = -1;
                                    break route;
                                 }
                              }

                              // Backtracks from the end tile; queue slot 0 holds the end, and each
                              // change of direction adds the tile where it happens, reusing the
                              // search queue arrays.
                              if(startX != endX || startY != endY) {
                                 // Walk back from the end tile, keeping only the turning points
                                 queueX[0] = endX;
                                 queueY[0] = endY;
                                 int lastDirection = directions[endX - originX][endY - originY];
                                 int direction = lastDirection;
                                 int count = 1;

                                 // For a straight walk east from (10,10) to (13,10) each cell
                                 // carries 8, so only the end is stored and count stays 1.
                                 while(startX != endX || startY != endY) {
                                    if(lastDirection != direction) {
                                       queueX[count] = endX;
                                       queueY[count] = endY;
                                       ++count;
                                       lastDirection = direction;
                                    }

                                    // Bits 2 and 8 move x back toward the parent and bits 1 and 4
                                    // move y, matching the codes written during the search.
                                    if((direction & 2) != 0) {
                                       ++endX;
                                    } else if((direction & 8) != 0) {
                                       --endX;
                                    }

                                    if((direction & 1) != 0) {
                                       ++endY;
                                    } else if((direction & 4) != 0) {
                                       --endY;
                                    }

                                    direction = directions[endX - originX][endY - originY];
                                 }

                                 stepCount = 0;

                                 // Turning points are copied in reverse, so walkX starts at the
                                 // point nearest the start; copying stops at the length of walkX.
                                 while(count-- > 0) {
                                    walkX[stepCount] = queueX[count];
                                    walkY[stepCount++] = queueY[count];
                                    if(stepCount >= walkX.length) {
                                       break;
                                    }
                                 }
                              } else {
                                 // Start equals end, so there is nothing to walk.
                                 walkX[0] = endX;
                                 walkY[0] = endY;
                                 stepCount = 0;
                              }
                           }

                           // Every waypoint except the last is pushed as a WALK step; the push
                           // that follows adds the exact destination with the step mode, so in the
                           // straight example above nothing is pushed here.
                           if(stepCount >= 1) {
                              for(int step = 0; step < stepCount - 1; ++step) {
                                 player.pushPathStep(Client.walkQueueX[step], Client.walkQueueY[step], walk);
                              }
                           }
                        }
                     }

                     // Reached by each non-teleport move whose destination and path head are
                     // inside the view.
                     player.pushPathStep(localX, localY, stepMode);
                  }
               }
            }

            // Cleared only after all components of this index have moved.
            dirty[index] = false;
         }
      }
   }

   /**
    * Reads one whole player update of size bytes. Four skip-encoded passes run in a fixed order:
    * active indices with flag bit 0 clear, active with it set, kept with it set, kept with it
    * clear. In each pass a 0 bit starts a run of skipped entries and a 1 bit reads that entry's
    * update; skipped entries and kept indices that became active get flag bit 1. The lists are
    * then rebuilt, scenes synced, mask blocks read and movement applied, and the bytes read must
    * equal size.
    */
   public final void readFrame(int size, BitBuffer packet) {
      Game.updatingPlayers = true;
      // Byte position before the first read, compared with size after processMovement.
      int start = packet.position * -661977895;
      this.pendingCount = 0;
      this.deactivatedCount = 0;
      packet.markBitPosition();
      // One skip counter serves all four passes; each pass must use up its run exactly, or the
      // frame aborts.
      int skip = 0;

      ComponentHolder holder;
      int slot;
      int index;
      for(slot = 0; slot < this.activeCount; ++slot) {
         index = this.activeIds[slot];
         holder = this.holders[index];
         if((holder.flags & 1) == 0) {
            // For an active list 5, 9, 12, 20, a 0 bit with count 2 skips 5 by the bit and 9 and
            // 12 by the counter, and 20 reads a fresh bit.
            if(skip > 0) {
               --skip;
               holder.flags |= 2;
            } else if(packet.readBits(1) == 0) {
               skip = readSkipCount(packet);
               this.holders[index].flags |= 2;
            } else {
               this.readActiveUpdate(index, packet);
            }
         }
      }

      // Each pass starts on a whole byte, so the cursor is aligned and re-marked between passes.
      packet.alignToByte();
      if(skip != 0) {
         throw new RuntimeException();
      }
      packet.markBitPosition();
      for(slot = 0; slot < this.activeCount; ++slot) {
         index = this.activeIds[slot];
         holder = this.holders[index];
         if((holder.flags & 1) != 0) {
            if(skip > 0) {
               --skip;
               holder.flags |= 2;
            } else if(packet.readBits(1) == 0) {
               skip = readSkipCount(packet);
               this.holders[index].flags |= 2;
            } else {
               this.readActiveUpdate(index, packet);
            }
         }
      }

      packet.alignToByte();
      if(skip != 0) {
         throw new RuntimeException();
      }
      packet.markBitPosition();
      for(slot = 0; slot < this.keptCount; ++slot) {
         index = this.keptIds[slot];
         holder = this.holders[index];
         if((holder.flags & 1) != 0) {
            if(skip > 0) {
               --skip;
               holder.flags |= 2;
            } else if(packet.readBits(1) == 0) {
               skip = readSkipCount(packet);
               this.holders[index].flags |= 2;
            } else if(this.readInactiveUpdate(index, packet)) {
               this.holders[index].flags |= 2;
            }
         }
      }

      packet.alignToByte();
      if(skip != 0) {
         throw new RuntimeException();
      }
      packet.markBitPosition();
      for(slot = 0; slot < this.keptCount; ++slot) {
         index = this.keptIds[slot];
         holder = this.holders[index];
         if((holder.flags & 1) == 0) {
            if(skip > 0) {
               --skip;
               holder.flags |= 2;
            } else if(packet.readBits(1) == 0) {
               skip = readSkipCount(packet);
               this.holders[index].flags |= 2;
            } else if(this.readInactiveUpdate(index, packet)) {
               this.holders[index].flags |= 2;
            }
         }
      }

      packet.alignToByte();
      if(skip != 0) {
         throw new RuntimeException();
      }
      // Rebuild: flags shift right, so bit 1 set this frame becomes bit 0 for the next, and each
      // index from 1 to 2047 joins the active list if its packedRegion is -1 or the kept list
      // otherwise, in ascending order.
      this.activeCount = 0;
      this.keptCount = 0;

      for(index = 1; index < 2048; ++index) {
         holder = this.holders[index];
         holder.flags >>= 1;
         if(holder.packedRegion == -1) {
            this.activeIds[this.activeCount++] = index;
         } else {
            this.keptIds[this.keptCount++] = index;
         }
      }

      // Components of indices that left the active set are unlinked from each world view that
      // holds them, and the holder's list is emptied.
      for(slot = 0; slot < this.deactivatedCount; ++slot) {
         index = this.deactivatedIds[slot];
         holder = this.holders[index];
         Iterator views = Client.worldViews.iterator();

         while(views.hasNext()) {
            MapView view = (MapView)views.next();
            Npc player = (Npc)view.spriteCache.get((long)index);
            if(player != null) {
               holder.removeComponent(player);
               player.unlink3();
            }
         }

         holder.components.clear();
      }

      // Reset before syncScene, so only a view that holds the local index this frame can set it.
      Client.localViewId = 0;
      Iterator views = Client.worldViews.iterator();

      // Runs before the mask blocks, so components created here receive this frame's appearance
      // and other data.
      while(views.hasNext()) {
         this.syncScene((MapView)views.next());
      }

      for(slot = 0; slot < this.pendingCount; ++slot) {
         index = this.pendingIds[slot];
         // The mask grows a byte at a time: bit 2 of the first byte adds bits 8-15 and bit 16384
         // adds bits 16-23; for example bytes 6 and 64 give 0x4006, so a third byte is read. The
         // blocks then follow in the fixed order below, which the stream must match.
         int mask = packet.readUnsignedByte();
         if((mask & 2) != 0) {
            mask += packet.readUnsignedByte() << 8;
         }

         if((mask & 16384) != 0) {
            mask += packet.readUnsignedByte() << 16;
         }

         holder = this.holders[index];
         ArrayList components;
         // 131072: each entry has a type and a cycle offset; 32767 removes by type, and any other
         // offset reads a value, a current byte and a next byte only when the offset is positive,
         // then adds a hit splat to each component.
         if((mask & 131072) != 0) {
            int count = packet.readUnsignedByteBias();
            if(count > 0) {
               for(int n = 0; n < count; ++n) {
                  int type = packet.readSmartShort();
                  int cycleOffset = packet.readSmartShort();
                  if(cycleOffset != 32767) {
                     int value = packet.readSmartShort();
                     int current = packet.readUnsignedByte();
                     int next = cycleOffset > 0 ? packet.readUnsignedNegatedByte() : current;
                     components = holder.components;

                     for(int c = 0; c < components.size(); ++c) {
                        ((Actor)components.get(c)).addHitSplat(type, Client.cycle, cycleOffset, value, current, next);
                     }
                  } else {
                     components = holder.components;

                     for(int c = 0; c < components.size(); ++c) {
                        ((Actor)components.get(c)).removeSpotAnimation(type);
                     }
                  }
               }
            }
         }

         PacketBuffer buffer = this.buffer;
         // 256: the high byte of effects is the color; colors 13 to 20 carry a pattern of color -
         // 12 bytes, so color 15 reads 3 pattern bytes after the message.
         if((mask & 256) != 0) {
            int effects = packet.readUnsignedShortLE();
            int color = effects >> 8;
            int patternLength;
            if(color >= 13 && color <= 20) {
               patternLength = color - 12;
            } else {
               patternLength = 0;
            }

            KeyAction privilege = (KeyAction)ComponentLookup.byId(KeyAction.allKeys(), packet.readUnsignedNegatedByte());
            boolean autoChat = false;
            if(packet.readUnsignedNegatedByte() == 1) {
               autoChat = true;
            }

            // The message bytes are copied into the scratch buffer and decoded from there by
            // MessageCodec.
            int length = packet.readUnsignedByteBias();

            buffer.position = 0;
            packet.readBytes(length, buffer.data);
            buffer.position = 0;

            String message = TextFormat.escapeTags(StringUtil.toSentenceCase(MessageCodec.decode(buffer)));
            byte[] pattern = null;
            if(patternLength > 0 && patternLength <= 8) {
               pattern = new byte[patternLength];
               for(int k = 0; k < patternLength; ++k) {
                  pattern[k] = packet.readByteBias();
               }
            }

            components = holder.components;
            String senderName = null;
            boolean shown = false;

            for(int c = 0; c < components.size(); ++c) {
               Npc player = (Npc)components.get(c);
               NameKey name = player.nameKey;
               // A component shows the text only with a name and appearance, chat filter mode 0,
               // not interactable, and, when privilege.consumes is set, a name that
               // LocType.sharedLoader has no entry for.
               if(name != null && player.appearance != null && (!privilege.consumes || !LocType.sharedLoader.hasEntry(name)) && Client.chatFilterMode == 0 && !player.interactable) {
                  senderName = player.nameKey.text;
                  player.label = message.trim();
                  player.resetLabel();
                  player.overheadTextColor = color;
                  player.overheadTextEffect = effects & 255;
                  player.overheadTextCycle = 150;
                  int[] colors = null;
                  if(pattern != null && pattern.length != 0 && pattern.length <= 8) {
                     colors = new int[pattern.length];
                     for(int k = 0; k < pattern.length; ++k) {
                        byte entry = pattern[k];
                        // One pattern byte outside 0 to 35 drops the whole color list, and the
                        // colors stay null.
                        if(entry < 0 || entry >= 36) {
                           colors = null;
                           break;
                        }

                        colors[k] = Game.chatColors[entry];
                     }
                  }

                  player.overheadTextColors = colors;
                  player.isAutoChat = autoChat;
                  // Hidden only for other players' text under a consuming privilege, when the
                  // filter text is set and is not found in the lowercased message.
                  player.overheadTextHidden = Client.localPlayerIndex != player.index && privilege.consumes && !Client.chatFilterText.isEmpty() && message.toLowerCase().indexOf(Client.chatFilterText) == -1;
                  shown = true;
               }
            }

            if(shown && senderName != null) {
               // Chat type: repeats with auto chat gives 91, repeats alone 1, auto chat alone 90,
               // otherwise 2; an icon value other than -1 prefixes the image tag to the name. The
               // line is added once, after all components are handled.
               boolean moderator = privilege.repeats;
               int iconIndex = privilege.value;
               int chatType;
               if(moderator) {
                  if(autoChat) {
                     chatType = 91;
                  } else {
                     chatType = 1;
                  }
               } else if(autoChat) {
                  chatType = 90;
               } else {
                  chatType = 2;
               }

               if(iconIndex != -1) {
                  String prefixedName = Game.imageTag(iconIndex) + senderName;
                  HashMap channels = ChatHistory.channels;
                  Game.addChatMessage(chatType, prefixedName, message, (String)null);
               } else {
                  HashMap channels = ChatHistory.channels;
                  Game.addChatMessage(chatType, senderName, message, (String)null);
               }
            }
         }

         // 8: the holder's settings read a segment, and updateComponents pushes the change to its
         // components.
         if((mask & 8) != 0) {
            int value = packet.readUnsignedNegatedByte();
            holder.settings.readSegment(value, packet);
            holder.updateComponents();
         }

         if((mask & 16) != 0) {
            String text = packet.readString();
            components = holder.components;
            // A leading '~' is stripped and sends the text to the chat log; the local player's own
            // text goes there as well.
            boolean broadcast = text.charAt(0) == '~';
            if(broadcast) {
               text = text.substring(1);
            }

            // name ends as the last component's name.
            NameKey name = null;

            for(int c = 0; c < components.size(); ++c) {
               Npc player = (Npc)components.get(c);
               player.isAutoChat = false;
               player.overheadTextColor = 0;
               player.overheadTextEffect = 0;
               player.overheadTextCycle = 150;
               player.label = text;
               player.resetLabel();
               name = player.nameKey;
            }

            if(name != null && (broadcast || Client.localPlayerIndex == holder.slot)) {
               String senderName = name.text;
               HashMap channels = ChatHistory.channels;
               Game.addChatMessage(2, senderName, text, (String)null);
            }
         }

         if((mask & 2048) != 0) {
            // 2048: sets both the lasting mode in holder.mode and this frame's step mode, looking
            // the signed byte up among the four kinds.
            this.overlays[index] = holder.mode = (OverlayKind)ComponentLookup.byId(new OverlayKind[]{OverlayKind.CRAWL, OverlayKind.WALK, OverlayKind.TELEPORT, OverlayKind.RUN}, packet.readNegatedSignedByte());
         }

         if((mask & 65536) != 0) {
            int count = packet.readUnsignedByte();

            for(int n = 0; n < count; ++n) {
               int animationSlot = packet.readUnsignedByteBias();
               int id = packet.readShortMixed();
               int packed = packet.readInt();
               int height = packed >> 16;
               int delay = packed & '\uffff';
               components = holder.components;

               for(int c = 0; c < components.size(); ++c) {
                  ((Actor)components.get(c)).playSpotAnim(animationSlot, id, height, delay);
               }
            }
         }

         // The char constant equals 32768, bit 15: it sets only this frame's step mode, with 127
         // meaning TELEPORT, and leaves holder.mode unchanged.
         if((mask & '耀') != 0) {
            byte type = packet.readByte();
            if(type == 127) {
               this.overlays[index] = OverlayKind.TELEPORT;
            } else {
               this.overlays[index] = (OverlayKind)ComponentLookup.byId(new OverlayKind[]{OverlayKind.CRAWL, OverlayKind.WALK, OverlayKind.TELEPORT, OverlayKind.RUN}, type);
            }
         }

         if((mask & 4096) != 0) {
            // 4096: start and end cycles are offsets from Client.cycle; the three signed bytes and
            // the amount become each component's tint.
            int startCycle = Client.cycle + packet.readUnsignedShort();
            int endCycle = Client.cycle + packet.readUnsignedShortLE();
            byte hue = packet.readNegatedSignedByte();
            byte saturation = packet.readNegatedSignedByte();
            byte lightness = packet.readNegatedSignedByte();
            byte amount = (byte)packet.readUnsignedByte();
            components = holder.components;

            for(int c = 0; c < components.size(); ++c) {
               Actor actor = (Npc)components.get(c);
               actor.recolorStartCycle = startCycle;
               actor.recolorEndCycle = endCycle;
               ByteQuad tint = actor.tint;
               tint.hue = hue;
               tint.saturation = saturation;
               tint.lightness = lightness;
               tint.amount = amount;
            }
         }

         if((mask & 128) != 0) {
            // 128: these reads move the cursor over fields this block does not keep, then length
            // bytes go into the scratch buffer.
            packet.readUnsignedShortLE();
            packet.readUnsignedNegatedByte();
            packet.readShortLE();
            int length = packet.readUnsignedByte();
            buffer.position = 0;
            byte[] data = buffer.data;

            // Bytes arrive in reverse order
            for(int k = length - 1; k >= 0; --k) {
               data[k] = packet.data[(packet.position += 228932457) * -661977895 - 1];
            }

            buffer.position = 0;
         }

         if((mask & 1024) != 0) {
            // 1024: three option strings replace the holder's options and each component's actions
            // with separate copies.
            for(int k = 0; k < 3; ++k) {
               this.options[k] = packet.readString();
            }

            components = holder.components;
            holder.options = Arrays.copyOf(this.options, this.options.length);

            for(int c = 0; c < components.size(); ++c) {
               ((Npc)components.get(c)).actions = Arrays.copyOf(this.options, this.options.length);
            }
         }

         if((mask & 262144) != 0) {
            // 262144: each of count entries has four smart shorts and is queued on each component
            // with the current cycle.
            int count = packet.readUnsignedNegatedByte();
            if(count > 0) {
               for(int n = 0; n < count; ++n) {
                  int type = packet.readSmartShort();
                  int value = packet.readSmartShort();
                  int secondaryType = packet.readSmartShort();
                  int secondaryValue = packet.readSmartShort();
                  components = holder.components;

                  for(int c = 0; c < components.size(); ++c) {
                     ((Actor)components.get(c)).enqueueAction(type, value, Client.cycle, secondaryType, secondaryValue);
                  }
               }
            }
         }

         if((mask & 64) != 0) {
            // 64: the settings take the id and delay, and updateComponents spreads them.
            int id = packet.readShortMixed();
            int delay = packet.readUnsignedNegatedByte();
            holder.settings.setPosition(id, delay);
            holder.updateComponents();
         }

         if((mask & 1) != 0) {
            int targetIndex = packet.readUnsignedShort();
            // 65535 becomes -1 before being passed to setInteracting.
            if(targetIndex == 65535) {
               targetIndex = -1;
            }

            int extra = packet.readUnsignedByteBias();
            components = holder.components;

            for(int c = 0; c < components.size(); ++c) {
               Client.setInteracting((Npc)components.get(c), targetIndex, extra);
            }
         }

         if((mask & 4) != 0) {
            // 4: each appearance byte has 128 subtracted; the buffer stays on the holder so
            // syncScene can decode it into components created later.
            int length = packet.readUnsignedByteBias();
            byte[] bytes = new byte[length];
            PacketBuffer appearance = new PacketBuffer(bytes);

            for(int k = 0; k < length; ++k) {
               bytes[k] = (byte)(packet.data[(packet.position += 228932457) * -661977895 - 1] - 128);
            }

            components = holder.components;
            holder.buffer = appearance;

            for(int c = 0; c < components.size(); ++c) {
               ((Npc)components.get(c)).decode(holder.buffer);
            }
         }

         if((mask & 32) != 0) {
            // 32: switches the settings channel on, with endTime from the stream and reverse off.
            int value = packet.readUnsignedShort();
            SoundSegment settings = holder.settings;
            settings.channel = Channel.ON;
            settings.endTime = value;
            settings.reverse = false;
            holder.updateComponents();
         }

         if((mask & 8192) != 0) {
            // 8192: forced movement with start and end offsets relative to each view's local
            // position and cycles offset by Client.cycle; the path is reset to the end tile and
            // dirty is cleared, so processMovement leaves this index alone this frame.
            byte startOffsetX = packet.readByte();
            byte startOffsetY = packet.readComplementByte();
            byte endOffsetX = packet.readNegatedSignedByte();
            byte endOffsetY = packet.readByteBias();
            int startCycle = packet.readShortMixed() + Client.cycle;
            int endCycle = packet.readUnsignedShortLE() + Client.cycle;
            int direction = packet.readShortMixed();
            components = holder.components;

            for(int c = 0; c < components.size(); ++c) {
               Npc player = (Npc)components.get(c);
               MapView view;
               if(player.targetId != 0) {
                  view = Client.worldViews.get(player.targetId);
               } else {
                  view = Game.map;
               }

               Coord position = holder.position;
               int localX = position.x - view.offsetX;
               int localY = position.y - view.offsetY;
               player.forceMoveStartX = startOffsetX + localX;
               player.forceMoveStartY = startOffsetY + localY;
               int endX = player.forceMoveEndX = localX + endOffsetX;
               int endY = player.forceMoveEndY = localY + endOffsetY;
               player.forceMoveStartCycle = startCycle;
               player.forceMoveEndCycle = endCycle;
               player.forceMoveDirection = direction;
               player.pathLength = 0;
               player.pathXs[0] = endX;
               player.pathYs[0] = endY;
               player.pathProgress = 0;
               player.plane = position.plane;
            }

            this.dirty[index] = false;
         }
      }

      // Movement runs after all blocks, so mode overrides from mask 32768 and cleared dirty flags
      // from mask 8192 take effect.
      this.processMovement();
      // A size mismatch aborts with the actual and expected byte counts.
      if(packet.position * -661977895 - start != size) {
         throw new RuntimeException(packet.position * -661977895 - start + " " + size);
      }
      // updatingPlayers drops back to false before the update flags are applied.
      Game.updatingPlayers = false;
      for(slot = 0; slot < this.activeCount; ++slot) {
         ArrayList components = this.holders[this.activeIds[slot]].components;

         for(int c = 0; c < components.size(); ++c) {
            ((Npc)components.get(c)).applyUpdateFlags();
         }
      }

   }

   /**
    * For one world view, creates a component for each active index strictly inside the view and
    * removes the component of an index that is now outside. Components are found in spriteCache by
    * index and added only when none is found, so an index has at most one component per view.
    */
   public final void syncScene(MapView view) {
      for(int slot = 0; slot < this.activeCount; ++slot) {
         int index = this.activeIds[slot];
         ComponentHolder holder = this.holders[index];
         Coord position = holder.position;
         LongKeyTable players = view.spriteCache;
         int viewId = view.layers;
         long key = (long)index;
         Npc player = (Npc)players.get(key);

         // Strictly inside: tiles on offsetX or offsetY, and at offset + width or offset + height, count
         // as outside.
         boolean inside = position.x > view.offsetX && position.y > view.offsetY && position.x < view.offsetX + view.width && position.y < view.offsetY + view.height;

         // Called for each view in turn, so when several views contain the local index the last
         // one with nonzero layers sets localViewId.
         if(Client.localPlayerIndex == index && inside && viewId != 0) {
            Client.localViewId = viewId;
         }

         if(inside && player == null) {
            // A new component starts with blank actions, PENDING states, head icons -1 and skull
            // 0, then takes the holder's appearance, settings, mode, plane and options.
            player = new Npc(index);
            player.isHidden = false;
            player.INTERACTING_ANIM_ID = 0;
            player.interactable = false;
            player.headIconPk = -1;
            player.headIconPrayer = -1;
            player.actions = new String[3];
            player.combatLevel = 0;
            player.skillLevel = 0;
            player.team = 0;
            player.titleIndex = 0;
            DataType unset = DataType.PENDING;
            player.modelState = unset;
            player.listState = unset;
            player.menuState = unset;
            player.skullIcon = 0;

            for(int k = 0; k < 3; ++k) {
               player.actions[k] = "";
            }

            PacketBuffer appearance = holder.buffer;
            if(appearance != null) {
               player.decode(appearance);
            }

            player.idleTicks = 0;
            player.setMoveState(holder.settings);
            player.pathSteps[0] = holder.mode;
            Coord current = holder.position;
            player.plane = current.plane;
            player.targetId = viewId;
            // The holder's options array itself is assigned, replacing the blank strings above, so
            // it is shared with the holder rather than copied.
            player.actions = holder.options;
            player.teleportTo(current.x - view.offsetX, current.y - view.offsetY);
            if(player.index == Client.localPlayerIndex) {
               Game.localPlayer = player;
            }

            holder.components.add(player);
            // Keyed by index, which is how readFrame and later syncScene calls find it.
            view.spriteCache.put(player, key);
         } else if(!inside && player != null) {
            // Leaving the view removes the component from the holder and unlinks it.
            holder.removeComponent(player);
            player.unlink3();
         }
      }

   }

}
