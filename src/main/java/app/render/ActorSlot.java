/*
 * AbstractNode holding a transform queue and an animation list, both initially null.
 */
package app.render;

public final class ActorSlot extends AbstractNode {
   public SyncedQueue transform;
   public IntrusiveList animation;

   public ActorSlot() {
      this.transform = null;
      this.animation = null;
   }
}
