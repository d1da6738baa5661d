package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;

/** An npc's first definition is a spawn; a definition of another id is a change. */
@RunWith(RobolectricTestRunner.class)
public class NpcEventTest {

    static ObjectDefinition2 definition(int id) {
        ObjectDefinition2 definition = new ObjectDefinition2();
        definition.id = id;
        return definition;
    }

    @Test
    public void spawnThenChangeOnlyForANewId() {
        Client.spawnEvents.clear();
        Client.changeEvents.clear();
        Actor2 npc = new Actor2(3);
        npc.updateDefinition(definition(10));
        assertEquals(1, Client.spawnEvents.size());
        assertSame(npc, ((events.ActorSpawned) Client.spawnEvents.get(0)).actor);

        ObjectDefinition2 first = definition(10);
        npc.definition = first;
        npc.updateDefinition(definition(10));
        assertTrue(Client.changeEvents.isEmpty());
        npc.updateDefinition(definition(11));
        assertEquals(1, Client.changeEvents.size());
        assertSame(first, ((events.DefinitionChanged) Client.changeEvents.get(0)).previous);
        assertEquals(1, Client.spawnEvents.size());
    }
}
