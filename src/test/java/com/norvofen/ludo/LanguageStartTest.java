/*
 * Writes the shared preferences file with langCode set to 1 before the app starts, then checks
 * that the menu comes up with Nepali labels, and that choosing English stores 0 and opens a
 * dialog.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** A start after choosing Nepali shows Nepali; English brings English back. */
public class LanguageStartTest extends AppTest {
    @Override
    protected void seed() throws IOException {
        // Android keeps the preferences named "prefs" in this XML file under the app's storage
        // root.
        File prefs = new File(storage.getRoot(), "shared_prefs/prefs.xml");
        prefs.getParentFile().mkdirs();
        Files.writeString(prefs.toPath(), "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map>\n    <int name=\"langCode\" value=\"1\" />\n</map>\n");
    }

    @Test
    public void nepaliShowsAfterTheRestartAndEnglishComesBack() {
        // Checked with no taps, so the stored language applies from the first screen.
        assertNotNull(phone.find("Naya Khel"));
        tap("Bhasha");
        tap("English");
        assertEquals(0, prefs("prefs").getInteger("langCode"));
        // Changing the language raises a dialog rather than switching at once.
        assertNotNull(phone.dialog());
    }
}
