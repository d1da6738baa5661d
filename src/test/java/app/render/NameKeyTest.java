/*
 * Checks that NameKey's equality, hash and ordering ignore case, underscores and surrounding
 * spaces while toString keeps the raw text. Also checks that names with nothing left after
 * normalising are invalid and sort after real ones.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Friend and ignore names are compared through NameKey's normalised form. */
public class NameKeyTest {

    @Test
    public void caseUnderscoresAndSpacingDoNotMatter() {
        NameKey typed = new NameKey("  Iron_Man  ");
        NameKey listed = new NameKey("iron man");
        assertEquals(typed, listed);
        assertEquals(typed.hashCode(), listed.hashCode());
        assertEquals(0, typed.compareTo(listed));
        // The text as given is kept for display.
        assertEquals("  Iron_Man  ", typed.toString());
        // The space inside the name still counts, so the joined spelling gives a different key.
        assertNotEquals(listed, new NameKey("ironman"));
    }

    @Test
    public void blankNamesAreInvalidAndSortLast() {
        NameKey blank = new NameKey(" _ ");
        assertFalse(blank.isValid());
        assertTrue(new NameKey("Zed").isValid());
        assertTrue(new NameKey("Zed").compareTo(blank) < 0);
        assertEquals(blank, new NameKey(""));
    }
}
