/*
 * Checks MD5Util and RegexUtil. The digest of a text and the digest of a file holding that text as
 * UTF-8 must agree, and a missing file gives null. Mobile numbers need eleven digits with an
 * accepted prefix, email addresses are checked and masked, and text length counts each Chinese
 * character as two.
 */
package com.dradenix.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void md5OfTextAndFileAgree() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.md5(""));
        File file = folder.newFile("a.txt");
        FileOutputStream out = new FileOutputStream(file);
        // The file holds UTF-8 bytes, so the equality below holds only if md5 of a string also
        // hashes its UTF-8 bytes.
        out.write("天气".getBytes("UTF-8"));
        out.close();
        assertEquals(MD5Util.md5("天气"), MD5Util.fileMd5(file));
        assertNull(MD5Util.fileMd5(new File(folder.getRoot(), "missing")));
    }

    @Test
    public void phoneAndEmailChecks() {
        assertTrue(RegexUtil.isMobileNumber("13812345678"));
        // Same length as a valid number, but the prefix 12 is rejected.
        assertFalse(RegexUtil.isMobileNumber("12812345678"));
        // Ten digits, one short, is rejected.
        assertFalse(RegexUtil.isMobileNumber("1381234567"));
        assertTrue(RegexUtil.isPhoneNumber("010-12345678"));
        assertTrue(RegexUtil.isEmailAddress("user.name@mail.example"));
        assertFalse(RegexUtil.isEmailAddress("user@"));
        // The first two characters of the local part stay, the rest become three stars, and the
        // domain is kept.
        assertEquals("ab***@x.com", RegexUtil.formatEmail("abcdef@x.com"));
        // Two ASCII letters count one each and two Chinese characters two each: 1 + 1 + 2 + 2 = 6.
        assertEquals(6, RegexUtil.getTextLength("ab天气"));
    }
}
