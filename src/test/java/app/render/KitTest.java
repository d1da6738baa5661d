/*
 * Fills an in-memory Archive's group 3 with four kit records. Checks that PlayerLook.findSlot
 * writes the first offered kit for a body part and gender into that part's slot as kit id plus
 * 256; a part with no match leaves the slot untouched.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A look's default body parts come from the kits of config group 3. */
public class KitTest {

    /** An archive holding the given files in group 3, kept after reading. */
    static Archive kits(byte[]... files) {
        Archive archive = new Archive(false, true);
        archive.files = new Object[4][];
        archive.groups = new Object[4];
        archive.files[3] = files.clone();
        return archive;
    }

    @Test
    public void findSlotTakesTheFirstOfferedKitOfThePartAndGender() {
        // The cache is static, so it is cleared to stop kits from earlier tests answering here.
        ModelDefinition2.cache.clear();
        ModelDefinition2.setLoaders(kits(
            new byte[] {1, 0, 3, 0},          // kit 0: part 0, not offered
            new byte[] {1, 0, 2, 1, 0, 9, 0}, // kit 1: part 0, one model (9)
            new byte[] {1, 8, 0},             // kit 2: part 1 of gender 1
            new byte[] {1, 0, 0}), new Archive());
        int[] slots = new int[12];
        PlayerLook.findSlot(0, 0, slots);
        // Kit 0 matches part 0 but is not offered, so kit 1 wins: 1 + 256 = 257.
        assertEquals(1 + 256, slots[Game.slotForBodyPart(0)]);
        PlayerLook.findSlot(1, 1, slots);
        assertEquals(2 + 256, slots[Game.slotForBodyPart(1)]);
        // No kit of part 2 for gender 0: the slot keeps its value.
        slots[Game.slotForBodyPart(2)] = 77;
        PlayerLook.findSlot(0, 2, slots);
        assertEquals(77, slots[Game.slotForBodyPart(2)]);
        assertEquals(9, ModelDefinition2.load(1).modelIds[0]);
    }
}
