/*
 * Checks the npc spawn and change events that Client collects in its static lists, first through
 * Actor2.updateDefinition and then through Client.readNpcUpdate on bit-packed updates built with
 * PlayerSyncTest.Bits. The second test adds, moves and removes one npc in a fresh MapView.
 * Afterwards it clears Game.map and the definition cache because both are static and shared with
 * other tests.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        // Setting the field directly skips the event path, so the next calls compare against this
        // id-10 object.
        npc.definition = first;
        npc.updateDefinition(definition(10));
        assertTrue(Client.changeEvents.isEmpty());
        // Id 11 differs from 10, so one change event records the old definition, and no second
        // spawn is raised.
        npc.updateDefinition(definition(11));
        assertEquals(1, Client.changeEvents.size());
        assertSame(first, ((events.DefinitionChanged) Client.changeEvents.get(0)).previous);
        assertEquals(1, Client.spawnEvents.size());
    }

    @Test
    public void npcUpdateAddsAnNpcThenRunsItAndTakesItAway() {
        Client.spawnEvents.clear();
        ObjectDefinition2 sheep = definition(7);
        sheep.sizeScale = 1;
        ObjectDefinition2.definitionCache.put(sheep, 7L);
        Game.map = new MapView(0, 104, 104, 0, null);
        try {
            // Index 5 joins on tile (20, 24) as NPC 7, standing as sequence 0 and walking as none.
            PlayerSyncTest.Bits bits = new PlayerSyncTest.Bits().put(1, 1).put(5, 15).put(20, 7).put(24, 7)
                .put(7, 16).put(0, 16).put(65535, 16).put(0, 1);
            Client.readNpcUpdate(bits.align().size(), bits.buffer());
            Actor2 npc = (Actor2) Game.map.shapeCache.get(5L);
            assertSame(sheep, npc.definition);
            assertSame(npc, ((events.ActorSpawned) Client.spawnEvents.get(0)).actor);
            assertEquals(1, Game.map.cornerPool.count);
            // An npc stands at the tile's centre, tile × 128 + 64, so tile 20 gives 2624.
            assertEquals(20 * 128 + 64, npc.sceneX);
            assertEquals(24 * 128 + 64, npc.sceneY);
            assertEquals(0, npc.standAnimation);
            assertEquals(-1, npc.walkAnimation);

            // It runs east (code 4) then north (code 1): two steps queued, the newest first.
            bits = new PlayerSyncTest.Bits().put(2, 2).put(4, 3).put(1, 3).put(0, 1);
            Client.readNpcUpdate(bits.align().size(), bits.buffer());
            assertEquals(2, npc.pathLength);
            // The newest step, north from (21, 24), sits at index 0 as (21, 25).
            assertEquals(21, npc.pathXs[0]);
            assertEquals(25, npc.pathYs[0]);
            assertSame(OverlayKind.RUN, npc.pathSteps[0]);

            // Code 3 in two bits removes the npc, emptying the pool and the shape-cache entry for
            // index 5.
            bits = new PlayerSyncTest.Bits().put(3, 2).put(0, 1);
            Client.readNpcUpdate(bits.align().size(), bits.buffer());
            assertEquals(0, Game.map.cornerPool.count);
            assertNull(Game.map.shapeCache.get(5L));
        } finally {
            Game.map = null;
            ObjectDefinition2.definitionCache.clear();
        }
    }
}
