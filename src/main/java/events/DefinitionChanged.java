/*
 * Carries an npc together with the definition it had before its definition was replaced, so
 * listeners can compare the old with the new.
 */
package events;

import app.render.Actor2;
import app.render.ObjectDefinition2;

/**
 * An npc whose definition is replaced by one of another id; previous is the one it had.
 */
public final class DefinitionChanged {
    public final Actor2 actor;
    public final ObjectDefinition2 previous;

    public DefinitionChanged(Actor2 actor, ObjectDefinition2 previous) {
        this.actor = actor;
        this.previous = previous;
    }
}
