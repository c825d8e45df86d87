/*
 * Exercises the download manager against files served by StubServer. `download` attaches a
 * recording listener, starts the request and pumps the main looper until a terminal status
 * arrives. The tests check the status sequence, the final progress, the written bytes, the stored
 * DownloadModel and the download list screen. They also check a synchronous download and a missing
 * file. The last test calls NotifyListener directly to check the notification it posts and
 * removes.
 */
package com.dradenix.download;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.notifydownloadmanager.DownloadManageActivity;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MJDownLoadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // AppDelegate is initialised before the permissions and the request center are set up, so
        // everything after it has an application to use.
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        // the install-time permissions a device grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // HTTP requests go through RequestManagerCenter, which gets its listener here before any
        // download starts.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /** Records the statuses a download reports. */
    static class Statuses implements MJDownloadStatusListener {
        /**
         * This holds only terminal statuses, in arrival order, because progress and download
         * events are not recorded. An empty list therefore means nothing has ended yet.
         */
        final List<String> events = new ArrayList<>();
        /**
         * A value of -1 means no progress callback has arrived yet.
         */
        int lastProgress = -1;

        @Override
        public void onDownloadCancel(MJDownloadRequest request) {
            events.add("cancel");
        }

        @Override
        public void onDownloadComplete(MJDownloadRequest request) {
            events.add("complete");
        }

        @Override
        public void onDownloadFailed(MJDownloadRequest request, int errorCode, String message) {
            events.add("failed");
        }

        @Override
        public void onProgress(MJDownloadRequest request, long currentSize, long totalSize, int progress) {
            lastProgress = progress;
        }

        @Override
        public void onDownloadEvent(String url) {
        }
    }

    private Statuses download(MJDownloadRequest request) throws InterruptedException {
        Statuses statuses = new Statuses();
        // The listener is added before the download starts, so no early status can be missed.
        request.addListener(statuses);
        MJDownLoadManager.getInstance().startDownload(request);
        // The loop polls for up to 500 × 10 ms (about 5 s) and idles the main looper each round so
        // callbacks posted there run. It returns even if nothing ended, and the caller then sees
        // "[]".
        for (int i = 0; i < 500 && statuses.events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return statuses;
    }

    @Test
    public void aFileDownloadsWithProgressAndShowsInTheDownloadList() throws Exception {
        File target = new File(folder.getRoot(), "sample.txt");
        MJDownloadRequest request = new MJDownloadRequest("http://files.weather.example/network/sample.txt",
                target.getPath(), false, "sample", "Sample file");
        Statuses statuses = download(request);

        // Exactly one terminal status must arrive, with no failure or cancel before or after the
        // completion.
        assertEquals("[complete]", statuses.events.toString());
        assertEquals(100, statuses.lastProgress);
        // The expected bytes are read from the served file, by a path relative to the working
        // directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/network/sample.txt")), Files.readAllBytes(target.toPath()));
        // Download models are keyed by the request's id.
        assertEquals(DownloadModel.DownloadStatus.SUCCESS,
                MJDownLoadManager.getInstance().getDownloadModels().get(request.getId()).getStatus());

        DownloadManageActivity activity = Robolectric.buildActivity(DownloadManageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(com.dradenix.mjcore.R.id.recycler_view);
        // The list shows every known model, not only this test's, so its count is compared with
        // the whole map.
        assertEquals(MJDownLoadManager.getInstance().getDownloadModels().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void aDownloadThatWaitsForItsFileEndsCompleteInTheDownloadList() throws Exception {
        File target = new File(folder.getRoot(), "sync.txt");
        MJDownloadRequest request = new MJDownloadRequest("http://files.weather.example/network/sample.txt",
                target.getPath(), false, "sample", "Sample file");
        Statuses statuses = new Statuses();
        request.addListener(statuses);

        // downloadSync returns true and has already told the listener by the time it returns, so
        // no looper pumping is needed.
        assertTrue(MJDownLoadManager.getInstance().downloadSync(request));
        assertEquals("[complete]", statuses.events.toString());
        assertEquals(DownloadModel.DownloadStatus.SUCCESS,
                MJDownLoadManager.getInstance().getDownloadModels().get(request.getId()).getStatus());
    }

    @Test
    public void aMissingFileFails() throws Exception {
        File target = new File(folder.getRoot(), "missing.bin");
        Statuses statuses = download(new MJDownloadRequest("http://files.weather.example/network/missing.bin", target.getPath()));
        assertEquals("[failed]", statuses.events.toString());
        // A failed download leaves no file at the target path.
        assertFalse(target.exists());
        // The blocking download() reports the same missing file as false.
        assertFalse(MJDownLoadManager.getInstance().download(new MJDownloadRequest(
                "http://files.weather.example/network/missing.bin", target.getPath())));
    }

    @Test
    public void theNotificationShowsOneDownloadsProgressAndGoesWhenItEnds() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // No download runs here. The listener is called directly, so the target path is never
        // written.
        MJDownloadRequest request = new MJDownloadRequest("http://files.weather.example/a.zip", "/tmp/a.zip", false, "皮肤", "a");
        NotifyListener listener = new NotifyListener();
        listener.onProgress(request, 50, 100, 50);
        // The notification is looked up by id 5678 and must carry the request's title and the
        // percentage taken from the progress argument.
        Notification notification = shadowOf(manager).getNotification(5678);
        assertEquals("皮肤", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().endsWith("50 %"));
        // a tap opens the download list
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DownloadManageActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(open, 0).activityInfo.name);
        listener.onDownloadComplete(request);
        // Completion cancels the notification, leaving the manager with none.
        assertEquals(0, shadowOf(manager).size());
    }
}
