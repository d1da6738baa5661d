/*
 * Checks that SceneEntity.loadModel turns a one-file effect from Game's sound archive into a voice
 * whose stream joins the shared mixer. It also checks that releasing the entity holding that voice
 * through the pool clears its model and removes the silent stream at once, leaving nothing in the
 * pool's releasing list. The archive, client settings and emptied mixer are static and must be set
 * before loadModel.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.map.region.BoxLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import osrs.Client;
import sound.Voice;

@RunWith(RobolectricTestRunner.class)
public class SceneEntityTest {

    @Test
    public void oneFileEffectPlaysThroughTheMixerUntilItsEntityIsReleased() {
        Archive sounds = new Archive(false, true);
        // Eight groups so that group 7 exists; only group 7 holds a file.
        sounds.files = new Object[8][];
        // An effect with none of its ten instruments: ten zero flags and two zero loop shorts.
        sounds.files[7] = new Object[] {new byte[14]};
        Game.soundArchive = sounds;
        Client.clientSettings = new ClientSettings();
        // The mixer is static, so it is emptied first to keep other tests' streams out of the
        // checks.
        Game.mixer.streams.clear();

        // With the mixer emptied, the new stream is the only entry after the sentinel.
        Voice voice = SceneEntity.loadModel(7, 0, 0);
        assertSame(voice.stream, Game.mixer.streams.sentinel.next);

        BoxLayout entity = new BoxLayout(0, 0, 1, 0, 1, new LocType2());
        entity.primaryModel = voice;
        // The voice is already silent, so releasing drops it from the mixer at once.
        SceneEntity.pool.release(entity);
        assertNull(entity.primaryModel);
        assertSame(Game.mixer.streams.sentinel, Game.mixer.streams.sentinel.next);
        assertEquals(0, count(SceneEntity.pool.releasing));
    }

    /**
     * Walks the circular list from the sentinel's next node back to the sentinel; an empty list
     * gives 0.
     */
    private static int count(IntrusiveList list) {
        int n = 0;
        for (LinkNode node = list.sentinel.next; node != list.sentinel; node = node.next) {
            n++;
        }
        return n;
    }
}
