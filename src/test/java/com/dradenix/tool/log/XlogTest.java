/*
 * Checks the Xlog backend through the Log and MJLogger front. Xlog.open sets the level and
 * folders, and Log.configure routes entries to a new Xlog. Log.flush(true) then writes buffered
 * entries, so the file can be read back. Each test closes Log in finally so the next open starts
 * fresh, and each gets its own temporary folders.
 */
package com.dradenix.tool.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class XlogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesEntriesFromTheOpenedLevelUp() throws Exception {
        File logDir = folder.newFolder("xlog");
        // At the level passed here, debug is left out while info, warn and error are written, as
        // the assertions show. The temporary root is passed as the first path and the subfolder as
        // the log folder, and "MJLog" becomes the file name prefix.
        Xlog.open(true, 2, 0, folder.getRoot().getPath(), logDir.getPath(), "MJLog", "k", "p", "d");
        Log.configure(new Xlog(), false);
        try {
            MJLogger.d("Tag", "debug line");
            MJLogger.i("Tag", "info line");
            MJLogger.w("Tag", "warn line");
            MJLogger.e("Tag", new IllegalStateException("broken"));
            // Entries may be held in memory until flushed, so this runs before the file is read.
            Log.flush(true);

            File[] files = logDir.listFiles();
            assertEquals(1, files.length);
            // One file named by the prefix, an underscore, an eight-digit date and the .xlog
            // suffix.
            assertTrue(files[0].getName().matches("MJLog_\\d{8}\\.xlog"));
            String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            assertFalse(text.contains("debug line"));
            assertTrue(text.contains("[I]") && text.contains("info line"));
            assertTrue(text.contains("[W]") && text.contains("warn line"));
            // An error logged with only a throwable writes the exception's class and message.
            assertTrue(text.contains("[E]") && text.contains("IllegalStateException: broken"));
        } finally {
            Log.close();
        }
    }

    @Test
    public void anErrorMessageWithAPercentSignIsWrittenAsItIs() throws Exception {
        File logDir = folder.newFolder("xlog");
        Xlog.open(true, 2, 0, folder.getRoot().getPath(), logDir.getPath(), "MJLog", "k", "p", "d");
        Log.configure(new Xlog(), false);
        try {
            // The message must come out with its percent sign intact, so it is not used as a
            // format pattern.
            MJLogger.logErrorWithThrowable("Tag", "humidity 100%", new IllegalStateException("broken"));
            Log.flush(true);

            String text = new String(Files.readAllBytes(logDir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("humidity 100%") && text.contains("IllegalStateException: broken"));
        } finally {
            Log.close();
        }
    }
}
