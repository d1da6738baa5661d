/*
 * Produces an animated location model that follows an Actor, starting at a given client cycle. The
 * constructor sets the animation from the location definition's animation id. findModel builds the
 * model for the current frame and fits it to the actor's animation, walk speed and height.
 * isEnabled and getOffset report visibility and height from the same state and actor.
 */
package app.render;

import osrs.Client;

public final class ModelEntity extends SceneNode {

   public final int archiveId;
   public final int yOffset;
   public final int startCycle;
   public final Actor source;
   public final AnimState state = new AnimState();

   public ModelEntity(int archiveId, int yOffset, int startCycle, Actor source) {
      this.archiveId = archiveId;
      this.yOffset = yOffset;
      this.startCycle = startCycle;
      this.source = source;
      // A negative archiveId leaves the animation state unset.
      if(archiveId >= 0) {
         this.state.setSequence(LocType.load(this.archiveId).animationId);
      }

   }

   /**
    * Restores the animation frame afterwards, even when loading or transforming throws, so reading
    * the model never moves playback. Returns null without a source actor, before startCycle, with
    * an empty animation, or when no model exists for the frame.
    */
   @Override
   public final Model findModel(int value) {
      AnimState animState = this.state;
      int savedFrame = this.state.frame;
      Model result = null;
      Actor actor = this.source;
      if(actor != null) {
         try {
            if(Client.cycle >= this.startCycle && !this.state.isEmpty()) {
               Model model = LocType.load(this.archiveId).getModelForFrame(animState.frame);
               if(model != null) {
                  model.offsetY(-this.yOffset);
                  if(actor.tileSize == 1) {
                     model.outline = true;
                  }

                  model.setAnimFrame(actor.getAnimationTracker(), ((short) model.faceCount));
                  float speed = actor.getWalkSpeed();
                  if(speed != 1.0F) {
                     for(int i = 0; i < model.vertexCount; ++i) {
                        // Vertex heights are scaled by the walk speed before the actor height
                        // offset is applied, so the offset itself is not scaled.
                        model.vertexY[i] *= speed;
                     }
                  }

                  model.offsetY(actor.getHeight());
                  result = model;
               }
            }
         } catch (Throwable e) {
            animState.frame = savedFrame;
            throw (e);
         }
      }

      animState.frame = savedFrame;
      return result;
   }

   @Override
   public final boolean isEnabled() {
      if(this.source == null) {
         return false;
      } else if(Client.cycle < this.startCycle) {
         return false;
      } else {
         AnimState state = this.state;
         // Visible when the active animation shows its current frame; otherwise visible only when
         // the base model has per-vertex alpha.
         if(state.isActive() && state.definition.isVisible(state.frame)) {
            return true;
         } else {
            Model model = LocType.load(this.archiveId).getModel();
            return model != null && model.vertexAlpha != null;
         }
      }
   }

   @Override
   public final int getOffset() {
      return this.source.getAnimationHeight();
   }

}
