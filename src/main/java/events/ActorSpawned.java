/*
 * Carries an npc that just entered the scene to the event listeners.
 */
package events;

import app.render.Actor2;

/**
 * An npc that got its first definition and so came into the scene.
 */
public final class ActorSpawned {
    public final Actor2 actor;

    public ActorSpawned(Actor2 actor) {
        this.actor = actor;
    }
}
