/*
 * Tracks one sequence's playback. setSequence loads the definition through
 * ObjectDefinition4.getDefinition and rewinds frame and frameCycle to 0. isActive and isEmpty both
 * test only whether definition is set.
 */
package app.render;

/**
 * Playback position in one sequence: its id and definition, the current frame and the cycles
 * already spent on that frame. With no sequence, definition is null and id is -1.
 */
public final class AnimState {
   public int id = -1;
   public ObjectDefinition4 definition;
   public int frame;
   public int frameCycle;
   /**
    * Actor this state animates, where one is attached.
    */
   public Actor owner;

   /**
    * Starts sequence id from its first frame; -1 clears the sequence.
    */
   public final void setSequence(int id) {
      this.id = id;
      // Leaving definition null for -1 is what makes isActive false and isEmpty true afterwards.
      this.definition = id == -1 ? null : ObjectDefinition4.getDefinition(id);
      this.frame = 0;
      this.frameCycle = 0;
   }

   public final boolean isActive() {
      return this.definition != null;
   }

   public final boolean isEmpty() {
      return this.definition == null;
   }

   /**
    * Takes over the sequence and position of other; owner stays as it is.
    */
   public final void copyFrom(AnimState other) {
      // The definition reference is shared with other, not loaded again.
      this.id = other.id;
      this.definition = other.definition;
      this.frame = other.frame;
      this.frameCycle = other.frameCycle;
   }
}
