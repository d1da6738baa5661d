/*
 * Checks that readEntries rejects, with IllegalStateException, a removal entry whose name is only
 * spaces and underscores.
 */
package app.render;

import org.junit.Test;

/** The name list update that the server sends. */
public class ResourceCacheTest {

    @Test(expected = IllegalStateException.class)
    public void removalOfANameWithNoLettersFails() {
        // Flag 4 removes one name; spaces and underscores alone name no one.
        PacketBuffer packet = new PacketBuffer(new byte[] {4, ' ', '_', ' ', 0});
        // 5 is the packet's length: the flag byte, three characters and the ending 0.
        new ResourceCache(TransitionType.TYPE_SOLID).readEntries(5, packet);
    }
}
