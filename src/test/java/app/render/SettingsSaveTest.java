/*
 * Fills a ClientSettings with known values and points Camera.storage at a temporary folder. It
 * then calls ItemDefinition.sendSettings and checks the bytes of the file named settings at fixed
 * offsets. The file is written on another thread, so the test polls it before reading.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;

/** Toggling a title screen setting writes the settings record to the cache folder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSaveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsRecordIsSavedOffTheGameThread() throws Exception {
        // Every later save lands in the JUnit temporary folder, so nothing outside the test is
        // touched.
        Camera.storage = new Storage(folder.getRoot());
        ClientSettings settings = new ClientSettings();
        settings.sound = true;
        settings.username = "bob";
        settings.params.put(7, 9);
        Client.clientSettings = settings;
        ItemDefinition.sendSettings();
        File saved = new File(folder.getRoot(), "settings");
        // Polls at most 100 times at 20 ms, about two seconds, until the writing thread has put
        // bytes in the file; a file not yet created also reports length 0.
        for (int wait = 0; wait < 100 && saved.length() == 0; wait++) {
            Thread.sleep(20);
        }
        byte[] record = Files.readAllBytes(saved.toPath());
        // Version 12, then resizable, fullscreen, screen mode and one param (key 7, value 9).
        assertEquals(12, record[0]);
        // Byte 4 is the param count of 1. Bytes 8 and 12 are the last bytes of the four-byte key
        // field (5 to 8) and value field (9 to 12), and the username starts at 13.
        assertEquals(1, record[4]);
        assertEquals(7, record[8]);
        assertEquals(9, record[12]);
        assertEquals("bob", new String(record, 13, 3, "ISO-8859-1"));
        assertTrue(record.length > 20);
    }
}
