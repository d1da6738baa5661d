/*
 * Keeps released scene entities in an intrusive list and drops each one once its tryRelease
 * returns true. The whole list is checked on every update and before each new release.
 */
package app.render;

/**
 * Holds sound entities taken off a map until their voices have faded out: release starts the
 * fade, and an entity leaves the pool once SceneEntity.tryRelease reports both voices gone.
 */
public final class EntityPool {
    public final IntrusiveList releasing = new IntrusiveList();

    /**
     * Starts the fade of the entity's voices and keeps it while any still plays. Entities
     * released earlier are checked again first.
     */
    public final void release(SceneEntity entity) {
        this.update();
        if (!entity.tryRelease()) {
            this.releasing.addLast(entity);
        }
    }

    /**
     * Drops every held entity whose voices are gone.
     */
    public final void update() {
        LinkNode sentinel = this.releasing.sentinel;
        LinkNode node = sentinel.next;
        while (node != sentinel) {
            // next is read before unlink, because after unlinking the node no longer leads to the
            // rest of the list.
            LinkNode next = node.next;
            if (((SceneEntity) node).tryRelease()) {
                node.unlink();
            }
            node = next;
        }
    }
}
