/*
 * Tests the storm feature against StubServer, with a location that setUp records at the same
 * coordinates for every test. One test uploads through TsUploadPhotoPresenter and then counts the
 * nearby list on ThunderStormActivity. Another drives the picker flow from ThunderStormActivity
 * into ThunderStormTakePhotoActivity and back, through shadow activity results. The rest check the
 * storm summary text after mapLoaded and when the publish action becomes enabled. The photos are
 * temp files whose few bytes begin with the JPEG start-of-image marker.
 */
package com.dradenix.mjweather.thunderstorm;

import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await;
import static com.dradenix.mjweather.Start.mapLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.camera.model.Image;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

/** The storm map around the user's place, and a storm photo uploaded there, kept and shown among the nearby storm photos; the photo is published once a colour and a distance are chosen; one picked in the picker is published and joins the storm page. */
@RunWith(RobolectricTestRunner.class)
public class ThunderStormJobsTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        MJLocation location = new MJLocation("amap");
        location.setLatitude(23.13);
        location.setLongitude(113.26);
        // Recorded in setUp so every test's screens and uploads see the same place.
        HistoryLocationHelper.setNewLocation(app, MJLocationSource.AMAP_LOCATION, location);
    }

    @Test
    public void anUploadedStormPhotoIsListedNearby() throws Exception {
        File photo = File.createTempFile("storm", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // -1 means no answer yet. The callback stores photoId on success and 0 on failure, so the
        // wait ends either way and the next assert tells them apart: a failure stops the wait at 0
        // and then fails on > 0.
        AtomicLong id = new AtomicLong(-1);
        new TsUploadPhotoPresenter(new UpLoadCallback() {
            @Override
            public void onUploadResult(boolean success, String errorMsg, long photoId) {
                id.set(success ? photoId : 0);
            }

            @Override
            public void onProgressUpdate(int value) {
            }
        }, RuntimeEnvironment.getApplication()).uploadPhoto(new Image(photo.getName(), Uri.fromFile(photo), Uri.fromFile(photo)), "purple", "near");
        await(() -> id.get() >= 0);
        assertTrue(id.get() > 0);

        Activity activity = Robolectric.buildActivity(ThunderStormActivity.class).setup().get();
        RecyclerView nearby = activity.findViewById(R.id.rv_ts_nearby_photo);
        // The nearby list fills asynchronously after the activity is set up.
        await(() -> nearby.getAdapter().getItemCount() > 0);
        assertTrue(nearby.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aPhotoPickedInThePickerIsPublishedAndJoinsTheStormPage() throws Exception {
        File photo = File.createTempFile("storm", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        Activity storm = Robolectric.buildActivity(ThunderStormActivity.class).setup().get();
        RecyclerView nearby = storm.findViewById(R.id.rv_ts_nearby_photo);
        storm.findViewById(R.id.ts_take_photo).performClick();
        // the system's picker answers with the picture's file uri
        shadowOf(storm).receiveResult(shadowOf(storm).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The storm activity reacts by starting ThunderStormTakePhotoActivity. Robolectric does
        // not launch it, so its intent is used to build that screen directly.
        Intent upload = shadowOf(storm).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ThunderStormTakePhotoActivity.class, upload).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.view.ViewGroup) screen.findViewById(R.id.tag_choose_color)).getChildAt(1).performClick();
        ((android.view.ViewGroup) screen.findViewById(R.id.tag_choose_distance)).getChildAt(0).performClick();
        ((com.dradenix.titlebar.MJTitleBar) screen.findViewById(R.id.ts_thunder_title)).getActionView(0).performClick();
        // The screen finishes itself once the publish action has gone through, so the test waits
        // on isFinishing.
        await(screen::isFinishing);
        assertTrue(screen.isFinishing());

        // The count is taken before the result is delivered, so the + 1 below shows that exactly
        // one photo was added.
        int shown = nearby.getAdapter().getItemCount();
        // The result is handed back by hand, with the code and intent the photo screen set.
        shadowOf(storm).receiveResult(upload, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The result's EXTRA_PATH is the picked photo's file uri as a string.
        assertEquals("file://" + photo.getPath(), shadowOf(screen).getResultIntent().getStringExtra(ThunderStormTakePhotoActivity.EXTRA_PATH));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the photo joins the nearby photos, which show
        assertEquals(shown + 1, nearby.getAdapter().getItemCount());
        // A child count above zero means the list has laid out at least one item.
        assertTrue(nearby.getChildCount() > 0);
    }

    @Test
    public void theStormMapShowsTheStormsAroundTheUserOnceLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(ThunderStormActivity.class).setup().get();
        TextView storms = activity.findViewById(R.id.ts_tv_weather);
        mapLoaded(activity.findViewById(R.id.ts_map_view));
        // The summary text stays empty until the map has loaded and the storm data has arrived.
        await(() -> storms.getText().length() > 0);
        // the stand-in counts the storm cells of its data around the user's place
        assertTrue(storms.getText().toString(), storms.getText().toString().endsWith("个雷暴单体，最强等级3"));
    }

    @Test
    public void aStormPhotoIsPublishedOnceItsColourAndDistanceAreChosen() {
        // This uri does not need to exist, because the test only checks when the publish action
        // becomes enabled.
        Uri photo = Uri.parse("/sdcard/storm.jpg");
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ThunderStormTakePhotoActivity.class)
                .putExtra(ThunderStormTakePhotoActivity.EXTRA_IMAGE, new Image("storm.jpg", photo, photo));
        Activity activity = Robolectric.buildActivity(ThunderStormTakePhotoActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView publish = (TextView) ((com.dradenix.titlebar.MJTitleBar) activity.findViewById(R.id.ts_thunder_title)).getActionView(0);
        android.view.ViewGroup colours = activity.findViewById(R.id.tag_choose_color);
        colours.getChildAt(1).performClick();
        // A colour alone leaves publish disabled; choosing a distance as well enables it.
        assertTrue(!publish.isEnabled());

        ((android.view.ViewGroup) activity.findViewById(R.id.tag_choose_distance)).getChildAt(0).performClick();
        assertTrue(publish.isEnabled());
    }
}
