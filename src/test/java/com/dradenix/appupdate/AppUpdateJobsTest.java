/*
 * Tests the app's check for a newer version against StubServer, first from the about screen and
 * then at the main activity's start. setUp initialises AppDelegate, grants the network
 * permissions, starts the server and sets the HTTP listener, and all of this must be in place
 * before any activity sends a request. awaitDialog and the polling loops alternate idling the main
 * looper with short sleeps, because answers arrive on other threads and are then posted to the
 * main thread. The download test accepts the offer and follows the download notification until it
 * is removed. It then waits for the downloaded package file to be deleted, and checks that no
 * activity was started. Other tests cover a stale earlier download, an installed version that is
 * not older, and the offer at the home start.
 */
package com.dradenix.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.appupdate.view.AppUpdateDialog;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.mjweather.me.activity.MojiAboutActivity;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The check for a newer version against the stand-in, from settings and at the home start. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Sets the HttpListenerImpl instance on the request manager, so the requests the screens
        // send run through it.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /** Waits for a dialog of the given class to show, letting the answers arrive. */
    private static Dialog awaitDialog(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && type.isInstance(dialog)) {
                    return dialog;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private Dialog checkFromSettings() throws InterruptedException {
        MojiAboutActivity about = Robolectric.buildActivity(MojiAboutActivity.class).setup().get();
        // Clicking the version row starts the check, and its answer shows as an AppUpdateDialog.
        about.findViewById(com.dradenix.mjweather.R.id.checkout_version_layout).performClick();
        return awaitDialog(AppUpdateDialog.class);
    }

    @Test
    public void aNewerVersionIsOfferedAndAcceptingDownloadsItWithItsNotification() throws Exception {
        Dialog dialog = checkFromSettings();
        assertNotNull(dialog);
        View content = dialog.getWindow().getDecorView();
        assertEquals("新版本", ((TextView) content.findViewById(R.id.tv_update_title)).getText().toString());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        content.findViewById(R.id.btn_update).performClick();
        // The notification is looked up by the id R.layout.notification_item; clicking the update
        // button must post it at once.
        assertNotNull(shadowOf(manager).getNotification(R.layout.notification_item));
        // the notification goes once the download reaches 100 %
        for (int i = 0; i < 150 && shadowOf(manager).getNotification(R.layout.notification_item) != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(manager).getNotification(R.layout.notification_item));
        // the stand-in's package is no APK signed as this app: the check refuses it and deletes it
        File apk = new File(FilePathUtil.getApkDownloadPath(), "weather_1007080001.apk");
        for (int i = 0; i < 150 && apk.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(apk.exists());
        shadowOf(Looper.getMainLooper()).idle();
        // Since the file was refused, no install activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStaleEarlierDownloadIsDroppedAndTheVersionOfferedForDownloadAgain() throws Exception {
        File stale = new File(FilePathUtil.getApkDownloadPath(), "weather_1007080001.apk");
        stale.getParentFile().mkdirs();
        // Three arbitrary bytes give the file an MD5 that does not match the expected one.
        java.nio.file.Files.write(stale.toPath(), new byte[]{1, 2, 3});
        Dialog dialog = checkFromSettings();
        assertNotNull(dialog);
        // its MD5 is not the one the stand-in names: not offered for install
        assertFalse(stale.exists());
        assertFalse(shows(dialog.getWindow().getDecorView(), "立即安装"));
    }

    @Test
    public void withoutANewerVersionSettingsSaySo() throws Exception {
        // Raising the installed versionCode to 1007090001, above the 1007080001 in the download's
        // file name, means the check finds nothing newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1007090001;
        MojiAboutActivity about = Robolectric.buildActivity(MojiAboutActivity.class).setup().get();
        // the version that the manifest names, as the code's own version constant
        String shown = ((TextView) about.findViewById(com.dradenix.mjweather.R.id.about_text_version)).getText().toString();
        // The message includes the shown text, so that a failure shows what was actually
        // displayed.
        assertTrue(shown, shown.startsWith("V1.7.07.02_"));
        about.findViewById(com.dradenix.mjweather.R.id.checkout_version_layout).performClick();
        Dialog said = null;
        for (int i = 0; i < 150 && said == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked on each round, and it counts once it is showing
            // the R.string.is_now text.
            said = dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), app.getString(R.string.is_now)) ? dialog : null;
            Thread.sleep(20);
        }
        assertNotNull(said);
    }

    @Test
    public void theHomeStartOffersTheNewerVersion() throws Exception {
        // setup carries the main activity through create, start and resume, and the start alone
        // triggers the check, with no click.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = awaitDialog(AppUpdateDialog.class);
        assertNotNull(dialog);
        assertTrue(shows(dialog.getWindow().getDecorView(), "启动更快"));
    }
}
