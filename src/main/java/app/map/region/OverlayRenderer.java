/*
 * Projects scene points to screen coordinates and draws the overhead texts queued for actors.
 * drawOverlays resets the shared queue count, then walks the actor lists of a view and of each
 * child view reached through its edge pool, then the selected and local players, handing each
 * actor to Game.drawOverhead. It then stacks the queued texts so none overlap and draws each with
 * its colour type and motion effect. projectToScreen leaves its result in the shared screenX and
 * screenY fields, which the text loop also overwrites, so they must be read right after each call.
 */
package app.map.region;

import app.render.Actor;
import app.render.Game;
import app.render.IntCollection;
import app.render.MapView;
import app.render.Npc;
import app.render.Player;
import app.render.Rasterizer;
import app.render.Rasterizer2D;
import app.render.Sprite;
import app.render.Vector3;
import math.FixedMath;
import app.render.IntPair;

import osrs.Client;

/**
 * Shared static methods that project actors onto the screen and draw the
 * overhead texts queued for them.
 */
public abstract class OverlayRenderer {
   /**
    * Number of overhead texts queued for the current frame; reset before the
    * actors are drawn.
    */
   public static int count;

   /**
    * Screen positions of the queued overhead texts.
    */
   public static final int[] x;
   public static final int[] y;
   public static final int[] height;
   public static final int[] width;

   /**
    * Colour type of each queued text.
    */
   public static final int[] spellType;

   /**
    * Motion effect of each queued text.
    */
   public static final int[] effect;

   /**
    * Per-character colours of each queued text, built for colour type 12.
    */
   public static final int[][] shadesOfFred;

   /**
    * Cycles left for each text; the effects take progress as 150 minus this value, so 150 is the
    * start of an effect and 0 its end.
    */
   public static final int[] remainingCycles;

   /**
    * The text of each queued entry.
    */
   public static final String[] floatingBuffs;

   /**
    * Colours for text types 0 to 5, looked up directly by type.
    */
   public static final int[] palette = {16776960, 16711680, 65280, 65535, 16711935, 16777215};

   public static final IntPair dimensions = new IntPair(8, 2);

   /**
    * Result of the last projection, or -1 when the point is off screen.
    */
   public static int screenX = -1;
   public static int screenY = -1;

   static {
      // All queue arrays are parallel, indexed by entry, and share this fixed capacity of 50.
      byte pictureCapacity = 50;
      count = 0;
      x = new int[pictureCapacity];
      y = new int[pictureCapacity];
      height = new int[pictureCapacity];
      width = new int[pictureCapacity];
      spellType = new int[pictureCapacity];
      effect = new int[pictureCapacity];
      shadesOfFred = new int[pictureCapacity][];
      remainingCycles = new int[pictureCapacity];
      floatingBuffs = new String[pictureCapacity];
   }

   public static boolean isReady() {
      // True once a scene is loaded.
      return !(Game.activeScene == null);
   }

   /**
    * Draws one actor by index, used for the selected and local players that drawActorList skips. A
    * negative index or a missing cache entry draws nothing. The actor's position in the player
    * index list is passed as the list index, or -1 if it is not in the list.
    */
   public static void drawActorOverlay(int index, int gameCycle, int plane, int xOfStrafe, int yOfStrafe, int xRotation) {
      if (index < 0) {
         return;
      }
      final MapView view = ViewLookup.forActor(index, Client.worldViews);
      final Npc npc = (Npc) view.spriteCache.get(index);
      if (npc == null) {
         return;
      }
      final IntCollection playerIds = Client.playerIndexList;
      int listIndex = -1;
      for (int i = 0; i < playerIds.count; ++i) {
         if (playerIds.values[i] == index) {
            listIndex = i;
            break;
         }
      }
      Game.drawOverhead(view, npc, listIndex, gameCycle, plane, xOfStrafe, yOfStrafe, xRotation);
   }

   /**
    * Walks the view's players first and then the entries of its corner pool as one loop. The local
    * and selected players are skipped here so drawOverlays can draw them last. Corner entries get
    * list indices that continue after the players, so the first corner entry is passed as
    * playerCount.
    */
   public static void drawActorList(MapView region, int gameCycle, int plane, int xOfStrafe, int yOfStrafe, int xRotation) {
      final IntCollection playerIds = Client.playerIndexList;
      final int localPlayerIdx = Client.localPlayerIndex;
      final int mouseCrossState = Client.selectedPlayerIndex;

      final int playerCount = playerIds.count;
      final int[] pIds = playerIds.values;

      for (int i = 0; i < playerCount + region.cornerPool.count; ++i) {
         if (i < playerCount) {
            final Actor actor = (Actor) region.spriteCache.get(pIds[i]);
            if(pIds[i] != localPlayerIdx && pIds[i] != mouseCrossState) {
               Game.drawOverhead(region, actor, i, gameCycle, plane, xOfStrafe, yOfStrafe, xRotation);
            }
         } else {
            final Actor actor = (Actor) region.shapeCache.get(((int[]) region.cornerPool.data)[i - playerCount]);
            Game.drawOverhead(region, actor, i, gameCycle, plane, xOfStrafe, yOfStrafe, xRotation);
         }
      }
   }

   /**
    * Draws the overhead entries of every actor in the view and its child views,
    * then draws the queued overhead texts with their colour and motion effects.
    */
   public static void drawOverlays(MapView region, int gameCycle, int plane, int xOfStrafe, int yOfStrafe, int xRotation) {
      // Resetting before any actor is drawn empties the queue, so only this frame's texts are laid
      // out below.
      count = 0;
      drawActorList(region, gameCycle, plane, xOfStrafe, yOfStrafe, xRotation);

      // Each child view reached through the edge pool has its actor list drawn too; edge pool keys
      // with no matching entity are skipped.
      for (int i = 0; i < region.edgePool.count; ++i) {
         final Player player = (Player) region.worldEntities.get(((int[]) region.edgePool.data)[i]);
         if ( player == null) {
            continue;
         }
         drawActorList(player.region, gameCycle, plane, xOfStrafe, yOfStrafe, xRotation);
      }

      if(Client.drawSelectedPlayer) {
         drawActorOverlay(Client.selectedPlayerIndex, gameCycle, plane, xOfStrafe, yOfStrafe, xRotation);
      }
      // The local player is drawn after every other actor, so its overhead entries are queued
      // last.
      drawActorOverlay(Client.localPlayerIndex, gameCycle, plane, xOfStrafe, yOfStrafe, xRotation);
      final int floatingTextGap = Client.overheadTextMode;

      Sprite sprite = Game.overheadFont;
      for (int i = 0; i < count; ++i) {
         int currX = x[i];
         int currY = y[i];
         int tempW = width[i];// half width of the text
         int tempH = height[i];// height of the text
         // The loop repeats until a full pass finds no overlap. Moving a text can make it collide
         // with an earlier one it had already passed.
         boolean didAtLeastOneOverlap = true;
         // push the text above any earlier text it overlaps
         while (didAtLeastOneOverlap) {
            didAtLeastOneOverlap = false;
            for (int j = 0; j < i; ++j) {
               // Widths are half widths, so the horizontal test compares centre plus or minus half
               // width, with a 2 pixel margin vertically. Example: an earlier text at x 200, y
               // 100, height 12, width 20 and this one at x 210, y 105, height 12, width 15
               // overlap, so currY moves to 88. On the next pass 88 is not below 88, so the loop
               // stops. The last condition only lets currY decrease, which ends the loop.
               if (currY + 2 > y[j] - height[j] && currY - tempH < y[j] + 2 && currX - tempW < x[j] + width[j]
                     && currX + tempW > x[j] - width[j] && y[j] - height[j] < currY) {
                  currY = y[j] - height[j];
                  didAtLeastOneOverlap = true;
               }
            }
         }

         screenX = x[i];
         // The adjusted y is written back so later texts stack against this one's new position.
         screenY = y[i] = currY;
         String text = floatingBuffs[i];
         // A nonzero overhead text mode skips colour types and effects and uses the plain branch
         // at the end.
         if (floatingTextGap == 0) {
            int subpHue = 16776960;// yellow unless one of the palette colours

            if (spellType[i] < 6) {
               subpHue = palette[spellType[i]];
            }

            if (spellType[i] == 6) {
               // Types 6 to 8 switch between two colours every 10 units of xRotation. A negative
               // xRotation has a remainder at or below zero, so it shows the first colour.
               subpHue = xRotation % 20 < 10 ? 16711680 : 16776960;
            }

            if (spellType[i] == 7) {
               subpHue = xRotation % 20 < 10 ? 255 : 65535;
            }

            if (spellType[i] == 8) {
               subpHue = xRotation % 20 < 10 ? 45056 : 8454016;
            }

            if (spellType[i] == 9) {
               // Types 9 to 11 fade through three 50-cycle phases. Example for type 9: with 130
               // cycles left the progress is 20, giving 16711680 + 1280 * 20 = 16737280.
               int effectCycle = 150 - remainingCycles[i];
               if (effectCycle < 50)
                  subpHue = 16711680 + 1280 * effectCycle;
               else if (effectCycle < 100)
                  subpHue = 16776960 - 327680 * (effectCycle - 50);
               else if (effectCycle < 150)
                  subpHue = FixedMath.scaleDifference(50, remainingCycles[i], 5, 65280);
            }

            if (spellType[i] == 10) {
               int effectCycle = 150 - remainingCycles[i];
               if (effectCycle < 50)
                  subpHue = 16711680 + 5 * effectCycle;
               else if (effectCycle < 100)
                  subpHue = 16711935 - 327680 * (effectCycle - 50);
               else if (effectCycle < 150)
                  subpHue = 255 + 327680 * (effectCycle - 100) - 5 * (effectCycle - 100);
            }

            if (spellType[i] == 11) {
               int effectCycle = 150 - remainingCycles[i];
               if (effectCycle < 50)
                  subpHue = 16777215 - 327685 * effectCycle;
               else if (effectCycle < 100)
                  subpHue = FixedMath.scaleDifference(100, remainingCycles[i], 327685, 65280);
               else if (effectCycle < 150)
                  subpHue = 16777215 - 327680 * (effectCycle - 100);
            }

            // Per-character colours for type 12 are built once and cached in shadesOfFred, so
            // later frames reuse them.
            if (spellType[i] == 12 && shadesOfFred[i] == null) {
               int length = text.length();
               shadesOfFred[i] = new int[length];
               for (int k = 0; k < length; k++) {
                  // The step runs from 0 to 63 across the text. For a 4-character text the steps
                  // are 0, 16, 32 and 48.
                  int step = (int) (k / (float) length * 64.0F);
                  shadesOfFred[i][k] = Game.hslToRgb[960 | step << 10];// hue steps across the text
               }
            }
            if (effect[i] == 0) {
               // With no effect, the text is drawn centred at its stacked position, with gameCycle
               // and plane added as the screen offset.
               sprite.drawCentered(text, screenX + gameCycle, screenY + plane, subpHue, shadesOfFred[i]);
            }

            if (effect[i] == 1) {
               int xPos = screenX + gameCycle;
               int yPos = screenY + plane;
               int[] shades = shadesOfFred[i];
               if (text != null) {
                  Sprite.setColours(subpHue, 0);

                  int[] caret;
                  if (shades != null) {
                     // Cached per-character colours are resized to the text length; without them
                     // no colour array is passed.
                     caret = Sprite.resizeColours(shades, text.length());
                  } else {
                     caret = null;
                  }
                  int[] steps = new int[text.length()];
                  for (int k = 0; k < text.length(); k++) {
                     // Each character gets an offset of at most 5 pixels along a sine wave that
                     // moves with xRotation, passed as the last offset array.
                     steps[k] = (int) (5.0 * Math.sin(k / 2.0 + xRotation / 5.0));
                  }
                  int centering = sprite.stringWidth(text) / 2;
                  sprite.drawWithOffsets(text, xPos - centering, yPos, caret, (int[]) null, steps);
               }
            }
            if (effect[i] == 2) {
               int xPos = screenX + gameCycle;
               int yPos = screenY + plane;
               int[] shades = shadesOfFred[i];
               if (text != null) {
                  Sprite.setColours(subpHue, 0);

                  int[] caret;
                  if (shades != null) {
                     caret = Sprite.resizeColours(shades, text.length());
                  } else {
                     caret = null;
                  }
                  int[] step = new int[text.length()];
                  int[] steps = new int[text.length()];
                  for (int k = 0; k < text.length(); k++) {
                     // The two offset arrays use different character phases, so they move out of
                     // step with each other.
                     step[k] = (int) (5.0 * Math.sin(xRotation / 5.0 + k / 5.0));
                     steps[k] = (int) (5.0 * Math.sin(xRotation / 5.0 + k / 3.0));
                  }
                  int centering = sprite.stringWidth(text) / 2;
                  sprite.drawWithOffsets(text, xPos - centering, yPos, caret, step, steps);
               }
            }

            if (effect[i] == 3) {
               int xPos = screenX + gameCycle;
               int yPos = screenY + plane;
               int effCycle = 150 - remainingCycles[i];
               int[] shades = shadesOfFred[i];
               if (text != null) {
                  Sprite.setColours(subpHue, 0);

                  int[] caret;
                  if (shades != null) {
                     caret = Sprite.resizeColours(shades, text.length());
                  } else {
                     caret = null;
                  }
                  // The wave amplitude starts at 7 and falls by one every 8 cycles, clamped at 0.
                  // At progress 16 it is 5.0, and from progress 56 on the text is still.
                  double effect = 7.0 - effCycle / 8.0;
                  if (effect < 0.0) {
                     effect = 0.0;
                  }
                  int[] steps = new int[text.length()];
                  for (int k = 0; k < text.length(); k++) {
                     steps[k] = (int) (effect * Math.sin((double) k / 1.5 + xRotation / 1.0));
                  }
                  int centering = sprite.stringWidth(text) / 2;
                  sprite.drawWithOffsets(text, xPos - centering, yPos, caret, (int[]) null, steps);
               }
            }
            if (effect[i] == 4) {// text scrolls from right to left through a clip window
               int effCycle = 150 - remainingCycles[i];
               // The text scrolls its own width plus 100 pixels over 150 cycles. It starts at the
               // right edge of a 100-pixel clip window centred on the text and ends fully past its
               // left edge.
               int moved = (sprite.stringWidth(text) + 100) * effCycle / 150;
               int xPos = screenX + gameCycle;
               int clipBottom = plane + yOfStrafe;
               Rasterizer2D.intersectClip(xPos - 50, plane, xPos + 50, clipBottom);
               int[] shades = shadesOfFred[i];
               if (text != null) {
                  Sprite.setColours(subpHue, 0);

                  int[] caret;
                  if (shades != null) {
                     caret = Sprite.resizeColours(shades, text.length());
                  } else {
                     caret = null;
                  }
                  sprite.drawWithOffsets(text, screenX + gameCycle + 50 - moved, screenY + plane, caret, (int[]) null, (int[]) null);
               }

               // Sets the clip back to the full viewport rectangle after the narrowed window.
               Rasterizer2D.setClip(gameCycle, plane, gameCycle + xOfStrafe, clipBottom);
            }
            // text slides in vertically, holds, then slides out
            if (effect[i] == 5) {
               int effCycle = 150 - remainingCycles[i];
               // Progress below 25 gives offsets from -25 to -1, so the text slides down into
               // place. Above 125 it gives offsets from 1 upward, so the text slides down out of
               // view. In between the offset is 0.
               int frost = effCycle < 25 ? 125 - remainingCycles[i] : effCycle > 125 ? 25 - remainingCycles[i] : 0;
               // The clip runs from one pixel above the text's ascent to 5 pixels below its
               // baseline, so the shifted text is cut off as it slides.
               Rasterizer2D.intersectClip(gameCycle, screenY + plane - sprite.ascent - 1, gameCycle + xOfStrafe,
                     screenY + plane + 5);
               final int[] shades = shadesOfFred[i];
               sprite.drawCentered(text, screenX + gameCycle, screenY + plane + frost, subpHue, shades);
               Rasterizer2D.setClip(gameCycle, plane, gameCycle + xOfStrafe, plane + yOfStrafe);
            }
         } else {
            // Plain mode draws every entry centred with the fixed colour and a 0 second colour,
            // whatever its type or effect.
            sprite.drawTextCentered(screenX + gameCycle, screenY + plane, 16776960, 0, text);
         }
      }
   }

   public static void projectToScreen(final MapView region, int sceneX, int sceneY, final int y, final int deltaAltitude) {
      // The parameter y is subtracted from the tile height at the point. Inside this method y is
      // that parameter, not the queue array.
      int altitude = Client.tileHeight(region, sceneX, sceneY, region.cursorX, deltaAltitude) - y;

      // A nonzero layers value keys an owning player in the root view. The point is moved into
      // root-view coordinates and raised by the owner's height there.
      if (region.layers != 0) {
         // A nonzero layers value keys the owning player in the root view; if no player is found,
         // the point stays in local coordinates.
         final Player owner = ((Player) Game.map.worldEntities.get(region.layers));

         if (owner != null) {
            Vector3 localPoint = Client.toWorldPoint(region, sceneX, sceneY);
            sceneX = (int) localPoint.x;
            sceneY = (int) localPoint.z;
            altitude += Game.map.sampleLevel(owner.position.x, owner.position.y, Game.map.cursorX);
            // The vector is recycled only after both coordinates have been read.
            localPoint.recycle();
         }
      }

      int minX = 128;
      int minZ = 128;
      // Shift binds looser than minus, so this is (width - 2) * 128. A width of 104 gives 13056.
      // Points within one tile of any edge are treated as off screen.
      int maxX = (Game.map.width - 2 << 7);
      int maxZ = (Game.map.height - 2 << 7);

      if (sceneX < minX || sceneX > maxX || sceneY < minZ || sceneY > maxZ) {
         screenX = -1;
         screenY = -1;
         return;
      }

      int x = Game.cameraX;
      int y2 = Game.cameraY;
      int z = Game.cameraZ;
      // The camera angles index the integer sine and cosine tables.
      int pitch = Rasterizer.sinTable[Game.cameraPitch];
      int pitch_b = Rasterizer.cosTable[Game.cameraPitch];
      int yaw = Rasterizer.sinTable[Game.cameraYaw];
      int yaw_b = Rasterizer.cosTable[Game.cameraYaw];

      int x1 = sceneX - x;
      int y1 = altitude - y2;
      int z1 = sceneY - z;

      // The point is rotated about the vertical axis by yaw, then about the horizontal axis by
      // pitch, dropping 16 fractional bits after each product.
      int x11 = yaw_b * x1 + yaw * z1 >> 16;
      int z11 = yaw_b * z1 - yaw * x1 >> 16;
      int y11 = pitch_b * y1 - z11 * pitch >> 16;
      int z111 = y1 * pitch + z11 * pitch_b >> 16;

      // Depths below 50 are rejected, which also keeps the division away from zero and near-zero
      // depths.
      if (z111 >= 50) {
         int xe = Client.viewportWidth / 2;
         int ye = Client.viewportHeight / 2;
         // The perspective divide scales by viewport zoom over depth from the viewport centre.
         // Example: zoom 512, x11 100 and depth 400 give an offset of 128, so a 512-wide viewport
         // yields screenX 384.
         screenX = xe + Client.viewportZoom * x11 / z111;
         screenY = ye + Client.viewportZoom * y11 / z111;
      } else {
         screenX = -1;
         screenY = -1;
      }
   }

   /**
    * Projects an actor onto the screen at its scene position, raised by the
    * given altitude.
    */
   public static void projectEntity(MapView region, Actor actor, int altitude) {
      // The altitude is passed as projectToScreen's height parameter and the actor's width as its
      // deltaAltitude.
      projectToScreen(region, actor.sceneX, actor.sceneY, altitude, actor.getWidth());
   }
}
