/*
 * Uploads a generated 20000-byte file through UploadImage to StubServer while recording the
 * progress callback. It then fetches the returned address with DownloadRequest into a temporary
 * folder and compares the bytes. The setup (delegate, permissions, server, listener) has to run
 * before upload, since the request goes through RequestManagerCenter.
 */
package com.dradenix.http.upload;

import android.Manifest;

import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPictureUploadsWithProgressAndCanBeFetchedBack() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
        File picture = folder.newFile("face.jpg");
        // (byte)(i * 7) wraps modulo 256, for example i = 37 gives 259 and stores 3. The varied
        // pattern means a shifted or truncated copy will not compare equal.
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(picture.toPath(), bytes);
        // progress[0] keeps the last written count; progress[1] becomes 1 once a callback reports
        // done and is never reset.
        long[] progress = new long[2];

        String url = new UploadImage(picture, "https://upload.example/share/upload", (written, length, done) -> {
            progress[0] = written;
            progress[1] = done ? 1 : progress[1];
        }).upload();

        // The returned address must be in the server's file path and keep the .jpg suffix; the
        // address is also the assert message.
        assertTrue(url, url.startsWith("http://upload.example/share/file/") && url.endsWith(".jpg"));
        // The written count ends above the file's length, so it covers more than the file's own
        // bytes.
        assertTrue(progress[0] > bytes.length);
        assertEquals(1, progress[1]);
        File back = new File(folder.getRoot(), "back.jpg");
        assertTrue(new DownloadRequest(back, url, null).downloadSync());
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }
}
