/*
 * Holds a triangle mesh as parallel per-vertex and per-face arrays and turns it into rasterized
 * triangles. Vertex edits rewrite vertexX/Y/Z in place and then call invalidate. These edits
 * include label-group keyframes, bone skinning, quarter turns, scaling and fitting to terrain.
 * invalidate clears transformState and the per-orientation Bounds list, so the next draw
 * recomputes radius, heights and bucketTotal through computeBounds or computeBoundsSphere. Each
 * draw entry point (drawModelAt, drawAtPoint, drawPerspective, drawOrtho) first projects every
 * vertex into the shared static arrays. drawFaces then culls faces, records picks and hands them
 * to drawSorted or drawFace, which call Rasterizer. Because those arrays and the cachedModel
 * copies are static, the next model drawn or copied overwrites them.
 */
package app.render;

import app.map.region.SceneDefaults;
import app.map.region.Slot;
import osrs.Client;

public final class Model extends SceneNode {
   /**
    * Integer view-space depth per vertex, filled by projectVertex only when computeDepth is set,
    * and by drawPerspective/drawOrtho only for textured models; near clipping and texture mapping
    * read it. Every per-vertex and per-face array here has 6500 slots, so models drawn must stay
    * within that many vertices and faces.
    */
   public static final int[] screenDepth = new int[6500];
   /**
    * Number of faces in each depth bucket; drawFaces zeroes only the first bucketTotal entries
    * before filling, and skips the whole model when bucketTotal reaches 6000.
    */
   public static final char[] bucketCounts = new char[6000];
   /**
    * Face indices per depth bucket, at most 512 per bucket, stored as char so face indices must
    * fit 16 bits.
    */
   public static final char[][] buckets = new char[6000][512];
   /**
    * Per-priority face counts (priorities 0 to 11) rebuilt on every priority-sorted draw.
    */
   public static final int[] typeCounts = new int[12];
   /**
    * Per-priority face lists, each filled far to near so it is already in back-to-front order.
    */
   public static final int[][] typeBuckets = new int[12][2500];
   /**
    * Bucket depth of each priority-10 face, in the same order as typeBuckets[10], so drawSorted
    * can merge those faces by depth.
    */
   public static final int[] keysTypeTen = new int[2500];
   /**
    * Bucket depth of each priority-11 face, parallel to typeBuckets[11].
    */
   public static final int[] keysOther = new int[2500];
   /**
    * Sum of bucket depths per priority below 10, divided by the count to get the average depths
    * drawSorted compares against.
    */
   public static final int[] typeDepthSums = new int[12];
   /**
    * Always true, so drawModelAt picks through Game.hitTestModel instead of its screen-rectangle
    * test.
    */
   public static final boolean fastPath = true;
   /**
    * Set by drawFaces when any vertex of the face lies left of 0 or right of the viewport width;
    * drawFace copies it into viewport.clipEdges.
    */
   public static final boolean[] faceVisible = new boolean[6500];
   /**
    * True when near clipping was requested and at least one vertex of the face failed projection;
    * drawFace then clips the face against depth 50.
    */
   public static final boolean[] faceClipped = new boolean[6500];
   /**
    * True for faces drawSorted and the mode-3 path must skip: hidden faces, faces of the wrong
    * alpha pass, and back-facing or degenerate faces.
    */
   public static final boolean[] faceCulled = new boolean[6500];
   /**
    * Projected screen x per vertex; -5000 marks a vertex at or behind the near plane.
    */
   public static final float[] screenX = new float[6500];
   public static final float[] screenY = new float[6500];
   public static final float[] screenDepthCache = new float[6500];
   /**
    * Vertex depth minus the depth of the model's centre; drawSorted averages it over a face and
    * adds maxRadius to get a non-negative bucket index.
    */
   public static final int[] depthCenter = new int[6500];
   /**
    * Unprojected view-space x per vertex, kept for near clipping and for texture mapping.
    */
   public static final int[] viewX = new int[6500];
   public static final int[] viewY = new int[6500];
   public static final int[] sinTable = Rasterizer.sinTable;
   public static final int[] cosTable = Rasterizer.cosTable;
   /**
    * Maps a face colour index to the RGB value used for flat (colour mode -1) faces.
    */
   public static final int[] faceScaleTable = Rasterizer.colorPalette;
   /**
    * drawFace multiplies (50 minus the near depth) by the entry for an edge's depth difference and
    * shifts right by 16 to get how far along the edge depth 50 is reached.
    */
   public static final int[] clipRatioTable = Rasterizer.reciprocalFixed;
   /**
    * Receives each transformed vertex in drawAtPoint before projection.
    */
   public static final float[] tmpVec = new float[3];
   /**
    * Reused target of copyToSecond; every call overwrites it, so callers must finish with one copy
    * before asking for another.
    */
   public static final Model cachedModel = new Model();
   /**
    * Alpha buffer for cachedModel, grown with 100 spare slots when a larger model is copied.
    */
   public static byte[] cachedLightBuf = new byte[1];
   /**
    * Reused target of copyModel, kept apart from cachedModel so both copies can exist at once.
    */
   public static final Model cachedModelAlt = new Model();
   public static byte[] cachedLightBufAlt = new byte[1];
   public static final Matrix4 tmpMatrixA = new Matrix4();
   public static final Matrix4 tmpMatrixB = new Matrix4();
   public static final Matrix4 tmpMatrixC = new Matrix4();
   /**
    * Clipped polygon output of drawFace: three points when two vertices are behind the near plane,
    * four when one is.
    */
   public static final int[] clipX = new int[10];
   public static final int[] clipY = new int[10];
   /**
    * Interpolated colours of the clipped polygon points.
    */
   public static final int[] clipFlag = new int[10];
   public static final float[] clipDepth = new float[10];
   public static final boolean strictChecks = true;
   /**
    * Bone indices per vertex for skinning; a null or empty entry leaves that vertex untouched by
    * applyAnimator.
    */
   public int[][] groupBones;
   /**
    * Weights per vertex, parallel to groupBones, on a 0 to 255 scale that applyAnimator divides by
    * 255.
    */
   public int[][] groupWeights;
   /**
    * Depth offset added to bucket indices: sqrt(radius² + extentNeg²) after computeBounds, equal
    * to radius after computeBoundsSphere.
    */
   public int maxRadius;
   /**
    * 0 when bounds are stale, 1 after computeBounds, 2 after computeBoundsSphere; each draw path
    * recomputes when the state is not the one it needs.
    */
   public int transformState;
   /**
    * Number of depth buckets the model can span, the distance from its nearest to its farthest
    * possible face centre.
    */
   public int bucketTotal;
   /**
    * Singly linked list of Bounds, one per orientation already measured; invalidate drops it.
    */
   public Bounds boundsCache;
   /**
    * Faces with an index below this use drawFlatTriangle or drawShadedTriangle for untextured
    * faces; faces at or above it use the active pipeline for flat colour.
    */
   public short sortLimit;
   public Model scratchModel;
   /**
    * Horizontal (x, z) radius after computeBounds, full three-dimensional radius after
    * computeBoundsSphere.
    */
   public int radius;
   /**
    * Ceiling of the largest y; drawModelAt uses it for the bottom edge of the screen bounds.
    */
   public int heightMax;
   /**
    * Ceiling of the largest -y; drawModelAt uses it for the top edge and interpolateHeights
    * divides by it.
    */
   public int extentNeg;
   public int faceCount;
   public byte modelFlags;
   public boolean outline;
   public int vertexCount;
   public int extraInfo;
   /**
    * Colour data copied into the viewport output while this model draws, only when the output is
    * empty.
    */
   public ByteQuad animFrame;
   /**
    * Chooses how drawFaces draws with a flat pipeline; TYPE_CROSS also turns off the per-pass
    * alpha culling.
    */
   public TransitionType drawMode;
   public float[] vertexX;
   public float[] vertexY;
   public float[] vertexZ;
   /**
    * Vertex indices of each face's corners; faceB is the corner the back-face tests measure edges
    * from.
    */
   public int[] faceA;
   public int[] faceB;
   public int[] faceC;
   /**
    * Colour of corner A; for colour mode -1 it is the palette index of the whole face.
    */
   public int[] faceColorA;
   public int[] faceColorB;
   /**
    * Colour of corner C, also read as the colour mode: -1 draws a single flat colour, -2 hides the
    * face.
    */
   public int[] faceTexture;
   /**
    * Draw priority per face, 0 to 11; 10 and 11 are merged by depth with the lower priorities.
    */
   public byte[] faceType;
   /**
    * Indexed by face, not vertex: 0 marks a face for the opaque pass, any other value for the
    * translucent pass and as its alpha.
    */
   public byte[] vertexAlpha;
   /**
    * Per face, an index into textureVertexA/B/C, or -1 to map the texture over the face's own
    * corners.
    */
   public byte[] faceTextureAlpha;
   /**
    * Texture id per face, -1 for untextured; a non-null array makes every draw keep view-space
    * coordinates.
    */
   public short[] faceTextureIndex;
   /**
    * Per-face depth bias, doubled and subtracted from corner depths before normalizeDepth.
    */
   public byte[] faceDepthOffset;
   public int[] textureVertexA;
   public int[] textureVertexB;
   public int[] textureVertexC;
   /**
    * Vertex lists indexed by skeleton label; labels past the end are ignored by every transform.
    */
   public int[][] labelVertices;
   /**
    * Face lists indexed by label, used only by alpha (type 5) transforms.
    */
   public int[][] labelVerticesAlpha;

   public Model() {
      this.faceCount = 0;
      this.modelFlags = 0;
      this.outline = false;
      this.vertexCount = 0;
      this.extraInfo = 0;
      this.animFrame = null;
      this.drawMode = TransitionType.TYPE_FADE_IN;
   }

   // Returns true when the vertex lies in front of the near plane and could not be projected.
   public static boolean projectVertex(int index, float sx, float sy, float sz, int radius, int offX, int offY, boolean computeDepth) {
      int validRange = (int)sz;
      // Callers pass the depth of the model's centre as radius, so a vertex at depth 620 with the
      // centre at 600 stores 20.
      depthCenter[index] = validRange - radius;
      // Integer view coordinates are only kept when later near clipping or texturing will need
      // them.
      if (computeDepth) {
         viewX[index] = (int)sx;
         viewY[index] = (int)sy;
         screenDepth[index] = validRange;
      }

      float[] xPos = screenX;
      // Depth 50 is the near plane; the screen position is view coordinate × windowSize / depth
      // plus the centre, e.g. sx 100, windowSize 512, sz 200 gives 256 + offX.
      if (sz >= 50.0F) {
         float windowSize = Rasterizer.viewport.windowSize;
         xPos[index] = sx * windowSize / sz + offX;
         screenY[index] = sy * windowSize / sz + offY;
         screenDepthCache[index] = sz;
         return false;
      } else {
         // drawFaces looks for this -5000 marker; screenY and screenDepthCache keep stale values
         // for this vertex.
         xPos[index] = -5000.0F;
         return true;
      }
   }

   /**
    * Applies one keyframe by running each transformed skeleton group through applyTransform in
    * frame order; a type-0 group sets the origin that later rotate and scale groups use.
    */
   public final void animate(TileSetLoader loader, int frame) {
      // Models with no label data cannot be animated, and frame -1 means no frame.
      if (this.labelVertices != null && frame != -1) {
         CodecState layer = loader.layers[frame];
         SkeletonData skeleton = layer.skeleton;
         boolean strict = strictChecks;
         if (!strict) {
            Client.instance.getClass();
         }

         // The shared origin is reset so a rotation before any type-0 group pivots around (0, 0,
         // 0).
         SceneDefaults state = SceneDefaults.DEFAULTS;
         state.originZ = 0;
         state.originY = 0;
         state.originX = 0;
         state.pivotZ = 0.0F;
         state.pivotY = 0.0F;
         state.pivotX = 0.0F;

         for(int i = 0; i < layer.count; ++i) {
            int group = layer.indices[i];
            int type = skeleton.ids[group];
            int[] labels = skeleton.values[group];
            int dx = layer.translateX[i];
            int dy = layer.translateY[i];
            int dz = layer.translateZ[i];
            if (!strict) {
               Client.instance.getClass();
            }

            this.applyTransform(SceneDefaults.DEFAULTS, type, labels, dx, dy, dz);
         }

         // Vertices moved, so cached bounds are dropped.
         this.invalidate();
      }
   }

   /**
    * For each type-5 skeleton group with a non-zero curve id, adds the curve value × 255 to the
    * alpha of every face under the group's labels. The result is clamped to 0..255, e.g. previous
    * 100 and curve 0.5 give 227.
    */
   public final void animateAlpha(CurveFont curve, int frame) {
      SkeletonData skeleton = curve.data;
      byte[] alphas = this.vertexAlpha;

      for(int group = 0; group < skeleton.count; ++group) {
         if (skeleton.ids[group] == 5) {
            int[] alphaCurves = curve.alphaCurves;
            if (alphaCurves != null) {
               int curveId = alphaCurves[group];
               if (curveId != 0 && this.labelVerticesAlpha != null && alphas != null) {
                  for(int label : skeleton.values[group]) {
                     int[][] labelFaces = this.labelVerticesAlpha;
                     // Labels beyond the model's alpha label table are skipped.
                     if (label < labelFaces.length) {
                        int[] faces = labelFaces[label];

                        for(int i = 0; i < faces.length; ++i) {
                           int face = faces[i];
                           byte previous = alphas[face];
                           int clamped = 255;
                           int value = (int)(curve.evaluatePrev(curveId, frame) * 255.0F + (previous & 255));
                           if (value < 0) {
                              clamped = 0;
                           } else if (value <= 255) {
                              clamped = value;
                           }

                           alphas[face] = (byte)clamped;
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Quarter turn about the y axis: (x, z) becomes (-z, x), e.g. (10, 5) becomes (-5, 10).
    */
   public final void rotateY90() {
      for(int i = 0; i < this.vertexCount; ++i) {
         float z = this.vertexZ[i];
         this.vertexZ[i] = this.vertexX[i];
         this.vertexX[i] = -z;
      }

      this.invalidate();
   }

   /**
    * 128 is unit scale per axis, so 256 doubles and 64 halves that axis.
    */
   public final void scale(int scaleX, int scaleY, int scaleZ) {
      for(int i = 0; i < this.vertexCount; ++i) {
         this.vertexX[i] = this.vertexX[i] * scaleX / 128.0F;
         this.vertexY[i] = this.vertexY[i] * scaleY / 128.0F;
         this.vertexZ[i] = this.vertexZ[i] * scaleZ / 128.0F;
      }

      this.invalidate();
   }

   /**
    * Applies only part of a keyframe: with selected true, only groups in selectedGroups; with
    * false, only groups not in it. Type-0 groups always run, so origins stay correct for either
    * half. selectedGroups must be sorted ascending, and some entry must be no smaller than the
    * largest group index in the frame, or the scan runs past its end.
    */
   public final void animateSelected(TileSetLoader loader, int frame, int[] selectedGroups, boolean selected) {
      if (selectedGroups == null) {
         this.animate(loader, frame);
      } else {
         CodecState layer = loader.layers[frame];
         SkeletonData skeleton = layer.skeleton;
         int[][] labelGroups = skeleton.values;
         int[] types = skeleton.ids;
         int[] transformZ = layer.translateZ;
         int[] transformY = layer.translateY;
         int[] transformX = layer.translateX;
         int nextSelected = selectedGroups[0];
         boolean strict = strictChecks;
         if (!strict) {
            Client.instance.getClass();
         }

         SceneDefaults state = SceneDefaults.DEFAULTS;
         state.originZ = 0;
         state.originY = 0;
         state.originX = 0;
         state.pivotZ = 0.0F;
         state.pivotY = 0.0F;
         state.pivotX = 0.0F;
         int selectedIndex = 1;

         for(int i = 0; i < layer.count; ++i) {
            int group = layer.indices[i];

            // Advances through the sorted list until it reaches the current group's index or
            // passes it.
            while(group > nextSelected) {
               nextSelected = selectedGroups[selectedIndex];
               ++selectedIndex;
            }

            if (selected) {
               // Type 0 only sets the origin, so it runs even for groups outside the chosen half.
               if (nextSelected == group || types[group] == 0) {
                  int type = types[group];
                  int[] labels = labelGroups[group];
                  int dx = transformX[i];
                  int dy = transformY[i];
                  int dz = transformZ[i];
                  if (!strict) {
                     Client.instance.getClass();
                  }

                  this.applyTransform(SceneDefaults.DEFAULTS, type, labels, dx, dy, dz);
               }
            } else if (nextSelected != group || types[group] == 0) {
               int type = types[group];
               int[] labels = labelGroups[group];
               int dx = transformX[i];
               int dy = transformY[i];
               int dz = transformZ[i];
               if (!strict) {
                  Client.instance.getClass();
               }

               this.applyTransform(SceneDefaults.DEFAULTS, type, labels, dx, dy, dz);
            }
         }

      }
   }

   /**
    * Draws the model at camera-relative (x, y, z), turned by orientation about y, with the
    * camera's pitch and yaw. The model is rejected early when its bounding cylinder lies outside
    * the near plane, far distance or viewport.
    */
   public final void drawModelAt(int orientation, int pitch, int yaw, int x, int y, int z, long tag) {
      StreamState viewport = Rasterizer.viewport;
      // Pass 1 only draws translucent faces, so a model without alpha has nothing to draw in it.
      if (viewport.minMatch != 1 || this.vertexAlpha != null) {
         int[] sines = Rasterizer.sinTable;
         int pitchSin = sines[pitch];
         int[] cosines = Rasterizer.cosTable;
         int pitchCos = cosines[pitch];
         int yawSin = sines[yaw];
         int yawCos = cosines[yaw];
         float[] floatSines = Rasterizer.sinFloat;
         float pitchSinF = floatSines[pitch];
         float[] floatCosines = Rasterizer.cosFloat;
         float pitchCosF = floatCosines[pitch];
         float yawSinF = floatSines[yaw];
         float yawCosF = floatCosines[yaw];
         if (this.transformState != 1) {
            this.computeBounds();
         }

         // Caches the box for this orientation; outlined picking reads it back through
         // findBoundsCached.
         this.findBounds(orientation);
         // Camera yaw then pitch, in 16.16 fixed point, giving the depth of the model's origin.
         int rotatedZ = z * yawCos - x * yawSin >> 16;
         int depth = pitchCos * rotatedZ + y * pitchSin >> 16;
         int radius = this.radius;
         int radiusDepth = radius * pitchCos >> 16;
         int farDepth = depth + radiusDepth;
         // Skips models entirely behind depth 50 or starting beyond
         // TexturedSpanRenderer.frameCount.
         if (farDepth > 50 && depth < TexturedSpanRenderer.frameCount) {
            int rotatedX = z * yawSin + x * yawCos >> 16;
            int zoom = viewport.windowSize;
            // Each side of the bounding cylinder is projected at its farthest depth and compared
            // with one viewport bound; the model is dropped once it lies wholly off any side.
            int leftEdge = (rotatedX - radius) * zoom;
            int left = leftEdge / farDepth;
            if (left < viewport.goodMatch) {
               int rightEdge = (radius + rotatedX) * zoom;
               int right = rightEdge / farDepth;
               if (right > viewport.chainLength) {
                  int rotatedY = y * pitchCos - rotatedZ * pitchSin >> 16;
                  int radiusHeight = radius * pitchSin >> 16;
                  int bottomEdge = ((this.heightMax * pitchCos >> 16) + radiusHeight + rotatedY) * zoom;
                  int bottom = bottomEdge / farDepth;
                  if (bottom > viewport.hashPrev) {
                     int extentNeg = this.extentNeg;
                     int topEdge = (rotatedY - ((pitchCos * extentNeg >> 16) + radiusHeight)) * zoom;
                     int top = topEdge / farDepth;
                     if (top < viewport.namedGroups) {
                        // Depth data is kept when the nearest point may reach the near plane,
                        // where clipping needs it, or when textures need it.
                        boolean computeDepth = depth - ((extentNeg * pitchSin >> 16) + radiusDepth) <= 50 || this.faceTextureIndex != null;
                        int mouseX = Game.mouseX;
                        int mouseY = Game.mouseY;
                        boolean mouseInViewport = Game.mouseInViewport;
                        boolean picked;
                        if (Game.isPickable(tag) && mouseInViewport) {
                           boolean hit;
                           if (fastPath) {
                              int centerX = viewport.matchLength;
                              int centerY = viewport.hashHead;
                              int scale = viewport.windowSize;
                              if (Game.mouseInViewport) {
                                 Game.setPickRotation(pitchSinF, pitchCosF, yawSinF, yawCosF, centerX, centerY, scale);
                                 hit = Game.hitTestModel(this, orientation, x, y, z);
                              } else {
                                 hit = false;
                              }
                           } else {
                              int nearDepth = depth - radiusDepth;
                              if (nearDepth <= 50) {
                                 nearDepth = 50;
                              }

                              if (rotatedX > 0) {
                                 right = rightEdge / nearDepth;
                              } else {
                                 left = leftEdge / nearDepth;
                              }

                              if (rotatedY > 0) {
                                 bottom = bottomEdge / nearDepth;
                              } else {
                                 top = topEdge / nearDepth;
                              }

                              int relativeX = mouseX - viewport.matchLength;
                              int relativeY = mouseY - viewport.hashHead;
                              hit = relativeX > left && relativeX < right && relativeY > top && relativeY < bottom;
                           }

                           if (hit) {
                              // An outlined model records one pick at its bounds' depth plus 32
                              // and skips per-face picking; other models let drawFaces pick face
                              // by face.
                              if (!this.outline) {
                                 picked = true;
                              } else {
                                 Game.setPickRotation(pitchSinF, pitchCosF, yawSinF, yawCosF, viewport.matchLength, viewport.hashHead, viewport.windowSize);
                                 Game.addPicked(Game.boundsDepth(x, y, z, Game.cameraPitch, Game.cameraYaw, Game.cameraRoll, Game.cameraZoom, Game.viewportWidth, Game.viewportHeight, this.findBoundsCached(orientation)) + 32, tag);
                                 picked = false;
                              }
                           } else {
                              picked = false;
                           }
                        } else {
                           picked = false;
                        }

                        int centerX = viewport.matchLength;
                        int centerY = viewport.hashHead;
                        float orientationSin;
                        float orientationCos;
                        // With orientation 0 the zero sin/cos are never read, since the rotation
                        // below is skipped.
                        if (orientation != 0) {
                           orientationSin = floatSines[orientation];
                           orientationCos = floatCosines[orientation];
                        } else {
                           orientationSin = 0.0F;
                           orientationCos = 0.0F;
                        }

                        boolean clipped = false;

                        for(int i = 0; i < this.vertexCount; ++i) {
                           // Coordinates are truncated to whole units before rotation.
                           float vx = (float)((int)this.vertexX[i]);
                           float vy = (float)((int)this.vertexY[i]);
                           float vz = (float)((int)this.vertexZ[i]);
                           if (orientation != 0) {
                              float rotated = orientationCos * vx + orientationSin * vz;
                              vz = vz * orientationCos - vx * orientationSin;
                              vx = rotated;
                           }

                           float worldY = y + vy;
                           float worldX = x + vx;
                           float worldZ = z + vz;
                           float cameraZ = worldZ * yawCosF - worldX * yawSinF;
                           // Any vertex that fails projection makes drawFaces check every face for
                           // near clipping.
                           clipped |= projectVertex(i, yawCosF * worldX + yawSinF * worldZ, pitchCosF * worldY - pitchSinF * cameraZ, cameraZ * pitchCosF + worldY * pitchSinF, depth, centerX, centerY, computeDepth);
                        }

                        // An exception while drawing faces is swallowed, so this model's remaining
                        // faces are skipped without a report.
                        try {
                           this.drawFaces(clipped, picked, this.outline, tag);
                        } catch (Exception e) {
                        }
                     }
                  }
               }
            }
         }
      }

   }

   // Sorts visible faces into depth buckets and draws them back to front; with priorities,
   // faces of priority 10 and 11 are interleaved by depth with the lower priorities.
   public final void drawSorted(boolean byPriority) {
      char[] counts = bucketCounts;
      char[][] faceBuckets = buckets;

      // Bucket lists are filled in face index order, so faces in one bucket draw in index order.
      for(int face = 0; face < this.faceCount; face = (char)(face + 1)) {
         if (!faceCulled[face]) {
            // Bucket = mean corner depth relative to the centre plus maxRadius, e.g. depths 10,
            // 20, 30 with maxRadius 100 give 120; higher buckets are farther, so walking down
            // draws back to front.
            int bucket = (depthCenter[this.faceB[face]] + depthCenter[this.faceA[face]] + depthCenter[this.faceC[face]]) / 3 + this.maxRadius;
            faceBuckets[bucket][counts[bucket]++] = (char)face;
         }
      }

      if (this.faceType != null && byPriority) {
         for(int priority = 0; priority < 12; ++priority) {
            typeCounts[priority] = 0;
            typeDepthSums[priority] = 0;
         }

         // Walking far to near fills each priority list in back-to-front order and records bucket
         // depths for 10 and 11.
         for(int bucket = this.bucketTotal - 1; bucket >= 0; --bucket) {
            char count = counts[bucket];
            if (count > 0) {
               char[] faces = faceBuckets[bucket];

               for(int i = 0; i < count; ++i) {
                  char face = faces[i];
                  byte priority = this.faceType[face];
                  int slot = typeCounts[priority]++;
                  typeBuckets[priority][slot] = face;
                  if (priority < 10) {
                     typeDepthSums[priority] += bucket;
                  } else if (priority == 10) {
                     keysTypeTen[slot] = bucket;
                  } else {
                     keysOther[slot] = bucket;
                  }
               }
            }
         }

         // Average bucket of priorities 1 and 2 together, e.g. counts 2 and 0 with sums 240 and 0
         // give 120; no faces gives 0.
         int averageLow = typeCounts[1] <= 0 && typeCounts[2] <= 0 ? 0 : (typeDepthSums[1] + typeDepthSums[2]) / (typeCounts[1] + typeCounts[2]);
         int averageMid = typeCounts[3] <= 0 && typeCounts[4] <= 0 ? 0 : (typeDepthSums[3] + typeDepthSums[4]) / (typeCounts[3] + typeCounts[4]);
         int averageHigh = typeCounts[6] <= 0 && typeCounts[8] <= 0 ? 0 : (typeDepthSums[6] + typeDepthSums[8]) / (typeCounts[6] + typeCounts[8]);
         int lateCount = typeCounts[10];
         int[] lateFaces = typeBuckets[10];
         int[] lateDepths = keysTypeTen;
         // Without priority-10 faces the merge starts directly on priority 11.
         if (lateCount == 0) {
            lateCount = typeCounts[11];
            lateFaces = typeBuckets[11];
            lateDepths = keysOther;
         }

         int lateDepth;
         if (lateCount > 0) {
            lateDepth = lateDepths[0];
         } else {
            // -1000 marks that no late (10/11) faces remain; real buckets are never negative.
            lateDepth = -1000;
         }

         int lateIndex = 0;

         for(int priority = 0; priority < 10; ++priority) {
            // Before priority 0, late faces farther than the average of priorities 1-2 are drawn;
            // when list 10 runs out, the merge switches to list 11.
            while(priority == 0 && lateDepth > averageLow) {
               int next = lateIndex + 1;
               this.drawFace(lateFaces[lateIndex]);
               if (next == lateCount && typeBuckets[11] != lateFaces) {
                  lateCount = typeCounts[11];
                  lateFaces = typeBuckets[11];
                  lateDepths = keysOther;
                  next = 0;
               }

               lateIndex = next;
               lateDepth = next < lateCount ? lateDepths[next] : -1000;
            }

            // Before priority 3, late faces farther than the average of priorities 3-4 are drawn.
            while(priority == 3 && lateDepth > averageMid) {
               int next = lateIndex + 1;
               this.drawFace(lateFaces[lateIndex]);
               if (next == lateCount && typeBuckets[11] != lateFaces) {
                  lateCount = typeCounts[11];
                  lateDepths = keysOther;
                  lateFaces = typeBuckets[11];
                  next = 0;
               }

               lateIndex = next;
               lateDepth = next < lateCount ? lateDepths[next] : -1000;
            }

            // Before priority 5, late faces farther than the average of priorities 6 and 8 are
            // drawn.
            while(priority == 5 && lateDepth > averageHigh) {
               int next = lateIndex + 1;
               this.drawFace(lateFaces[lateIndex]);
               if (next == lateCount && typeBuckets[11] != lateFaces) {
                  lateCount = typeCounts[11];
                  lateDepths = keysOther;
                  lateFaces = typeBuckets[11];
                  next = 0;
               }

               lateIndex = next;
               lateDepth = next < lateCount ? lateDepths[next] : -1000;
            }

            // Faces of this priority draw back to front, as typeBuckets was filled far to near.
            int count = typeCounts[priority];
            int[] faces = typeBuckets[priority];

            for(int i = 0; i < count; ++i) {
               this.drawFace(faces[i]);
            }
         }

         // Late faces nearer than every compared average are drawn last, on top.
         while(lateDepth != -1000) {
            int next = lateIndex + 1;
            this.drawFace(lateFaces[lateIndex]);
            if (next == lateCount && typeBuckets[11] != lateFaces) {
               lateCount = typeCounts[11];
               lateFaces = typeBuckets[11];
               lateDepths = keysOther;
               next = 0;
            }

            lateIndex = next;
            lateDepth = next < lateCount ? lateDepths[next] : -1000;
         }

         return;
      }

      // Without priorities, buckets alone order the faces from far to near.
      for(int bucket = this.bucketTotal - 1; bucket >= 0; --bucket) {
         char count = counts[bucket];
         if (count > 0) {
            char[] faces = faceBuckets[bucket];

            for(int i = 0; i < count; ++i) {
               this.drawFace(faces[i]);
            }
         }
      }
   }

   /**
    * Draws one already-projected face: textured when it has a texture, else flat or shaded.
    * Coordinates are passed as y, x, z triples, unlike the order drawFace computes them in.
    */
   public final void drawTexturedFace(int face, float yA, float yB, float yC, float xA, float xB, float xC, float zA, float zB, float zC, int colorA, int colorB, int colorC) {
      short[] textures = this.faceTextureIndex;
      if (textures != null) {
         short texture = textures[face];
         if (texture != -1) {
            byte[] coordinates = this.faceTextureAlpha;
            byte coordinate;
            int a;
            int b;
            int c;
            // Texture mapping corners come from the shared texture vertex table when the face
            // names one, else from the face itself.
            if (coordinates != null && (coordinate = coordinates[face]) != -1) {
               int index = coordinate & 255;
               a = this.textureVertexA[index];
               b = this.textureVertexB[index];
               c = this.textureVertexC[index];
            } else {
               a = this.faceA[face];
               b = this.faceB[face];
               c = this.faceC[face];
            }

            int colorMode = this.faceTexture[face];
            int[] depths = screenDepth;
            int[] ys = viewY;
            int[] xs = viewX;
            // Colour mode -1 lights the texture with the single colour of corner A.
            if (colorMode == -1) {
               Rasterizer.drawTexturedTriangle(yA, yB, yC, xA, xB, xC, zA, zB, zC, colorA, colorA, colorA, xs[a], xs[b], xs[c], ys[a], ys[b], ys[c], depths[a], depths[b], depths[c], texture);
               return;
            }

            Rasterizer.drawTexturedTriangle(yA, yB, yC, xA, xB, xC, zA, zB, zC, colorA, colorB, colorC, xs[a], xs[b], xs[c], ys[a], ys[b], ys[c], depths[a], depths[b], depths[c], texture);
            return;
         }
      }

      // Faces below sortLimit use the Rasterizer's own triangle routines; the rest use the active
      // pipeline for flat faces.
      boolean sorted = face < this.sortLimit;
      int colorMode = this.faceTexture[face];
      int[] palette = faceScaleTable;
      if (colorMode == -1 && sorted) {
         Rasterizer.drawFlatTriangle(yA, yB, yC, xA, xB, xC, zA, zB, zC, palette[this.faceColorA[face]]);
         return;
      }

      if (colorMode == -1) {
         int rgb = palette[this.faceColorA[face]];
         Rasterizer.activePipeline.drawTriangle(yA, yB, yC, xA, xB, xC, zA, zB, zC, rgb);
         return;
      }

      if (sorted) {
         Rasterizer.drawShadedTriangle(yA, yB, yC, xA, xB, xC, zA, zB, zC, colorA, colorB, colorC);
         return;
      }

      Rasterizer.drawShadedTriangle(yA, yB, yC, xA, xB, xC, zA, zB, zC, colorA, colorB, colorC);
   }

   /**
    * Quarter turn the opposite way to rotateY90: (x, z) becomes (z, -x), e.g. (10, 5) becomes (5,
    * -10).
    */
   public final void rotateZ90() {
      for(int i = 0; i < this.vertexCount; ++i) {
         float x = this.vertexX[i];
         this.vertexX[i] = this.vertexZ[i];
         this.vertexZ[i] = -x;
      }

      this.invalidate();
   }

   /**
    * Skins each vertex with bone data: each bone's pose transform is multiplied by its weight
    * matrix and the results are summed. The sum is applied to the vertex, overwriting its
    * position.
    */
   public final void applyAnimator(SceneDefaults state, RootSolver solver, int poseIndex) {
      if (this.groupBones != null) {
         for(int vertex = 0; vertex < this.vertexCount; ++vertex) {
            int[] bones = this.groupBones[vertex];
            if (bones != null && bones.length != 0) {
               int[] weights = this.groupWeights[vertex];
               Matrix4 sum = state.colorTable;
               Matrix4 weightMatrix = state.wallTable;
               Matrix4 weighted = state.overlayTable;
               // The shared accumulator is cleared for each vertex since state matrices are reused
               // across vertices.
               sum.m0 = 0.0F;
               sum.m1 = 0.0F;
               sum.m2 = 0.0F;
               sum.m3 = 0.0F;
               sum.m4 = 0.0F;
               sum.m5 = 0.0F;
               sum.m6 = 0.0F;
               sum.m7 = 0.0F;
               sum.m8 = 0.0F;
               sum.m9 = 0.0F;
               sum.m10 = 0.0F;
               sum.m11 = 0.0F;
               sum.m12 = 0.0F;
               sum.m13 = 0.0F;
               sum.m14 = 0.0F;
               sum.m15 = 0.0F;

               for(int i = 0; i < bones.length; ++i) {
                  int bone = bones[i];
                  FrameSet[] frameSets = (FrameSet[])solver.data;
                  FrameSet frameSet;
                  // Bone indices beyond the solver's frame sets add nothing to the sum.
                  if (bone >= frameSets.length) {
                     frameSet = null;
                  } else {
                     frameSet = frameSets[bone];
                  }

                  if (frameSet != null) {
                     // Weight 255 becomes 1.0; it fills the first three diagonal entries of the
                     // reset matrix.
                     float weight = (float)weights[i] / 255.0F;
                     weightMatrix.reset();
                     weightMatrix.m0 = weight;
                     weightMatrix.m5 = weight;
                     weightMatrix.m10 = weight;
                     Slot slot = state.layers[frameSet.index];
                     // A slot's transform is recomputed once when flagged, then the flag is
                     // cleared so later vertices sharing that bone reuse it.
                     boolean dirty = slot.tailFlag;
                     Matrix4 transform = slot.head;
                     if (dirty) {
                        Matrix4[] inverses = frameSet.extra;
                        // The inverse of the bind pose is built once per pose index and stored in
                        // frameSet.extra.
                        if (inverses[poseIndex] == null) {
                           Matrix4 inverse = new Matrix4(frameSet.getPose(poseIndex));
                           inverse.invert();
                           inverses[poseIndex] = inverse;
                        }

                        // Inverse bind pose times the current frame's pose maps a rest-position
                        // vertex to its animated position.
                        transform.set(inverses[poseIndex]);
                        transform.multiply(frameSet.getPoseForFrame(state));
                        slot.tailFlag = false;
                     }

                     weighted.set(transform);
                     weighted.multiply(weightMatrix);
                     sum.m0 += weighted.m0;
                     sum.m1 += weighted.m1;
                     sum.m2 += weighted.m2;
                     sum.m3 += weighted.m3;
                     sum.m4 += weighted.m4;
                     sum.m5 += weighted.m5;
                     sum.m6 += weighted.m6;
                     sum.m7 += weighted.m7;
                     sum.m8 += weighted.m8;
                     sum.m9 += weighted.m9;
                     sum.m10 += weighted.m10;
                     sum.m11 += weighted.m11;
                     sum.m12 += weighted.m12;
                     sum.m13 += weighted.m13;
                     sum.m14 += weighted.m14;
                     sum.m15 += weighted.m15;
                  }
               }

               // y and z are negated into the matrix's space and the results negated back; m12-m14
               // carry the translation.
               float x = this.vertexX[vertex];
               float y = -this.vertexY[vertex];
               float z = -this.vertexZ[vertex];
               this.vertexX[vertex] = sum.m12 * 1.0F + sum.m8 * z + sum.m4 * y + sum.m0 * x;
               this.vertexY[vertex] = sum.m13 * 1.0F + sum.m9 * z + sum.m5 * y + sum.m1 * x;
               this.vertexY[vertex] = -this.vertexY[vertex];
               this.vertexZ[vertex] = sum.m14 * 1.0F + sum.m10 * z + sum.m2 * x + sum.m6 * y;
               this.vertexZ[vertex] = -this.vertexZ[vertex];
            }
         }

      }
   }

   /**
    * Half turn about the y axis: x and z change sign, y is kept.
    */
   public final void negateXZ() {
      for(int i = 0; i < this.vertexCount; ++i) {
         this.vertexX[i] = -this.vertexX[i];
         this.vertexZ[i] = -this.vertexZ[i];
      }

      this.invalidate();
   }

   /**
    * Returns the shared cachedModelAlt filled from this model; with shareAlpha false the alpha
    * buffer grows to faceCount plus 100 spare when too small.
    */
   public final Model copyModel(boolean shareAlpha) {
      if (!shareAlpha && cachedLightBufAlt.length < this.faceCount) {
         cachedLightBufAlt = new byte[this.faceCount + 100];
      }

      byte[] buffer = cachedLightBufAlt;
      Model target = cachedModelAlt;
      this.copyFields(shareAlpha, target, buffer);
      return target;
   }

   /**
    * The frame is copied into the model's own object, so later changes to the caller's object do
    * not reach it; sortLimit changes only for a non-null frame.
    */
   public final void setAnimFrame(ByteQuad frame, short limit) {
      if (frame == null) {
         this.animFrame = null;
      } else {
         if (this.animFrame == null) {
            this.animFrame = new ByteQuad();
         }

         this.animFrame.copyFrom(frame);
         this.sortLimit = limit;
      }
   }

   /**
    * Same as copyModel but fills state.scratchModel and its tileBytes, so each SceneDefaults holds
    * its own copy.
    */
   public final Model copyWithState(SceneDefaults state, boolean shareAlpha) {
      if (!shareAlpha && state.tileBytes.length < this.faceCount) {
         state.tileBytes = new byte[this.faceCount + 100];
      }

      Model target = state.scratchModel;
      this.copyFields(shareAlpha, target, state.tileBytes);
      return target;
   }

   /**
    * Runs the root solver into the shared SceneDefaults and, when applyBones is set, skins the
    * vertices with the result. Alpha curves run unless skipAlpha is set. Bounds are left as they
    * were; applyAnimFrame is the variant that invalidates.
    */
   public final void animateFrame(SkeletonData skeleton, CurveFont curve, int frame, boolean[] mask, boolean skipAlpha, boolean applyBones) {
      // Without a root solver neither pose nor skinning runs, but alpha curves still may.
      RootSolver solver = skeleton.nodes;
      if (solver != null) {
         SceneDefaults state = SceneDefaults.DEFAULTS;
         solver.applyTransforms(state, curve, frame, mask, skipAlpha);
         if (applyBones) {
            this.applyAnimator(state, solver, curve.count);
         }
      }

      if (!skipAlpha && curve.dirty) {
         this.animateAlpha(curve, frame);
      }

   }

   /**
    * Copies positions into target's own arrays so target's vertices can be animated without moving
    * this model's. Face, texture and label arrays are shared, and alpha is shared or copied
    * depending on shareAlpha. target's cached bounds are dropped at the end.
    */
   public final void copyFields(boolean shareAlpha, Model target, byte[] alphaBuffer) {
      // getClass on a null target throws NullPointerException before any field is touched.
      target.getClass();
      target.vertexCount = this.vertexCount;
      target.faceCount = this.faceCount;
      target.extraInfo = this.extraInfo;
      // Arrays grow with 100 spare slots and are otherwise reused; entries past vertexCount keep
      // stale values that nothing reads.
      if (target.vertexX == null || target.vertexX.length < this.vertexCount) {
         target.vertexX = new float[this.vertexCount + 100];
         target.vertexY = new float[this.vertexCount + 100];
         target.vertexZ = new float[this.vertexCount + 100];
      }

      int i;
      for(i = 0; i < this.vertexCount; ++i) {
         target.vertexX[i] = this.vertexX[i];
         target.vertexY[i] = this.vertexY[i];
         target.vertexZ[i] = this.vertexZ[i];
      }

      if (shareAlpha) {
         target.vertexAlpha = this.vertexAlpha;
      } else {
         target.vertexAlpha = alphaBuffer;
         // Without source alpha every face gets 0, which places it in the opaque pass.
         if (this.vertexAlpha == null) {
            for(i = 0; i < this.faceCount; ++i) {
               target.vertexAlpha[i] = 0;
            }
         } else {
            for(i = 0; i < this.faceCount; ++i) {
               target.vertexAlpha[i] = this.vertexAlpha[i];
            }
         }
      }

      target.faceA = this.faceA;
      target.faceB = this.faceB;
      target.faceC = this.faceC;
      target.faceColorA = this.faceColorA;
      target.faceColorB = this.faceColorB;
      target.faceTexture = this.faceTexture;
      target.faceType = this.faceType;
      target.faceTextureAlpha = this.faceTextureAlpha;
      target.faceTextureIndex = this.faceTextureIndex;
      target.faceDepthOffset = this.faceDepthOffset;
      target.modelFlags = this.modelFlags;
      target.textureVertexA = this.textureVertexA;
      target.textureVertexB = this.textureVertexB;
      target.textureVertexC = this.textureVertexC;
      target.labelVertices = this.labelVertices;
      target.labelVerticesAlpha = this.labelVerticesAlpha;
      target.groupBones = this.groupBones;
      target.groupWeights = this.groupWeights;
      target.outline = this.outline;
      // animFrame is shared by reference here, whereas setAnimFrame copies.
      target.animFrame = this.animFrame;
      target.sortLimit = this.sortLimit;
      target.invalidate();
   }

   /**
    * Builds and caches the box of the model turned by orientation about y, when none is cached for
    * that orientation. Each min and max starts at 0, so the box always contains the origin.
    */
   public final void findBounds(int orientation) {
      if (this.findBoundsCached(orientation) == null) {
         int cos = cosTable[orientation];
         int sin = sinTable[orientation];
         int minX = 0;
         int maxX = 0;
         int minY = 0;
         int maxY = 0;
         int minZ = 0;
         int maxZ = 0;

         for(int i = 0; i < this.vertexCount; ++i) {
            int x = (int)this.vertexX[i];
            int z = (int)this.vertexZ[i];
            // Same 16.16 fixed-point rotation drawModelAt applies to the model's position.
            int rotatedX = z * sin + x * cos >> 16;
            int y = (int)this.vertexY[i];
            int rotatedZ = z * cos - x * sin >> 16;
            if (rotatedX < minX) {
               minX = rotatedX;
            }

            if (rotatedX > maxX) {
               maxX = rotatedX;
            }

            if (y < minY) {
               minY = y;
            }

            if (y > maxY) {
               maxY = y;
            }

            if (rotatedZ < minZ) {
               minZ = rotatedZ;
            }

            if (rotatedZ > maxZ) {
               maxZ = rotatedZ;
            }
         }

         // Half extents round up, e.g. minX -40 and maxX 60 give centre 10 and half-width 50.
         int halfX = (maxX - minX + 1) / 2;
         int halfZ = (maxZ - minZ + 1) / 2;
         Bounds bounds = new Bounds(orientation, (minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2, halfX, (maxY - minY + 1) / 2, halfZ);
         // Horizontal half-extents are at least 32 so thin models still have a pickable box.
         if (halfX < 32) {
            bounds.extentX = 32;
         }

         if (halfZ < 32) {
            bounds.extentZ = 32;
         }

         // Outlined models get 8 extra units on each horizontal side.
         if (this.outline) {
            bounds.extentX += 8;
            bounds.extentZ += 8;
         }

         // New boxes are added at the head of the cache list.
         bounds.next = this.boundsCache;
         this.boundsCache = bounds;
      }
   }

   /**
    * Like animateFrame with no mask, skinning and alpha always enabled; bounds are invalidated
    * afterwards.
    */
   public final void applyAnimFrame(CurveFont curve, int frame) {
      RootSolver solver = curve.data.nodes;
      if (solver != null) {
         SceneDefaults state = SceneDefaults.DEFAULTS;
         solver.applyTransforms(state, curve, frame, null, false);
         this.applyAnimator(state, solver, curve.count);
      }

      if (curve.dirty) {
         this.animateAlpha(curve, frame);
      }

      this.invalidate();
   }

   // Bends the model's vertices to follow the terrain heights under it.
   public final Model interpolateHeights(int[][] heights, int x, int baseHeight, int z, boolean copy, int fadeHeight) {
      // Radius and extentNeg must be current before the footprint and fade are worked out.
      this.computeBounds();
      int radius = this.radius;
      int minX = x - radius;
      int maxX = radius + x;
      int minZ = z - radius;
      int maxZ = radius + z;
      Model result;
      // Tiles are 128 units (>> 7); a footprint that reaches outside the height grid leaves the
      // model untouched.
      if (minX >= 0 && maxX + 128 >> 7 < heights.length && minZ >= 0) {
         int i = 0;
         if (maxZ + 128 >> 7 < heights[0].length) {
            maxX += 127;
            int tileMaxX = maxX >> 7;
            int tileMinZ = minZ >> 7;
            maxZ += 127;
            int tileMaxZ = maxZ >> 7;
            int[] minColumn = heights[minX >> 7];
            int[] maxColumn;
            // Only the four corner tiles are compared, so a raised tile inside a footprint with
            // level corners is ignored and the model is returned unchanged.
            if (minColumn[tileMinZ] != baseHeight || (maxColumn = heights[tileMaxX])[tileMinZ] != baseHeight || minColumn[tileMaxZ] != baseHeight || maxColumn[tileMaxZ] != baseHeight) {
               // The copy shares every array but vertexY, so only heights differ from this model.
               if (copy) {
                  result = new Model(this);
                  result.vertexY = new float[result.vertexCount];
               } else {
                  result = this;
               }

               if (fadeHeight == 0) {
                  // Bilinear height per vertex from its tile's four corners, e.g. corner heights 0
                  // and 128 along x at fractionX 32 and fractionZ 0 give 32.
                  for(; i < result.vertexCount; ++i) {
                     int worldX = (int)this.vertexX[i] + x;
                     int worldZ = (int)this.vertexZ[i] + z;
                     int fractionX = worldX & 127;
                     int fractionZ = worldZ & 127;
                     int tileX = worldX >> 7;
                     int tileZ = worldZ >> 7;
                     int inverseX = 128 - fractionX;
                     int[] column = heights[tileX];
                     int nearWeighted = column[tileZ] * inverseX;
                     int[] nextColumn = heights[tileX + 1];
                     int near = nextColumn[tileZ] * fractionX + nearWeighted >> 7;
                     int nextZ = tileZ + 1;
                     int farWeighted = inverseX * column[nextZ];
                     int height = fractionZ * (nextColumn[nextZ] * fractionX + farWeighted >> 7) + (128 - fractionZ) * near >> 7;
                     // Each vertex moves by the ground height under it minus baseHeight.
                     result.vertexY[i] = (int)this.vertexY[i] + height - baseHeight;
                  }
               } else {
                  for(; i < result.vertexCount; ++i) {
                     float y = this.vertexY[i];
                     // Height above the origin as a 16.16 fraction of extentNeg; e.g. extentNeg
                     // 200 and y -100 give 32768, and fadeHeight 65536 then applies half of the
                     // ground offset.
                     int depthRatio = (-(int)y << 16) / this.extentNeg;
                     if (depthRatio < fadeHeight) {
                        int worldX = (int)this.vertexX[i] + x;
                        int worldZ = (int)this.vertexZ[i] + z;
                        int fractionX = worldX & 127;
                        int fractionZ = worldZ & 127;
                        int tileX = worldX >> 7;
                        int tileZ = worldZ >> 7;
                        int inverseX = 128 - fractionX;
                        int[] column = heights[tileX];
                        int nearWeighted = column[tileZ] * inverseX;
                        int[] nextColumn = heights[tileX + 1];
                        int near = nextColumn[tileZ] * fractionX + nearWeighted >> 7;
                        int nextZ = tileZ + 1;
                        int farWeighted = inverseX * column[nextZ];
                        int height = fractionZ * (nextColumn[nextZ] * fractionX + farWeighted >> 7) + (128 - fractionZ) * near >> 7;
                        result.vertexY[i] = (height - baseHeight) * (fadeHeight - depthRatio) / fadeHeight + (int)y;
                     } else {
                        // Vertices at or above fadeHeight keep their height, so the top of the
                        // model stays put.
                        result.vertexY[i] = y;
                     }
                  }
               }

               result.invalidate();
               return result;
            }
         }
      }

      // Off-grid or flat ground returns this model, never a copy.
      result = this;
      return result;
   }

   public final void offsetY(int amount) {
      // A zero offset returns early so cached bounds stay valid.
      if (amount != 0) {
         for(int i = 0; i < this.vertexCount; ++i) {
            this.vertexY[i] += (float)amount;
         }

         this.invalidate();
      }

   }

   // Draws one face; faces crossing the near plane are clipped at depth 50 into a triangle or quad.
   public final void drawFace(int face) {
      byte[] alphas = this.vertexAlpha;
      // An alpha byte of -1 (255) is drawn as 253.
      if (alphas == null) {
         Rasterizer.viewport.faceAlpha = 0;
      } else {
         StreamState state = Rasterizer.viewport;
         int alpha = alphas[face];
         state.faceAlpha = (alpha == -1 ? 253 : alpha) & 255;
      }

      StreamState viewport = Rasterizer.viewport;
      int pass = viewport.minMatch;
      int count = 1;
      // Pass 1 draws only faces with alpha, pass 0 only faces without; other pass values draw
      // every face.
      if ((pass != 1 || viewport.faceAlpha != 0) && (pass != 0 || viewport.faceAlpha == 0)) {
         boolean nearClipped = faceClipped[face];
         float[] xs = screenX;
         float[] ys = screenY;
         float[] zs = screenDepthCache;
         // Faces whose corners all projected are drawn straight from the projected arrays.
         if (!nearClipped) {
            int a = this.faceA[face];
            int b = this.faceB[face];
            int c = this.faceC[face];
            viewport.clipEdges = faceVisible[face];
            byte[] offsets = this.faceDepthOffset;
            // The depth offset is doubled, e.g. 3 draws the face 6 units closer.
            int bias = offsets == null ? 0 : offsets[face] * 2;
            float depthA = zs[a];
            float depthBias = bias;
            float zA = Game.normalizeDepth(depthA - depthBias);
            float zB = Game.normalizeDepth(zs[b] - depthBias);
            float zC = Game.normalizeDepth(zs[c] - depthBias);
            this.drawTexturedFace(face, ys[a], ys[b], ys[c], xs[a], xs[b], xs[c], zA, zB, zC, this.faceColorA[face], this.faceColorB[face], this.faceTexture[face]);
            return;
         }

         int centerX = viewport.matchLength;
         int centerY = viewport.hashHead;
         int a = this.faceA[face];
         int b = this.faceB[face];
         int c = this.faceC[face];
         // Clipping works on the integer view-space data kept during projection.
         int[] depths = screenDepth;
         int depthA = depths[a];
         int depthB = depths[b];
         int depthC = depths[c];
         if (alphas == null) {
            viewport.faceAlpha = 0;
         } else {
            viewport.faceAlpha = alphas[face] & 255;
         }

         int[] vys = viewY;
         int[] vxs = viewX;
         int[] ratios = clipRatioTable;
         float[] outZ = clipDepth;
         int[] outY = clipY;
         int[] outX = clipX;
         int[] outColor = clipFlag;
         // Each corner in front of depth 50 is emitted as is; a corner behind emits where each of
         // its two edges crosses depth 50. The result is three points when two corners are behind
         // and four when one is.
         if (depthA >= 50) {
            outX[0] = (int)xs[a];
            outY[0] = (int)ys[a];
            outZ[0] = zs[a];
            outColor[0] = this.faceColorA[face];
         } else {
            int originX = vxs[a];
            int originY = vys[a];
            int originColor = this.faceColorA[face];
            if (depthC >= 50) {
               // The fraction of the edge from A to C where depth 50 is reached, e.g. depths 30
               // and 80 put it 20/50 of the way along.
               int ratio = (50 - depthA) * ratios[depthC - depthA];
               int clippedX = ((vxs[c] - originX) * ratio >> 16) + originX;
               int zoom = viewport.windowSize;
               // Crossing points lie at depth 50, so they are projected with 50 as the divisor.
               outX[0] = clippedX * zoom / 50 + centerX;
               outY[0] = (((vys[c] - originY) * ratio >> 16) + originY) * zoom / 50 + centerY;
               outZ[0] = 50.0F;
               // Colours are interpolated with the same fraction; faceTexture serves as corner C's
               // colour.
               outColor[0] = ((this.faceTexture[face] - originColor) * ratio >> 16) + originColor;
               count = 1;
            } else {
               // With C also behind, the crossing on edge A-B becomes the first point.
               count = 0;
            }

            if (depthB >= 50) {
               int ratio = (50 - depthA) * ratios[depthB - depthA];
               int clippedX = ((vxs[b] - originX) * ratio >> 16) + originX;
               int zoom = viewport.windowSize;
               outX[count] = clippedX * zoom / 50 + centerX;
               outY[count] = (((vys[b] - originY) * ratio >> 16) + originY) * zoom / 50 + centerY;
               outZ[count] = 50.0F;
               outColor[count] = ((this.faceColorB[face] - originColor) * ratio >> 16) + originColor;
               ++count;
            }
         }

         int afterB;
         if (depthB >= 50) {
            outX[count] = (int)xs[b];
            outY[count] = (int)ys[b];
            outZ[count] = zs[b];
            afterB = count + 1;
            outColor[count] = this.faceColorB[face];
         } else {
            int originX = vxs[b];
            int originY = vys[b];
            int originColor = this.faceColorB[face];
            if (depthA >= 50) {
               int ratio = (50 - depthB) * ratios[depthA - depthB];
               int clippedX = ((vxs[a] - originX) * ratio >> 16) + originX;
               int zoom = viewport.windowSize;
               outX[count] = clippedX * zoom / 50 + centerX;
               outY[count] = (((vys[a] - originY) * ratio >> 16) + originY) * zoom / 50 + centerY;
               outZ[count] = 50.0F;
               outColor[count] = ((this.faceColorA[face] - originColor) * ratio >> 16) + originColor;
               ++count;
            }

            if (depthC >= 50) {
               int ratio = (50 - depthB) * ratios[depthC - depthB];
               int clippedX = ((vxs[c] - originX) * ratio >> 16) + originX;
               int zoom = viewport.windowSize;
               outX[count] = clippedX * zoom / 50 + centerX;
               outY[count] = (((vys[c] - originY) * ratio >> 16) + originY) * zoom / 50 + centerY;
               outZ[count] = 50.0F;
               afterB = count + 1;
               outColor[count] = ((this.faceTexture[face] - originColor) * ratio >> 16) + originColor;
            } else {
               afterB = count;
            }
         }

         int total;
         if (depthC >= 50) {
            outX[afterB] = (int)xs[c];
            outY[afterB] = (int)ys[c];
            outZ[afterB] = zs[c];
            total = afterB + 1;
            outColor[afterB] = this.faceTexture[face];
         } else {
            int originX = vxs[c];
            int originY = vys[c];
            int originColor = this.faceTexture[face];
            if (depthB >= 50) {
               int ratio = (50 - depthC) * ratios[depthB - depthC];
               int clippedX = ((vxs[b] - originX) * ratio >> 16) + originX;
               int zoom = viewport.windowSize;
               outX[afterB] = clippedX * zoom / 50 + centerX;
               outY[afterB] = (((vys[b] - originY) * ratio >> 16) + originY) * zoom / 50 + centerY;
               outZ[afterB] = 50.0F;
               outColor[afterB] = ((this.faceColorB[face] - originColor) * ratio >> 16) + originColor;
               ++afterB;
            }

            if (depthA >= 50) {
               int ratio = (50 - depthC) * ratios[depthA - depthC];
               int clippedX = ((vxs[a] - originX) * ratio >> 16) + originX;
               int zoom = viewport.windowSize;
               outX[afterB] = clippedX * zoom / 50 + centerX;
               outY[afterB] = (((vys[a] - originY) * ratio >> 16) + originY) * zoom / 50 + centerY;
               outZ[afterB] = 50.0F;
               total = afterB + 1;
               outColor[afterB] = ((this.faceColorA[face] - originColor) * ratio >> 16) + originColor;
            } else {
               total = afterB;
            }
         }

         // Only the first three points are read here; the fourth is read only for quads.
         int x0 = outX[0];
         int x1 = outX[1];
         int x2 = outX[2];
         int y0 = outY[0];
         int y1 = outY[1];
         int y2 = outY[2];
         byte[] offsets = this.faceDepthOffset;
         int bias = offsets == null ? 0 : offsets[face] * 2;
         float firstDepth = outZ[0];
         float depthBias = bias;
         float z0 = Game.normalizeDepth(firstDepth - depthBias);
         float z1 = Game.normalizeDepth(outZ[1] - depthBias);
         float z2 = Game.normalizeDepth(outZ[2] - depthBias);
         // clipEdges is recomputed from the clipped points instead of taken from faceVisible.
         viewport.clipEdges = false;
         int width = viewport.maxLazy;
         // When all three corners are behind the plane total is 0, and neither branch draws.
         if (total == 3) {
            if (x0 < 0 || x1 < 0 || x2 < 0 || x0 > width || x1 > width || x2 > width) {
               viewport.clipEdges = true;
            }

            this.drawTexturedFace(face, y0, y1, y2, x0, x1, x2, z0, z1, z2, outColor[0], outColor[1], outColor[2]);
         }

         // A quad is drawn as the two triangles (0, 1, 2) and (0, 2, 3).
         if (total == 4) {
            if (x0 < 0 || x1 < 0 || x2 < 0 || x0 > width || x1 > width || x2 > width || outX[3] < 0 || outX[3] > width) {
               viewport.clipEdges = true;
            }

            // Both halves use the unclipped corners for texture mapping, so the texture stays
            // fixed to the face.
            short[] textures = this.faceTextureIndex;
            if (textures != null) {
               short texture = textures[face];
               if (texture != -1) {
                  byte[] coordinates = this.faceTextureAlpha;
                  if (coordinates != null) {
                     byte coordinate = coordinates[face];
                     if (coordinate != -1) {
                        int index = coordinate & 255;
                        a = this.textureVertexA[index];
                        b = this.textureVertexB[index];
                        c = this.textureVertexC[index];
                     }
                  }

                  // Colour mode -1 lights both halves with corner A's colour.
                  if (this.faceTexture[face] == -1) {
                     int color = this.faceColorA[face];
                     Rasterizer.drawTexturedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, color, color, color, vxs[a], vxs[b], vxs[c], vys[a], vys[b], vys[c], depths[a], depths[b], depths[c], texture);
                     int secondColor = this.faceColorA[face];
                     Rasterizer.drawTexturedTriangle(y0, y2, outY[3], x0, x2, outX[3], z0, z2, outZ[3], secondColor, secondColor, secondColor, vxs[a], vxs[b], vxs[c], vys[a], vys[b], vys[c], depths[a], depths[b], depths[c], texture);
                     return;
                  }

                  Rasterizer.drawTexturedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, outColor[0], outColor[1], outColor[2], vxs[a], vxs[b], vxs[c], vys[a], vys[b], vys[c], depths[a], depths[b], depths[c], texture);
                  Rasterizer.drawTexturedTriangle(y0, y2, outY[3], x0, x2, outX[3], z0, z2, outZ[3], outColor[0], outColor[2], outColor[3], vxs[a], vxs[b], vxs[c], vys[a], vys[b], vys[c], depths[a], depths[b], depths[c], texture);
                  return;
               }
            }

            // Same flat or shaded choice as drawTexturedFace, applied to each half of the quad.
            boolean sorted = face < this.sortLimit;
            int colorMode = this.faceTexture[face];
            int[] palette = faceScaleTable;
            if (colorMode == -1 && sorted) {
               int rgb = palette[this.faceColorA[face]];
               Rasterizer.drawFlatTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, rgb);
               Rasterizer.drawFlatTriangle(y0, y2, outY[3], x0, x2, outX[3], z0, z2, outZ[3], rgb);
               return;
            }

            if (colorMode == -1) {
               int rgb = palette[this.faceColorA[face]];
               TexturedSpanRenderer pipeline = Rasterizer.activePipeline;
               pipeline.drawTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, rgb);
               Rasterizer.activePipeline.drawTriangle(y0, y2, outY[3], x0, x2, outX[3], z0, z2, outZ[3], rgb);
               return;
            }

            if (sorted) {
               Rasterizer.drawShadedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, outColor[0], outColor[1], outColor[2]);
               Rasterizer.drawShadedTriangle(y0, y2, outY[3], x0, x2, outX[3], z0, z2, outZ[3], outColor[0], outColor[2], outColor[3]);
               return;
            }

            Rasterizer.drawShadedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, outColor[0], outColor[1], outColor[2]);
            Rasterizer.drawShadedTriangle(y0, y2, outY[3], x0, x2, outX[3], z0, z2, outZ[3], outColor[0], outColor[2], outColor[3]);
         }
      }
   }

   /**
    * Linear search of the cache by orientation; returns null when findBounds has not yet run for
    * it since the last invalidate.
    */
   public final Bounds findBoundsCached(int orientation) {
      for(Bounds bounds = this.boundsCache; bounds != null; bounds = bounds.next) {
         if (bounds.angle == orientation) {
            return bounds;
         }
      }

      return null;
   }

   /**
    * Applies one integer keyframe transform to the vertices under the given labels. Type 0 sets
    * state's origin to their centroid plus the offset, 1 translates, 2 rotates about the origin
    * and 3 scales about it, with 128 as unit scale. Type 5 adds dx × 8 to face alpha, clamped to
    * 0..255.
    */
   public final void applyTransform(SceneDefaults state, int type, int[] labels, int dx, int dy, int dz) {
      if (type == 0) {
         state.originX = 0;
         state.originY = 0;
         state.originZ = 0;
         int count = 0;

         for(int label : labels) {
            if (label < this.labelVertices.length) {
               for(int vertex : this.labelVertices[label]) {
                  // The running sums are truncated to int at each step.
                  state.originX = (int)((float)state.originX + this.vertexX[vertex]);
                  state.originY = (int)((float)state.originY + this.vertexY[vertex]);
                  state.originZ = (int)((float)state.originZ + this.vertexZ[vertex]);
                  ++count;
               }
            }
         }

         // With no matching vertices the origin is the offset alone.
         if (count > 0) {
            state.originX = state.originX / count + dx;
            state.originY = state.originY / count + dy;
            state.originZ = state.originZ / count + dz;
         } else {
            state.originX = dx;
            state.originY = dy;
            state.originZ = dz;
         }
      } else if (type == 1) {
         for(int label : labels) {
            if (label < this.labelVertices.length) {
               for(int vertex : this.labelVertices[label]) {
                  this.vertexX[vertex] += (float)dx;
                  this.vertexY[vertex] += (float)dy;
                  this.vertexZ[vertex] += (float)dz;
               }
            }
         }
      } else if (type == 2) {
         for(int label : labels) {
            if (label < this.labelVertices.length) {
               for(int vertex : this.labelVertices[label]) {
                  float[] xs = this.vertexX;
                  float originX = state.originX;
                  xs[vertex] = xs[vertex] - originX;
                  float[] ys = this.vertexY;
                  float originY = state.originY;
                  ys[vertex] = ys[vertex] - originY;
                  float[] zs = this.vertexZ;
                  float originZ = state.originZ;
                  zs[vertex] = zs[vertex] - originZ;
                  // Byte angles are multiplied by 8 to index the sin/cos tables; values are masked
                  // to 0..255 first.
                  int pitch = (dx & 255) * 8;
                  int yaw = (dy & 255) * 8;
                  int roll = (dz & 255) * 8;
                  // Rotations run in roll (x-y), pitch (y-z), yaw (x-z) order about the origin.
                  if (roll != 0) {
                     int sin = Rasterizer.sinTable[roll];
                     int cos = Rasterizer.cosTable[roll];
                     int y = (int)ys[vertex];
                     int x = (int)xs[vertex];
                     ys[vertex] = (float)(cos * y - sin * x >> 16);
                     xs[vertex] = (float)(x * cos + y * sin >> 16);
                  }

                  if (pitch != 0) {
                     int sin = Rasterizer.sinTable[pitch];
                     int cos = Rasterizer.cosTable[pitch];
                     int y = (int)ys[vertex];
                     int z = (int)zs[vertex];
                     zs[vertex] = (float)(cos * z + y * sin >> 16);
                     ys[vertex] = (float)(y * cos - z * sin >> 16);
                  }

                  if (yaw != 0) {
                     int sin = Rasterizer.sinTable[yaw];
                     int cos = Rasterizer.cosTable[yaw];
                     int z = (int)zs[vertex];
                     int x = (int)xs[vertex];
                     zs[vertex] = (float)(z * cos - x * sin >> 16);
                     xs[vertex] = (float)(x * cos + z * sin >> 16);
                  }

                  xs[vertex] += originX;
                  ys[vertex] += originY;
                  zs[vertex] += originZ;
               }
            }
         }
      } else if (type == 3) {
         for(int label : labels) {
            if (label < this.labelVertices.length) {
               for(int vertex : this.labelVertices[label]) {
                  float[] xs = this.vertexX;
                  float originX = state.originX;
                  xs[vertex] = xs[vertex] - originX;
                  float[] ys = this.vertexY;
                  float originY = state.originY;
                  ys[vertex] = ys[vertex] - originY;
                  float[] zs = this.vertexZ;
                  float originZ = state.originZ;
                  zs[vertex] = zs[vertex] - originZ;
                  // Integer division truncates, e.g. x 100 with dx 192 gives 150.
                  xs[vertex] = (float)((int)xs[vertex] * dx / 128);
                  ys[vertex] = (float)((int)ys[vertex] * dy / 128);
                  zs[vertex] = (float)((int)zs[vertex] * dz / 128);
                  xs[vertex] += originX;
                  ys[vertex] += originY;
                  zs[vertex] += originZ;
               }
            }
         }
      } else if (type == 5 && this.labelVerticesAlpha != null && this.vertexAlpha != null) {
         for(int label : labels) {
            if (label < this.labelVerticesAlpha.length) {
               for(int face : this.labelVerticesAlpha[label]) {
                  byte[] alphas = this.vertexAlpha;
                  // e.g. alpha 200 and dx 10 give 280, clamped to 255.
                  int alpha = (alphas[face] & 255) + dx * 8;
                  if (alpha < 0) {
                     alpha = 0;
                  } else if (alpha > 255) {
                     alpha = 255;
                  }

                  alphas[face] = (byte)alpha;
               }
            }
         }
      }

   }

   /**
    * Projects every vertex with integer perspective and no near-plane handling, then draws the
    * faces without picking or clipping. Sphere bounds are used since the model may be rotated
    * about any axis.
    */
   public final void drawPerspective(int yaw, int roll, int pitch, int x, int y, int z) {
      try {
         if (this.transformState != 2) {
            this.computeBoundsSphere();
         }

         StreamState viewport = Rasterizer.viewport;
         int centerX = viewport.matchLength;
         int centerY = viewport.hashHead;
         int[] sines = sinTable;
         int baseSin = sines[0];
         int[] cosines = cosTable;
         int baseCos = cosines[0];
         int yawSin = sines[yaw];
         int yawCos = cosines[yaw];
         int rollSin = sines[roll];
         int rollCos = cosines[roll];
         int pitchSin = sines[pitch];
         int pitchCos = cosines[pitch];
         // Depth of the model's origin; depthCenter is kept relative to it.
         int depthBase = y * pitchSin + z * pitchCos >> 16;

         for(int i = 0; i < this.vertexCount; ++i) {
            int vx = (int)this.vertexX[i];
            int vy = (int)this.vertexY[i];
            int vz = (int)this.vertexZ[i];
            if (roll != 0) {
               int rotated = rollCos * vx + rollSin * vy >> 16;
               vy = vy * rollCos - vx * rollSin >> 16;
               vx = rotated;
            }

            if (yaw != 0) {
               int rotated = yawCos * vx + yawSin * vz >> 16;
               vz = vz * yawCos - vx * yawSin >> 16;
               vx = rotated;
            }

            int worldX = x + vx;
            int worldY = y + vy;
            int worldZ = z + vz;
            int projectedY = pitchCos * worldY - pitchSin * worldZ >> 16;
            int projectedZ = worldZ * pitchCos + worldY * pitchSin >> 16;
            depthCenter[i] = projectedZ - depthBase;
            float[] xs = screenX;
            int zoom = Rasterizer.viewport.windowSize;
            // A vertex at depth 0 throws ArithmeticException here; the catch logs it and the model
            // is not drawn.
            xs[i] = (float)(centerX + worldX * zoom / projectedZ);
            screenY[i] = (float)(centerY + zoom * projectedY / projectedZ);
            screenDepthCache[i] = (float)projectedZ;
            // View-space data is only kept for textured models, which need it for texture mapping.
            if (this.faceTextureIndex != null) {
               viewX[i] = worldX;
               viewY[i] = projectedY;
               screenDepth[i] = projectedZ;
            }
         }
      } catch (Exception e) {
         // Faces are not drawn after a failed projection, as the arrays would be partly stale.
         Client.logger.error("failed drawing model", e);
         return;
      }

      try {
         this.drawFaces(false, false, false, 0L);
      } catch (Exception e) {
      }

   }

   /**
    * Same as drawPerspective but divides by the fixed distance instead of each vertex's depth.
    * This gives a parallel projection in which every vertex has screen depth distance.
    */
   public final void drawOrtho(int yaw, int roll, int pitch, int x, int y, int z, int distance) {
      if (this.transformState != 2) {
         this.computeBoundsSphere();
      }

      StreamState viewport = Rasterizer.viewport;
      int centerX = viewport.matchLength;
      int centerY = viewport.hashHead;
      int[] sines = sinTable;
      int baseSin = sines[0];
      int[] cosines = cosTable;
      int baseCos = cosines[0];
      int yawSin = sines[yaw];
      int yawCos = cosines[yaw];
      int rollSin = sines[roll];
      int rollCos = cosines[roll];
      int pitchSin = sines[pitch];
      int pitchCos = cosines[pitch];
      int depthBase = z * pitchCos + y * pitchSin >> 16;

      for(int i = 0; i < this.vertexCount; ++i) {
         int vx = (int)this.vertexX[i];
         int vy = (int)this.vertexY[i];
         int vz = (int)this.vertexZ[i];
         if (roll != 0) {
            int rotated = rollCos * vx + rollSin * vy >> 16;
            vy = vy * rollCos - vx * rollSin >> 16;
            vx = rotated;
         }

         if (yaw != 0) {
            int rotated = yawCos * vx + yawSin * vz >> 16;
            vz = vz * yawCos - vx * yawSin >> 16;
            vx = rotated;
         }

         int worldX = x + vx;
         int worldY = y + vy;
         int worldZ = z + vz;
         int projectedY = pitchCos * worldY - pitchSin * worldZ >> 16;
         int projectedZ = worldZ * pitchCos + worldY * pitchSin >> 16;
         depthCenter[i] = projectedZ - depthBase;
         int zoom = Rasterizer.viewport.windowSize;
         // distance must be non-zero, as the division would otherwise throw.
         int scaledX = worldX * zoom / distance;
         screenX[i] = (float)(scaledX + centerX);
         float scaledY = (float)(zoom * projectedY / distance + centerY);
         screenY[i] = scaledY;
         screenDepthCache[i] = (float)distance;
         if (this.faceTextureIndex != null) {
            viewX[i] = worldX;
            viewY[i] = projectedY;
            screenDepth[i] = projectedZ;
         }
      }

      try {
         this.drawFaces(false, false, false, 0L);
      } catch (Exception e) {
      }

   }

   @Override
   public final void drawAtPoint(int orientation, Matrix4 view, int x, int y, int z, long tag) {
      StreamState viewport = Rasterizer.viewport;
      if (viewport.minMatch != 1 || this.vertexAlpha != null) {
         if (this.transformState != 1) {
            this.computeBounds();
         }

         this.findBounds(orientation);
         PooledTransform transform = PooledTransform.acquire();
         transform.matrix.setYaw((float)orientation * 0.0030679614F);
         transform.scale.setValues(1.0F, 1.0F, 1.0F);
         transform.translation.setValues((float)x, (float)y, (float)z);
         Matrix4 matrix = Matrix4.acquire();
         matrix.setFromTransform(transform);
         matrix.multiply(view);
         // Depth of the model's origin under the combined matrix, used as the centre for
         // depthCenter.
         int depth = (int)matrix.transformZ(0.0F, 0.0F, 0.0F);
         // Depth data is kept when the nearest possible point reaches the near plane or the model
         // is textured.
         boolean computeDepth = depth - this.maxRadius <= 50 || this.faceTextureIndex != null;
         boolean picked;
         if (Game.isPickable(tag)) {
            boolean mouseInViewport = Game.mouseInViewport;
            if (mouseInViewport) {
               int centerX = viewport.matchLength;
               int centerY = viewport.hashHead;
               int zoom = viewport.windowSize;
               boolean hit;
               if (!mouseInViewport) {
                  hit = false;
               } else {
                  Game.setPickMatrix(view, centerX, centerY, zoom);
                  // Hit testing takes the position relative to the camera.
                  hit = Game.hitTestModel(this, orientation, x - Client.cameraX, y - Game.cameraY, z - Game.cameraZ);
               }

               if (hit) {
                  if (!this.outline) {
                     picked = true;
                  } else {
                     Game.setPickMatrix(view, viewport.matchLength, viewport.hashHead, viewport.windowSize);
                     Game.addPicked(Game.boundsDepth(x - Client.cameraX, y - Game.cameraY, z - Game.cameraZ, Game.cameraPitch, Game.cameraYaw, Game.cameraRoll, Game.cameraZoom, Game.viewportWidth, Game.viewportHeight, this.findBoundsCached(orientation)) + 32, tag);
                     picked = false;
                  }
               } else {
                  picked = false;
               }
            } else {
               picked = false;
            }
         } else {
            picked = false;
         }

         int centerX = viewport.matchLength;
         int centerY = viewport.hashHead;
         boolean clipped = false;

         for(int i = 0; i < this.vertexCount; ++i) {
            float vx = (float)((int)this.vertexX[i]);
            float vy = (float)((int)this.vertexY[i]);
            float vz = (float)((int)this.vertexZ[i]);
            float[] projected = tmpVec;
            matrix.transformInto(vx, vy, vz, projected);
            clipped |= projectVertex(i, projected[0], projected[1], projected[2], depth, centerX, centerY, computeDepth);
         }

         // Pooled objects go back after projection; drawFaces only reads the static arrays.
         transform.release();
         matrix.recycle();

         try {
            this.drawFaces(clipped, picked, this.outline, tag);
         } catch (Exception e) {
         }
      }

   }

   @Override
   public final void drawQuad(int orientation, int pitch, int yaw, int x, int y, int z, int cameraX, int cameraY, int cameraZ, long tag, int unusedA, int unusedB) {
      this.drawModelAt(orientation, pitch, yaw, x - cameraX, y - cameraY, z - cameraZ, tag);
   }

   /**
    * Measures the model as a cylinder about the y axis. radius is the widest x-z distance,
    * heightMax the lowest point, extentNeg the highest. maxRadius and bucketTotal follow from
    * these, e.g. radius 30, extentNeg 40, heightMax 0 give maxRadius 50 and bucketTotal 80.
    */
   public final void computeBounds() {
      // Already-current cylinder bounds are kept; invalidate or computeBoundsSphere reset the
      // state.
      if (this.transformState != 1) {
         this.transformState = 1;
         float maxY = 0.0F;
         float maxRadiusSquared = 0.0F;
         float maxNegY = 0.0F;

         for(int i = 0; i < this.vertexCount; ++i) {
            float x = this.vertexX[i];
            float y = this.vertexY[i];
            float z = this.vertexZ[i];
            float negY = -y;
            if (negY > maxNegY) {
               maxNegY = negY;
            }

            if (y > maxY) {
               maxY = y;
            }

            float radiusSquared = z * z + x * x;
            if (radiusSquared > maxRadiusSquared) {
               maxRadiusSquared = radiusSquared;
            }
         }

         this.heightMax = (int)Math.ceil((double)maxY);
         this.extentNeg = (int)Math.ceil((double)maxNegY);
         int radius = (int)Math.ceil(Math.sqrt((double)maxRadiusSquared));
         this.radius = radius;
         int extentNeg = this.extentNeg;
         int maxRadius = this.maxRadius = (int)Math.ceil(Math.sqrt((double)(radius * radius + extentNeg * extentNeg)));
         int heightMax = this.heightMax;
         int currentRadius = this.radius;
         this.bucketTotal = maxRadius + (int)Math.ceil(Math.sqrt((double)(currentRadius * currentRadius + heightMax * heightMax)));
      }

   }

   /**
    * Blends a keyframe toward the next one when both use the same skeleton. Each group's value is
    * from + (to − from) × progress / duration. A group present in only one frame uses 128 on the
    * other side for scale and 0 for other types.
    */
   public final void animateWith(SceneDefaults state, TileSetLoader current, int frame, TileSetLoader next, int nextFrame, int elapsed, int duration) {
      if (this.labelVertices != null && frame != -1) {
         CodecState layer = current.layers[frame];
         SkeletonData skeleton = layer.skeleton;
         int[][] labelGroups = skeleton.values;
         int[] types = skeleton.ids;
         int[] transformZ = layer.translateZ;
         int[] transformY = layer.translateY;
         int[] transformX = layer.translateX;
         int[] indices = layer.indices;
         int count = layer.count;
         CodecState nextLayer = null;
         if (next != null) {
            CodecState candidate = next.layers[nextFrame];
            // Frames built on another skeleton cannot be blended group by group, so only the
            // current frame is used.
            if (candidate.skeleton == skeleton) {
               nextLayer = candidate;
            }
         }

         state.pivotZ = 0.0F;
         state.pivotY = 0.0F;
         state.pivotX = 0.0F;
         // progress combines the fraction of the current cycle with the elapsed cycles.
         float progress = (float)Game.cycleFraction + elapsed;
         if (nextLayer != null && progress != 0.0F) {
            int currentIndex = 0;
            int nextIndex = 0;

            for(int group = 0; group < skeleton.count; ++group) {
               // Both index lists are ascending, so one walk over group ids merges them.
               boolean inCurrent = currentIndex < count && indices[currentIndex] == group;
               boolean inNext = nextIndex < nextLayer.count && nextLayer.indices[nextIndex] == group;
               if (inCurrent || inNext) {
                  int type = types[group];
                  int defaultValue = type == 3 ? 128 : 0;
                  int fromX;
                  int fromY;
                  int fromZ;
                  if (inCurrent) {
                     fromX = transformX[currentIndex];
                     fromY = transformY[currentIndex];
                     fromZ = transformZ[currentIndex];
                     ++currentIndex;
                  } else {
                     fromX = defaultValue;
                     fromY = defaultValue;
                     fromZ = defaultValue;
                  }

                  int toX;
                  int toY;
                  int toZ;
                  if (inNext) {
                     toX = nextLayer.translateX[nextIndex];
                     toY = nextLayer.translateY[nextIndex];
                     toZ = nextLayer.translateZ[nextIndex];
                     ++nextIndex;
                  } else {
                     toX = defaultValue;
                     toY = defaultValue;
                     toZ = defaultValue;
                  }

                  float valueZ;
                  float valueY;
                  float valueX;
                  if (type == 2) {
                     // rotations wrap around, so interpolate along the shorter direction
                     int deltaX = toX - fromX & 255;
                     int deltaY = toY - fromY & 255;
                     int deltaZ = toZ - fromZ & 255;
                     if (deltaX >= 128) {
                        deltaX -= 256;
                     }

                     if (deltaY >= 128) {
                        deltaY -= 256;
                     }

                     if (deltaZ >= 128) {
                        deltaZ -= 256;
                     }

                     float length = duration;
                     valueZ = deltaZ * progress / length + fromZ;
                     valueY = deltaY * progress / length + fromY;
                     valueX = deltaX * progress / length + fromX;
                  } else if (type == 5) {
                     valueX = fromX;
                     valueY = 0.0F;
                     valueZ = 0.0F;
                  } else {
                     float length = duration;
                     valueX = (toX - fromX) * progress / length + fromX;
                     valueZ = fromZ + (toZ - fromZ) * progress / length;
                     valueY = fromY + (toY - fromY) * progress / length;
                  }

                  this.applyTransformAt(state, type, labelGroups[group], valueX, valueY, valueZ);
               }
            }
         } else {
            // Without a blend each group's integer values pass straight through as floats.
            for(int i = 0; i < count; ++i) {
               int group = indices[i];
               this.applyTransformAt(state, types[group], labelGroups[group], transformX[i], transformY[i], transformZ[i]);
            }
         }

         this.invalidate();
      }
   }

   /**
    * Float form of applyTransform, using state's pivot fields and Math.sin/cos instead of tables
    * and truncation. Types 0, 1, 2, 3 and 5 behave as there.
    */
   public final void applyTransformAt(SceneDefaults state, int type, int[] labels, float dx, float dy, float dz) {
      float rollSin = 0.0F;
      if (type == 0) {
         state.pivotZ = 0.0F;
         state.pivotY = 0.0F;
         state.pivotX = 0.0F;
         int count = 0;

         for(int i = 0; i < labels.length; ++i) {
            int label = labels[i];
            int[][] groups = this.labelVertices;
            if (label < groups.length) {
               int[] vertices = groups[label];

               for(int j = 0; j < vertices.length; ++j) {
                  int vertex = vertices[j];
                  state.pivotX += this.vertexX[vertex];
                  state.pivotY += this.vertexY[vertex];
                  state.pivotZ += this.vertexZ[vertex];
                  ++count;
               }
            }
         }

         if (count > 0) {
            float sumX = state.pivotX;
            float total = count;
            state.pivotX = sumX / total + dx;
            state.pivotY = state.pivotY / total + dy;
            state.pivotZ = state.pivotZ / total + dz;
            return;
         }

         state.pivotX = dx;
         state.pivotY = dy;
         state.pivotZ = dz;
         return;
      }

      if (type == 1) {
         for(int i = 0; i < labels.length; ++i) {
            int label = labels[i];
            int[][] groups = this.labelVertices;
            if (label < groups.length) {
               int[] vertices = groups[label];

               for(int j = 0; j < vertices.length; ++j) {
                  int vertex = vertices[j];
                  this.vertexX[vertex] += dx;
                  this.vertexY[vertex] += dy;
                  this.vertexZ[vertex] += dz;
               }
            }
         }
      } else if (type == 2) {
         // Byte angle × 8 table units, converted to radians for Math.sin/cos.
         float pitch = dx * 8.0F * 0.0030679617F;
         float yaw = dy * 8.0F * 0.0030679617F;
         float roll = 8.0F * dz * 0.0030679617F;
         float pitchSin;
         float pitchCos;
         // A zero angle leaves sin/cos at 0, but the matching rotation step is skipped below.
         if (pitch != 0.0F) {
            double angle = pitch;
            pitchSin = (float)Math.sin(angle);
            pitchCos = (float)Math.cos(angle);
         } else {
            pitchSin = 0.0F;
            pitchCos = 0.0F;
         }

         float yawSin;
         float yawCos;
         if (yaw != 0.0F) {
            double angle = yaw;
            yawSin = (float)Math.sin(angle);
            yawCos = (float)Math.cos(angle);
         } else {
            yawSin = 0.0F;
            yawCos = 0.0F;
         }

         float rollCos;
         if (roll != 0.0F) {
            double angle = roll;
            rollSin = (float)Math.sin(angle);
            rollCos = (float)Math.cos(angle);
         } else {
            rollCos = 0.0F;
         }

         for(int i = 0; i < labels.length; ++i) {
            int label = labels[i];
            int[][] groups = this.labelVertices;
            if (label < groups.length) {
               int[] vertices = groups[label];

               for(int j = 0; j < vertices.length; ++j) {
                  int vertex = vertices[j];
                  float[] xs = this.vertexX;
                  float pivotX = state.pivotX;
                  xs[vertex] = xs[vertex] - pivotX;
                  float[] ys = this.vertexY;
                  float pivotY = state.pivotY;
                  ys[vertex] = ys[vertex] - pivotY;
                  float[] zs = this.vertexZ;
                  float pivotZ = state.pivotZ;
                  zs[vertex] = zs[vertex] - pivotZ;
                  if (roll != 0.0F) {
                     float y = ys[vertex];
                     float x = xs[vertex];
                     ys[vertex] = y * rollCos - x * rollSin;
                     xs[vertex] = x * rollCos + y * rollSin;
                  }

                  if (pitch != 0.0F) {
                     float y = ys[vertex];
                     float z = zs[vertex];
                     zs[vertex] = z * pitchCos + y * pitchSin;
                     ys[vertex] = y * pitchCos - z * pitchSin;
                  }

                  if (yaw != 0.0F) {
                     float z = zs[vertex];
                     float x = xs[vertex];
                     zs[vertex] = z * yawCos - x * yawSin;
                     xs[vertex] = x * yawCos + z * yawSin;
                  }

                  xs[vertex] += pivotX;
                  ys[vertex] += pivotY;
                  zs[vertex] += pivotZ;
               }
            }
         }
      } else if (type == 3) {
         for(int i = 0; i < labels.length; ++i) {
            int label = labels[i];
            int[][] groups = this.labelVertices;
            if (label < groups.length) {
               int[] vertices = groups[label];

               for(int j = 0; j < vertices.length; ++j) {
                  int vertex = vertices[j];
                  float[] xs = this.vertexX;
                  float pivotX = state.pivotX;
                  xs[vertex] = xs[vertex] - pivotX;
                  float[] ys = this.vertexY;
                  float pivotY = state.pivotY;
                  ys[vertex] = ys[vertex] - pivotY;
                  float[] zs = this.vertexZ;
                  float pivotZ = state.pivotZ;
                  zs[vertex] = zs[vertex] - pivotZ;
                  xs[vertex] = xs[vertex] * dx / 128.0F;
                  ys[vertex] = ys[vertex] * dy / 128.0F;
                  zs[vertex] = zs[vertex] * dz / 128.0F;
                  xs[vertex] += pivotX;
                  ys[vertex] += pivotY;
                  zs[vertex] += pivotZ;
               }
            }
         }
      } else if (type == 5 && this.labelVerticesAlpha != null && this.vertexAlpha != null) {
         for(int i = 0; i < labels.length; ++i) {
            int label = labels[i];
            int[][] groups = this.labelVerticesAlpha;
            if (label < groups.length) {
               int[] faces = groups[label];

               for(int j = 0; j < faces.length; ++j) {
                  int face = faces[j];
                  byte[] alphas = this.vertexAlpha;
                  byte previous = alphas[face];
                  int clamped = 255;
                  // dx is truncated before the alpha step, so blended fractions are lost.
                  int value = (int)dx * 8 + (previous & 255);
                  if (value < 0) {
                     clamped = 0;
                  } else if (value <= 255) {
                     clamped = value;
                  }

                  alphas[face] = (byte)clamped;
               }
            }
         }
      }

   }

   /**
    * Moves every vertex by the same offset; bounds are invalidated since heights and radius
    * change.
    */
   public final void translate(int dx, int dy, int dz) {
      for(int i = 0; i < this.vertexCount; ++i) {
         float[] coordinates = this.vertexX;
         coordinates[i] += (float)dx;
         coordinates = this.vertexY;
         coordinates[i] += (float)dy;
         coordinates = this.vertexZ;
         coordinates[i] += (float)dz;
      }

      this.invalidate();
   }

   /**
    * Same as copyModel but fills cachedModel and its own alpha buffer, so it does not overwrite
    * cachedModelAlt.
    */
   public final Model copyToSecond(boolean shareAlpha) {
      if (!shareAlpha && cachedLightBuf.length < this.faceCount) {
         cachedLightBuf = new byte[this.faceCount + 100];
      }

      byte[] buffer = cachedLightBuf;
      Model target = cachedModel;
      this.copyFields(shareAlpha, target, buffer);
      return target;
   }

   /**
    * Decides per face whether it is drawn, records per-face picks, then draws through drawSorted
    * or drawFace by pipeline and drawMode. The projected vertex arrays must be filled for this
    * model first.
    */
   public final void drawFaces(boolean clipNear, boolean pick, boolean outlined, long tag) {
      // Models spanning 6000 or more buckets are not drawn at all.
      if (this.bucketTotal < 6000) {
         for(int i = 0; i < this.bucketTotal; ++i) {
            bucketCounts[i] = 0;
         }

         int pickMargin;
         // The pick square around the mouse is 20 pixels for outlined models, 5 otherwise.
         if (outlined) {
            pickMargin = 20;
         } else {
            pickMargin = 5;
         }

         int width = Rasterizer.viewport.maxLazy;

         for(int face = 0; face < this.faceCount; ++face) {
            boolean flag = true;
            // Colour mode -2 hides the face.
            if (this.faceTexture[face] == -2) {
               faceCulled[face] = true;
               continue;
            }

            // TYPE_CROSS draws every face in every pass; other modes keep faces to the pass
            // matching their alpha.
            if (TransitionType.TYPE_CROSS != this.drawMode) {
               int pass = Rasterizer.viewport.minMatch;
               if (pass == 1) {
                  byte[] alphas = this.vertexAlpha;
                  if (alphas == null || alphas[face] == 0) {
                     faceCulled[face] = true;
                     continue;
                  }
               }

               if (pass == 0) {
                  byte[] alphas = this.vertexAlpha;
                  if (alphas != null && alphas[face] != 0) {
                     faceCulled[face] = true;
                     continue;
                  }
               }
            }

            int a = this.faceA[face];
            int b = this.faceB[face];
            int c = this.faceC[face];
            float[] xs = screenX;
            float xA = xs[a];
            float xB = xs[b];
            float xC = xs[c];
            // Faces can only be near-clipped when the caller saw a vertex fail projection.
            boolean nearClipped = clipNear && (xA == -5000.0F || xB == -5000.0F || xC == -5000.0F);
            faceClipped[face] = nearClipped;
            if (nearClipped) {
               // back-face test in view space for faces that could not be projected
               int[] vxs = viewX;
               int ax = vxs[a];
               int bx = vxs[b];
               int cx = vxs[c];
               int[] vys = viewY;
               int ay = vys[a];
               int by = vys[b];
               int cy = vys[c];
               int[] vzs = screenDepth;
               int az = vzs[a];
               int bz = vzs[b];
               int cz = vzs[c];
               int edgeAx = ax - bx;
               int edgeCx = cx - bx;
               int edgeAy = ay - by;
               int edgeCy = cy - by;
               int edgeAz = az - bz;
               int edgeCz = cz - bz;
               // Sign of B·(edgeA × edgeC) with the eye at the origin; zero or negative means the
               // face points away or is degenerate.
               faceCulled[face] = by * (edgeAz * edgeCx - edgeCz * edgeAx) + (bx * (edgeAy * edgeCz - edgeCy * edgeAz) + (edgeAx * edgeCy - edgeCx * edgeAy) * bz) <= 0.0F;
            } else {
               float[] ys = screenY;
               float yC = ys[c];
               float yB = ys[b];
               float yA = ys[a];
               // Screen-space cross product; zero or negative means back-facing or degenerate.
               faceCulled[face] = (xA - xB) * (yC - yB) - (xC - xB) * (yA - yB) <= 0.0F;
               // faceVisible stays true when any corner lies left of 0 or right of the viewport
               // width.
               if (!(xA < 0.0F) && !(xB < 0.0F) && !(xC < 0.0F)) {
                  float right = width;
                  if (!(xA > right) && !(xB > right) && !(xC > right)) {
                     flag = false;
                  }
               }

               faceVisible[face] = flag;
               if (pick) {
                  int screenYA = (int)yA;
                  int screenYB = (int)yB;
                  int screenYC = (int)yC;
                  int screenXA = (int)xA;
                  int screenXB = (int)xB;
                  int screenXC = (int)xC;
                  int mouseY = Game.mouseY;
                  int bottom = mouseY + pickMargin;
                  // These tests pass when the face's screen box overlaps the square around the
                  // mouse; the face is then picked at its mean depth.
                  if (bottom >= screenYA || bottom >= screenYB || bottom >= screenYC) {
                     int top = mouseY - pickMargin;
                     if (top <= screenYA || top <= screenYB || top <= screenYC) {
                        int mouseX = Game.mouseX;
                        int right = mouseX + pickMargin;
                        if (right >= screenXA || right >= screenXB || right >= screenXC) {
                           int left = mouseX - pickMargin;
                           if (left <= screenXA || left <= screenXB || left <= screenXC) {
                              float[] depths = screenDepthCache;
                              Game.addPicked((int)(depths[a] + depths[b] + depths[c]) / 3, tag);
                           }
                        }
                     }
                  }
               }
            }
         }

         short savedLimit = this.sortLimit;
         StreamState viewport = Rasterizer.viewport;
         ByteQuad output = viewport.output;
         boolean copied;
         // If the viewport output is in use, every face is treated as below sortLimit for this
         // draw; otherwise the model's animFrame fills the output until the draw ends.
         if (output.amount > 0) {
            this.sortLimit = (short)this.faceCount;
            copied = false;
         } else {
            ByteQuad frame = this.animFrame;
            if (frame != null && frame.amount > 0) {
               output.copyFrom(frame);
               copied = true;
            } else {
               copied = false;
            }
         }

         try {
            // Non-flat pipelines always use priority sorting.
            if (!Rasterizer.activePipeline.isFlat()) {
               this.drawSorted(true);
            } else {
               TransitionType mode = this.drawMode;
               // TYPE_FADE_IN resolves to TYPE_FADE_OUT for a translucent model outside pass 0,
               // otherwise to TYPE_SLIDE.
               if (TransitionType.TYPE_FADE_IN == mode) {
                  if (viewport.minMatch != 0 && this.vertexAlpha != null) {
                     mode = TransitionType.TYPE_FADE_OUT;
                  } else {
                     mode = TransitionType.TYPE_SLIDE;
                  }
               }

               int renderMode = mode.value;
               if (renderMode != 1) {
                  // Mode 2 draws the sorted faces twice with different depthWrite/position
                  // settings, then leaves both at 1.
                  if (renderMode == 2) {
                     viewport.depthWrite = 1;
                     viewport.position = 0;
                     this.drawSorted(true);
                     viewport.depthWrite = 0;
                     viewport.position = 1;
                     this.drawSorted(true);
                     viewport.depthWrite = 1;
                     viewport.position = 1;
                  } else if (renderMode == 3) {
                     viewport.depthWrite = 1;
                     viewport.position = 1;

                     for(int face = 0; face < this.faceCount; ++face) {
                        if (!faceCulled[face]) {
                           this.drawFace(face);
                        }
                     }
                  }
               } else {
                  // Mode 1 sorts by depth only, ignoring priorities.
                  viewport.depthWrite = 1;
                  viewport.position = 1;
                  this.drawSorted(false);
               }
            }
         } finally {
            // Restored in finally, so a failed draw cannot leave sortLimit or the output changed.
            this.sortLimit = savedLimit;
            if (copied) {
               ByteQuad restored = Rasterizer.viewport.output;
               restored.hue = -1;
               restored.saturation = -1;
               restored.lightness = -1;
               restored.amount = 0;
            }

         }
      }

   }

   /**
    * Measures a sphere about the origin for the rotating draws. Both radius and maxRadius become
    * its radius and bucketTotal twice it, e.g. 50 and 100.
    */
   public final void computeBoundsSphere() {
      if (this.transformState != 2) {
         this.transformState = 2;
         float maxSquared = 0.0F;

         for(int i = 0; i < this.vertexCount; ++i) {
            float x = this.vertexX[i];
            float y = this.vertexY[i];
            float z = this.vertexZ[i];
            float squared = z * z + (x * x + y * y);
            if (squared > maxSquared) {
               maxSquared = squared;
            }
         }

         int radius = (int)Math.ceil(Math.sqrt((double)maxSquared));
         this.radius = radius;
         this.maxRadius = radius;
         this.bucketTotal = radius + radius;
      }

   }

   /**
    * Must follow any direct edit of vertex positions, or draws keep stale radius, buckets and
    * picking boxes.
    */
   public final void invalidate() {
      this.transformState = 0;
      this.boundsCache = null;
   }

   /**
    * Shares every array with source, vertex positions included, so moving the vertices of either
    * model moves both. interpolateHeights gives its copy a new vertexY. drawMode is reset to
    * TYPE_FADE_IN, and bone data is not taken over.
    */
   public Model(Model source) {
      this.faceCount = 0;
      this.modelFlags = 0;
      this.outline = false;
      this.vertexCount = 0;
      this.extraInfo = 0;
      this.animFrame = null;
      this.drawMode = TransitionType.TYPE_FADE_IN;
      this.vertexCount = source.vertexCount;
      this.faceCount = source.faceCount;
      this.extraInfo = source.extraInfo;
      this.vertexX = source.vertexX;
      this.vertexY = source.vertexY;
      this.vertexZ = source.vertexZ;
      this.faceA = source.faceA;
      this.faceB = source.faceB;
      this.faceC = source.faceC;
      this.faceColorA = source.faceColorA;
      this.faceColorB = source.faceColorB;
      this.faceTexture = source.faceTexture;
      this.faceType = source.faceType;
      this.vertexAlpha = source.vertexAlpha;
      this.faceTextureAlpha = source.faceTextureAlpha;
      this.faceTextureIndex = source.faceTextureIndex;
      this.faceDepthOffset = source.faceDepthOffset;
      this.modelFlags = source.modelFlags;
      this.textureVertexA = source.textureVertexA;
      this.textureVertexB = source.textureVertexB;
      this.textureVertexC = source.textureVertexC;
      this.labelVertices = source.labelVertices;
      this.labelVerticesAlpha = source.labelVerticesAlpha;
      this.outline = source.outline;
   }

   /**
    * Leaves every field at its Java default, so drawMode stays null unlike the other constructors.
    */
   public Model(int unused) {
   }
}
