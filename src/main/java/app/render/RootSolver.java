/*
 * Bundles unrelated tools around one untyped data field and a count, and each instance method
 * casts data to the type it expects, so an instance serves only one of these uses. The static
 * isolateRoots finds the roots of a polynomial on [0, 1] by recursing on its derivative and
 * refining each sign change with Brent's method, with evaluate doing the Horner sums. mergeOp,
 * addOp, cancelPairs and emit keep a reusable list of Bounds records as coded ops. Matching code 1
 * and code 2 ops fold into code 3 ops or are cancelled, and the remaining ops are then dispatched
 * as scripts. applyTransforms builds a rotate, scale and translate matrix per frame and stores it
 * in the scene's layer slots.
 */
package app.render;

import app.map.region.SceneDefaults;
import app.map.region.Slot;
import java.util.ArrayList;
import java.util.Arrays;

public final class RootSolver {
   /**
    * These constants use the String constructor, so data holds the name and count holds 0 to 3.
    */
   public static final RootSolver live = new RootSolver("LIVE", 0);
   public static final RootSolver rc = new RootSolver("RC", 1);
   public static final RootSolver wip = new RootSolver("WIP", 2);
   public static final RootSolver buildLive = new RootSolver("BUILDLIVE", 3);
   /**
    * Real type depends on use: int[] for append, ArrayList of Bounds for the op methods,
    * FrameSet[] for applyTransforms, float[] coefficients inside isolateRoots.
    */
   public Object data;
   /**
    * Number of used entries: next append slot, number of live ops in the list, or polynomial
    * degree inside isolateRoots.
    */
   public int count;

   /**
    * The buffer never grows, so at most capacity values can be appended.
    */
   public RootSolver(int capacity) {
      this.data = new int[capacity];
   }

   public RootSolver(String data, int count) {
      this.data = data;
      this.count = count;
   }

   /**
    * Leaves data null; it must be assigned before any instance method runs.
    */
   public RootSolver() {
   }

   // Finds the roots of the polynomial in [0, 1] and writes them to out; returns their count, or -1 if the polynomial is negligible.
   public static int isolateRoots(float[] coeffs, int degree, boolean clampLeft, boolean treatRightAsOne, float[] out) {
      // Sum of absolute coefficients; it serves both to detect a negligible polynomial and to
      // scale the coefficients so their magnitudes sum to 1.
      float maxAbs = 0.0F;

      for(int i = 0; i < degree + 1; ++i) {
         maxAbs += Math.abs(coeffs[i]);
      }

      // The interval [0, 1] has width 1, so eps is (degree + 1) times the float epsilon; for a
      // cubic it is 4 epsilon.
      float eps = (Math.abs(0.0F) + Math.abs(1.0F)) * (float)(degree + 1) * FloatConstants.epsilon;
      if(maxAbs <= eps) {
         return -1;
      }

      // Scaled copy, so the caller's coeffs array is left unchanged.
      float[] n = new float[degree + 1];
      float normalized = 1.0F / maxAbs;

      for(int i = 0; i < degree + 1; ++i) {
         n[i] = normalized * coeffs[i];
      }

      // Drop negligible leading coefficients.
      while(Math.abs(n[degree]) < eps) {
         --degree;
      }

      // A constant that is not negligible has no roots.
      if(degree == 0) {
         return 0;
      }

      if(degree == 1) {
         // Example: coeffs [-1, 3] scale to [-0.25, 0.75], giving root 1/3, which lies inside both
         // bounds, so 1 is returned.
         float root = -n[0] / n[1];
         out[0] = root;
         // With clampLeft, a root up to eps below 0 still counts and is snapped to 0 below;
         // without it, the root must exceed eps. The right end at 1 is handled the same way
         // through treatRightAsOne.
         boolean inLeft = clampLeft ? 0.0F < root + eps : 0.0F < root - eps;
         boolean inRight = treatRightAsOne ? 1.0F > root - eps : 1.0F > root + eps;
         int found = inLeft && inRight ? 1 : 0;
         if(found > 0) {
            if(clampLeft && root < 0.0F) {
               out[0] = 0.0F;
               return found;
            }

            if(treatRightAsOne && root > 1.0F) {
               out[0] = 1.0F;
            }
         }

         return found;
      }

      // Keeps the scaled polynomial and its trimmed degree for the refinement step below.
      RootSolver poly = new RootSolver();
      poly.data = n;
      poly.count = degree;
      float[] deriv = new float[degree + 1];

      // Coefficient i times i moves to index i - 1, so [a, b, c] gives the derivative [b, 2c].
      for(int i = 1; i <= degree; ++i) {
         deriv[i - 1] = n[i] * (float)i;
      }

      float[] derivRoots = new float[degree + 1];
      // Both flags are false, so derivative roots within eps of 0 or 1 are excluded. The recursion
      // ends at degree 1 or 0, and since each level walks its intervals from left to right, the
      // roots come back in ascending order.
      int derivCount = isolateRoots(deriv, degree - 1, false, false, derivRoots);
      if(derivCount == -1) {
         return 0;
      }

      // Between consecutive roots of the derivative the polynomial is monotonic, so each interval holds at most one root.
      float prevT = 0.0F;
      float prevValue = 0.0F;
      int derivIndex = 0;
      int rootCount = 0;
      // After a root is recorded at a sample point, skipNext skips every test at the next point,
      // including the sign test for the interval that starts at the recorded root, so one zero is
      // not counted twice.
      boolean skipNext = false;

      // Sample points are the derivative roots followed by 1. The rootCount bound keeps writes to
      // out within the degree + 1 slots a caller sizes for.
      while(derivIndex <= derivCount && rootCount <= degree) {
         if(derivIndex == 0) {
            prevValue = evaluate(n, degree, 0.0F);
            // A zero at 0 is reported only when clampLeft is set.
            if(Math.abs(prevValue) <= eps && clampLeft) {
               out[rootCount] = 0.0F;
               rootCount++;
            }

            prevT = 0.0F;
         }

         float t;
         // The final point is always tested, even right after a recorded root.
         if(derivCount == derivIndex) {
            skipNext = false;
            t = 1.0F;
         } else {
            t = derivRoots[derivIndex];
         }

         float value = evaluate(n, degree, t);
         if(skipNext) {
            skipNext = false;
         } else if(Math.abs(value) < eps) {
            // A zero at the right end 1 is counted only when treatRightAsOne is set.
            if(derivCount != derivIndex || treatRightAsOne) {
               out[rootCount] = t;
               skipNext = true;
               rootCount++;
            }
         } else if(prevValue < 0.0F && value > 0.0F || prevValue > 0.0F && value < 0.0F) {
            int newCount = rootCount + 1;
            float[] polyCoeffs = (float[])poly.data;
            int polyDegree = poly.count;
            float fPrev = evaluate(polyCoeffs, polyDegree, prevT);
            float epsilon = FloatConstants.epsilon;
            // These end checks use the plain float epsilon, not eps. If f(prevT) is already below
            // it, prevT itself is taken as the root, and if f(t) is, t is.
            if(!(Math.abs(fPrev) < epsilon)) {
               float fBest = evaluate(polyCoeffs, polyDegree, t);
               if(Math.abs(fBest) < epsilon) {
                  prevT = t;
               } else {
                  // Brent's method on the bracketing interval [prevT, t].
                  boolean resetContra = true;
                  // In Brent's method, best is the current estimate, contra is a point where f has
                  // the opposite sign, and prevT is reused as the previous estimate.
                  float best = t;
                  float fContra = 0.0F;
                  float contra = 0.0F;
                  float prevStep = 0.0F;
                  float step = 0.0F;
                  boolean again;

                  do {
                     if(resetContra) {
                        prevStep = best - prevT;
                        contra = prevT;
                        fContra = fPrev;
                        step = prevStep;
                        resetContra = false;
                     }

                     // Swaps so that best always has the smaller absolute value of f.
                     if(Math.abs(fContra) < Math.abs(fBest)) {
                        fPrev = fBest;
                        prevT = best;
                        fBest = fContra;
                        best = contra;
                        fContra = fPrev;
                        contra = prevT;
                     }

                     // The tolerance is relative only, so near best = 0 it shrinks toward 0.
                     float tolerance = Math.abs(best) * FloatConstants.doubleEpsilon + 0.0F;
                     // Half the bracket width, which is the bisection step.
                     float delta_m = (contra - best) * 0.5F;
                     if(Math.abs(delta_m) > tolerance && fBest != 0.0F) {
                        float delta;
                        // Interpolation is tried only when the step before was not tiny and the
                        // previous estimate had a larger absolute f than the current one.
                        if(!(Math.abs(prevStep) < tolerance) && !(Math.abs(fPrev) <= Math.abs(fBest))) {
                           float ratio = fBest / fPrev;
                           float p;
                           float q;
                           // With only two distinct points this is a secant step; otherwise it is
                           // inverse quadratic interpolation through three points.
                           if(prevT == contra) {
                              p = delta_m * 2.0F * ratio;
                              q = 1.0F - ratio;
                           } else {
                              float ratioPrev = fPrev / fContra;
                              float ratioBest = fBest / fContra;
                              float ratioBestMinusOne = ratioBest - 1.0F;
                              p = ((ratioPrev - ratioBest) * (delta_m * 2.0F * ratioPrev) - (best - prevT) * ratioBestMinusOne) * ratio;
                              q = (ratioPrev - 1.0F) * ratioBestMinusOne * (ratio - 1.0F);
                           }

                           // Makes p nonnegative and moves the sign into q, so p / q keeps the
                           // step's direction.
                           if(p > 0.0) {
                              q = -q;
                           } else {
                              p = -p;
                           }

                           // Accepts the interpolated step only if it stays well inside the
                           // bracket and is smaller than half the step before last; otherwise it
                           // bisects.
                           if(2.0F * p < 3.0F * delta_m * q - Math.abs(tolerance * q) && p < Math.abs(prevStep * 0.5F * q)) {
                              delta = p / q;
                           } else {
                              delta = delta_m;
                              step = delta;
                           }
                        } else {
                           delta = delta_m;
                           step = delta;
                        }

                        float next;
                        // Steps shorter than the tolerance are widened to it, toward contra, so
                        // the estimate always moves.
                        if(Math.abs(delta) > tolerance) {
                           next = best + delta;
                        } else if(delta_m > 0.0) {
                           next = best + tolerance;
                        } else {
                           next = best - tolerance;
                        }

                        float fNext = evaluate(polyCoeffs, polyDegree, next);
                        if(fContra / Math.abs(fContra) * fNext > 0.0) {
                           fPrev = fBest;
                           prevStep = step;
                           resetContra = true;
                        } else {
                           fPrev = fBest;
                           prevStep = step;
                        }

                        fBest = fNext;
                        step = delta;
                        prevT = best;
                        best = next;
                        again = true;
                     } else {
                        again = false;
                     }
                  } while(again);

                  // The converged estimate goes into prevT, which is the value written to out.
                  prevT = best;
               }
            }

            // This slot is always written, but it is kept only when no merge happens.
            out[rootCount] = prevT;
            if(newCount > 1) {
               int last = rootCount - 1;
               float previousRoot = out[last];
               // Merge with the previous root when they are closer than eps.
               if(previousRoot >= prevT - eps) {
                  // Example: if the previous root is 0.5 and the new one lies within eps above it,
                  // both are replaced by their midpoint and the count stays the same.
                  out[last] = (prevT + previousRoot) * 0.5F;
               } else {
                  rootCount = newCount;
               }
            } else {
               rootCount = newCount;
            }
         }

         derivIndex++;
         prevT = t;
         prevValue = value;
      }

      return rootCount;
   }

   /**
    * Horner's rule with coefficients lowest order first: [1, 2, 3] at x = 2 gives 3, then 8, then
    * 17, which equals 1 + 2*2 + 3*4.
    */
   public static float evaluate(float[] coeffs, int degree, float x) {
      float result = coeffs[degree];

      for(int i = degree - 1; i >= 0; --i) {
         result = result * x + coeffs[i];
      }

      return result;
   }

   /**
    * The write comes before the increment; running past the array length throws rather than
    * growing it.
    */
   public void append(int value) {
      ((int[])this.data)[this.count++] = value;
   }

   /**
    * Records the change from range A to range B at left as coded ops; a start of -1 marks an
    * absent range.
    */
   public void mergeOp(int left, int startA, int countA, int startB, int countB) {
      ArrayList dst = (ArrayList)this.data;
      // Same start but a different count gives a single code 5 op carrying the difference, so
      // startA = 4, countA = 2, countB = 5 gives op (5, left, 4, 3).
      if(startA == startB && startA != -1 && countA != countB) {
         this.addOp(5, left, startA, countB - countA);
         return;
      }

      int i = 0;
      // B appears while A is absent. An existing code 2 op with the same bottom and height is
      // turned into a code 3 op with right = left, and otherwise a code 1 op is added.
      if(startA == -1 && startB != -1 && countB > 0) {
         for(; i < this.count; ++i) {
            Bounds op = (Bounds)dst.get(i);
            if(2 == op.width && op.bottom == startB && op.height == countB) {
               op.width = 3;
               op.right = left;
               op.top = -1;
               op.height = -1;
               return;
            }
         }

         this.addOp(1, left, startB, countB);
         return;
      }

      // A disappears while B is absent. A matching code 1 op becomes a code 3 op, with its bottom
      // moved into top, and otherwise a code 2 op is added.
      if(startA != -1 && startB == -1 && countA > 0) {
         for(; i < this.count; ++i) {
            Bounds op = (Bounds)dst.get(i);
            if(1 == op.width) {
               int bottom = op.bottom;
               if(bottom == startA && op.height == countA) {
                  op.width = 3;
                  op.right = left;
                  op.top = bottom;
                  op.bottom = -1;
                  op.height = -1;
                  return;
               }
            }
         }

         this.addOp(2, left, startA, countA);
         return;
      }

      // Two present but different starts give a code 2 op followed by a code 1 op. Identical
      // ranges, or both absent, add nothing.
      if(startA != -1 && startB != -1 && startA != startB) {
         this.addOp(2, left, startA, countA);
         this.addOp(1, left, startB, countB);
      }
   }

   /**
    * The Bounds objects stay in the list, and addOp overwrites them on the next pass.
    */
   public void reset() {
      this.count = 0;
   }

   public void addOp(int width, int left, int bottom, int height) {
      Bounds next;
      // The list grows by one entry only when every existing entry is in use.
      if(this.count >= ((ArrayList)this.data).size()) {
         next = new Bounds();
         ((ArrayList)this.data).add(next);
      }

      next = (Bounds)((ArrayList)this.data).get(this.count);
      next.width = width;
      next.left = left;
      // All six fields are reset, so values from an earlier pass never leak into a reused op.
      next.right = -1;
      next.bottom = bottom;
      next.top = -1;
      next.height = height;
      this.count++;
   }

   /**
    * Example: ops [2 at L bottom 7, 1 at L bottom 9, …, 2 at L bottom 9, 1 at L bottom 7]. The
    * first pair is blanked, the last 1 is blanked, and the last 2 becomes code 3 with right L and
    * top 7. Each rewrite removes code 1 and code 2 ops, so the restarts end.
    */
   public void cancelPairs() {
      ArrayList ops = (ArrayList)this.data;

      restart:
      while(true) {
         int pairLeft = -1;
         int insertedBottom = -1;
         int removedBottom = -1;
         int pairIndex = -1;

         for(int in = 1; in < this.count; ++in) {
            Bounds current = (Bounds)ops.get(in);
            Bounds previous = (Bounds)ops.get(in - 1);
            int currentLeft;
            // Only the first adjacent code 2 then code 1 pair sharing a left is remembered.
            if(pairLeft == -1 && 2 == previous.width && 1 == current.width && (currentLeft = current.left) == previous.left) {
               removedBottom = previous.bottom;
               insertedBottom = current.bottom;
               pairIndex = in;
               pairLeft = currentLeft;
            } else if(pairLeft != -1 && 2 == previous.width && 1 == current.width && current.left == previous.left
                  && previous.bottom == insertedBottom && current.bottom == removedBottom) {
               // A later pair reverses the earlier one: drop both and keep a single combined op.
               Bounds pairSecond = (Bounds)ops.get(pairIndex);
               pairIndex--;
               Bounds pairFirst = (Bounds)ops.get(pairIndex);
               pairFirst.width = 0;
               pairSecond.width = 0;
               current.width = 0;
               previous.width = 3;
               previous.right = pairFirst.left;
               previous.top = pairFirst.bottom;
               previous.height = -1;
               continue restart;
            }
         }

         return;
      }
   }

   /**
    * Ops with width 0, blanked by cancelPairs, are skipped. Each remaining op is dispatched in
    * list order with the id followed by its six fields.
    */
   public void emit(int id) {
      for(int i = 0; i < this.count; ++i) {
         Bounds op = (Bounds)((ArrayList)this.data).get(i);
         if(op.width != 0) {
            Object[] args = {id, op.width, op.left, op.right, op.bottom, op.top, op.height};
            ScriptBuilder builder = ParsedScript.builderWithSlot(18);
            builder.args = args;
            Dispatcher.dispatch(new ParsedScript(builder), 500000, 475000);
         }
      }

   }

   /**
    * Each frame at index idx is written to defaults.layers[idx].
    */
   public void applyTransforms(SceneDefaults defaults, CurveFont curve, int timeOffset, boolean[] mask, boolean maskValue) {
      FrameSet[] frames = (FrameSet[])this.data;
      int idx = 0;

      for(int count = frames.length; idx < count; ++idx) {
         // A null mask processes every frame; otherwise only frames whose mask entry equals
         // maskValue are processed.
         if(mask == null || mask[idx] == maskValue) {
            FrameSet frame = frames[idx];
            float time = (float)Clock.time + (float)timeOffset;
            Matrix4 transform = Matrix4.obtain();
            float[] angles = frame.angles[curve.count];
            float angleX = angles[0];
            float angleY = angles[1];
            float angleZ = angles[2];
            int[] indices = curve.prevIndex;
            // curve.prevIndex has nine entries per frame: 0 to 2 for rotation, 3 to 5 for offset
            // and 6 to 8 for scale.
            int base = idx * 9;
            int aIdx = indices[base];
            int bIdx = indices[base + 1];
            int cIdx = indices[base + 2];
            // Index 0 means the channel is not animated and keeps the frame's stored value.
            if(aIdx != 0) {
               angleX = curve.evaluatePrev(aIdx, time);
            }

            if(bIdx != 0) {
               angleY = curve.evaluatePrev(bIdx, time);
            }

            if(cIdx != 0) {
               angleZ = curve.evaluatePrev(cIdx, time);
            }

            // The rotation is multiplied by the Z, then X, then Y axis rotations, and quatA is
            // reused for each of them.
            Quaternion rotation = Quaternion.obtain();
            Quaternion quatA = Quaternion.obtain();
            quatA.setAxisAngle(0.0F, 0.0F, 1.0F, angleZ);
            rotation.multiply(quatA);
            quatA.setAxisAngle(1.0F, 0.0F, 0.0F, angleX);
            rotation.multiply(quatA);
            quatA.setAxisAngle(0.0F, 1.0F, 0.0F, angleY);
            rotation.multiply(quatA);
            Matrix4 matrix = Matrix4.obtain();
            float w = rotation.w;
            float x = rotation.x;
            float y = rotation.y;
            float z = rotation.z;
            // Converts the quaternion into the nine rotation entries from its pairwise products;
            // only these entries are assigned.
            float ww = w * w;
            float wx = w * x;
            float wy = w * y;
            float wz = w * z;
            float xx = x * x;
            float xy = y * x;
            float xz = x * z;
            float yy = y * y;
            float yz = y * z;
            float zz = z * z;
            matrix.m0 = ww + xx - zz - yy;
            matrix.m1 = wz + xy + xy + wz;
            matrix.m2 = xz - wy - wy + xz;
            matrix.m4 = xy - wz - wz + xy;
            matrix.m5 = ww + yy - xx - zz;
            matrix.m6 = wx + yz + yz + wx;
            matrix.m8 = wy + xz + xz + wy;
            matrix.m9 = yz - wx - wx + yz;
            matrix.m10 = ww + zz - yy - xx;
            transform.multiply(matrix);
            matrix.recycle();
            rotation.recycle();
            quatA.recycle();
            float[] scales = frame.scales[curve.count];
            float scaleX = scales[0];
            float scaleY = scales[1];
            float scaleZ = scales[2];
            indices = curve.prevIndex;
            aIdx = indices[base + 6];
            bIdx = indices[base + 7];
            cIdx = indices[base + 8];
            if(aIdx != 0) {
               scaleX = curve.evaluatePrev(aIdx, time);
            }

            if(bIdx != 0) {
               scaleY = curve.evaluatePrev(bIdx, time);
            }

            if(cIdx != 0) {
               scaleZ = curve.evaluatePrev(cIdx, time);
            }

            // The scale matrix is reset first, so only its diagonal differs from what reset sets.
            matrix = Matrix4.obtain();
            matrix.reset();
            matrix.m0 = scaleX;
            matrix.m5 = scaleY;
            matrix.m10 = scaleZ;
            transform.multiply(matrix);
            matrix.recycle();
            float[] offsets = frame.offsets[curve.count];
            float offsetX = offsets[0];
            float offsetY = offsets[1];
            float offsetZ = offsets[2];
            indices = curve.prevIndex;
            aIdx = indices[base + 3];
            bIdx = indices[base + 4];
            cIdx = indices[base + 5];
            if(aIdx != 0) {
               offsetX = curve.evaluatePrev(aIdx, time);
            }

            if(bIdx != 0) {
               offsetY = curve.evaluatePrev(bIdx, time);
            }

            if(cIdx != 0) {
               offsetZ = curve.evaluatePrev(cIdx, time);
            }

            // The offset is written into m12 to m14 rather than multiplied in, so it replaces
            // those entries and is not rotated or scaled.
            transform.m12 = offsetX;
            transform.m13 = offsetY;
            transform.m14 = offsetZ;
            Slot[] layers = defaults.layers;
            // A layers array that is too short is extended to idx + 1; the new entries start null.
            if(idx >= layers.length) {
               defaults.layers = Arrays.copyOf(layers, idx + 1);
            }

            layers = defaults.layers;
            Slot slot = layers[idx];
            if(slot == null) {
               slot = new Slot();
               slot.head = new Matrix4();
               slot.tail = new Matrix4();
               slot.spare = new Matrix4();
               layers[idx] = slot;
            }

            // The result is copied into the slot before transform goes back to the pool, and both
            // flags are raised.
            slot.spare.set(transform);
            slot.tailFlag = true;
            slot.headFlag = true;
            transform.recycle();
         }
      }

   }
}
