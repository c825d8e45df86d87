/*
 * Checks that FilePathUtil.init builds its folder paths from its two names: the first under
 * external storage as the root, with download inside it, and the second under DCIM. It also checks
 * that the scene and data folders exist afterwards and that a cache file path is the cache folder
 * followed by the name, so that folder path ends with a separator.
 */
package com.dradenix.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilePathUtilTest {

    @Test
    public void initNamesAndCreatesTheAppFolders() {
        FilePathUtil.init("mojipad", "Mojipad");
        String external = Environment.getExternalStorageDirectory().getPath();
        assertEquals(external + "/mojipad/", FilePathUtil.getRootPath());
        assertEquals(external + "/mojipad/download/", FilePathUtil.getDownloadDir());
        assertEquals(external + "/DCIM/Mojipad/", FilePathUtil.getDcimPath());
        assertEquals(FilePathUtil.getCachePath() + "a.jpg", FilePathUtil.getCacheFilePath("a.jpg"));
        assertTrue(new File(FilePathUtil.getScenePath()).isDirectory());
        assertTrue(new File(FilePathUtil.getDataPath()).isDirectory());
    }
}
