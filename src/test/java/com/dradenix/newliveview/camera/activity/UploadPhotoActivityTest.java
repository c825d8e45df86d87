/*
 * Opens UploadPhotoActivity with photo items written to the cache directory, taps publish and then
 * polls the main looper until the activity starts its next screen. setUp starts StubServer and
 * sets the HTTP listener before each test; the publishing tests also save login info and a session
 * id, while the login test clears the session. Results are checked from the started intent, the
 * last toast, the server's own picture record and the text on the opened dynamics page.
 */
package com.dradenix.newliveview.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.PictureDetailRequest;
import com.dradenix.http.snsforum.entity.PictureDetailResult;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.camera.model.LiveViewItem;
import com.dradenix.newliveview.dynamic.DynamicHomeActivity;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Publishing photos: each photo is uploaded to the stand-in, then published with the text, and
 * the new post opens; without an account the user is asked to log in first.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // as MJApplication does at start: without it the app's requests are never sent
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Each file becomes a LiveViewItem whose original and content URIs are both the file URI, with
     * a fixed 800x600 size; the list goes in as a parcelable extra under EXTRA_DATA.
     */
    private UploadPhotoActivity open(File... photos) {
        ArrayList<LiveViewItem> items = new ArrayList<>();
        for (File photo : photos) {
            LiveViewItem item = new LiveViewItem();
            item.originalUri = Uri.fromFile(photo);
            item.contentUri = item.originalUri;
            item.width = 800;
            item.height = 600;
            items.add(item);
        }
        Intent intent = new Intent(app, UploadPhotoActivity.class).putParcelableArrayListExtra(UploadPhotoActivity.EXTRA_DATA, items);
        UploadPhotoActivity activity = Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup().get();
        // Runs the work the activity posted during setup before the test starts tapping.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Writes a six-byte file into the cache directory under the given name and returns it.
     */
    private File photo(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file at least begins like a
            // JPEG.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4});
        }
        return file;
    }

    private void publish(UploadPhotoActivity activity) throws InterruptedException {
        // taps closer than half a second apart count as one (Utils.isFastClick)
        Thread.sleep(600);
        activity.findViewById(R.id.tv_next).performClick();
    }

    @Test
    public void photosAreUploadedAndPublishedWithTheirText() throws Exception {
        // Both the saved login and the session id are set to put the app in the logged-in state.
        AccountProvider.getInstance().saveLoginInfo("1002", "13800138000", "token", false);
        new ProcessPrefer().setSessionId("session");
        UploadPhotoActivity activity = open(photo("sky.jpg"), photo("sunset.jpg"));
        ((EditText) activity.findViewById(R.id.twitter)).setText("Sky after the rain");

        publish(activity);
        Intent next = null;
        // Up to 1000 rounds of 10 ms, about 10 seconds; each round idles the looper so upload and
        // publish callbacks run, and stops once an activity was started.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(next);
        assertEquals(DynamicHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.publish_success), latestToast());
        // The new post comes back as a PictureDynamic under the "dynamic" extra of the started
        // intent.
        PictureDynamic published = next.getParcelableExtra("dynamic");
        // A positive id shows the server created the post.
        assertTrue(published.dynamic_id > 0);
        assertEquals("Sky after the rain", published.group_message);

        // the new post opens on the dynamics page
        DynamicHomeActivity home = Robolectric.buildActivity(DynamicHomeActivity.class, next).setup().get();
        // Up to 300 rounds of 10 ms waiting for the page to load and show the post's text anywhere
        // in its view tree.
        for (int i = 0; i < 300 && !shows(home.getWindow().getDecorView(), "Sky after the rain"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shows(home.getWindow().getDecorView(), "Sky after the rain"));
    }

    /** A photo that cannot be uploaded leaves the next one published with its own size. */
    @Test
    public void aPhotoThatFailsToUploadLeavesTheNextWithItsOwnSize() throws Exception {
        AccountProvider.getInstance().saveLoginInfo("1002", "13800138000", "token", false);
        new ProcessPrefer().setSessionId("session");
        ArrayList<LiveViewItem> items = new ArrayList<>();
        // "gone.jpg" is never written, so only the second file exists to be uploaded.
        for (File photo : new File[]{new File(app.getCacheDir(), "gone.jpg"), photo("dusk.jpg")}) {
            LiveViewItem item = new LiveViewItem();
            item.originalUri = Uri.fromFile(photo);
            item.contentUri = item.originalUri;
            // items.isEmpty() is true only for the first item, so the missing photo is 800x600 and
            // the real one 640x480; distinct sizes show which item's numbers the published picture
            // carries.
            item.width = items.isEmpty() ? 800 : 640;
            item.height = items.isEmpty() ? 600 : 480;
            items.add(item);
        }
        Intent intent = new Intent(app, UploadPhotoActivity.class).putParcelableArrayListExtra(UploadPhotoActivity.EXTRA_DATA, items);
        UploadPhotoActivity activity = Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        publish(activity);
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(next);
        // the stand-in numbers the post's one picture right after the post
        PictureDynamic published = next.getParcelableExtra("dynamic");
        // The picture record is read back synchronously from the server instead of from the app's
        // screens.
        PictureDetailResult picture = new PictureDetailRequest(String.valueOf(published.dynamic_id + 1), 0).executeSync();
        // 640x480 shows the failed photo's 800x600 did not carry over onto the photo that was
        // published.
        assertEquals(640, picture.picture.width);
        assertEquals(480, picture.picture.height);
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string;
     * a partial match does not count.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutAnAccountTheUserIsAskedToLogIn() throws Exception {
        // Only the session is cleared here; no login info is saved in this test.
        new ProcessPrefer().clearSession();
        UploadPhotoActivity activity = open(photo("snow.jpg"));

        publish(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the request code of the started-for-result intent is checked, not which activity it
        // names.
        assertEquals(102, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** The text of the last toast that ToastTool showed in its own view. */
    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown; otherwise the text under
        // com.dradenix.tool.R.id.content in the toast's own view.
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(com.dradenix.tool.R.id.content)).getText().toString();
    }
}
