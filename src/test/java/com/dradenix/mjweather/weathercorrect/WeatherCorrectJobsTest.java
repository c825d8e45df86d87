/*
 * Tests weather-correction reporting against StubServer, with city 201 set up as the located
 * place. setUp fetches its weather, saves a located AreaInfo carrying that weather and records a
 * device location; tearDown removes both the area and its cached weather. The tests open the
 * correction screens, poll with the shared await helper until views or WeatherCorrectModel state
 * change, and read views through texts as id=text entries. Sending is checked through the model's
 * recent-correction flag and stored weather id. Contribution counts and the detail list are
 * checked after sending WeatherCorrectRequest directly.
 */
package com.dradenix.mjweather.weathercorrect;

import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await;
import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.camera.model.Image;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sfc.entity.WeatherCorrectDetailResp;
import com.dradenix.http.wcr.WeatherCorrectRequest;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.ui.WeatherContributionActivity;
import com.dradenix.mjweather.weathercorrect.ui.WeatherCorrectActivity;
import com.dradenix.mjweather.weathercorrect.ui.WeatherCorrectIconView;
import com.dradenix.mjweather.weathercorrect.ui.WeatherNewCorrectActivity;
import com.dradenix.mjweather.weathercorrect.ui.detail.WeatherCorrectDetailActivity;
import com.dradenix.mjweather.weathercorrect.ui.detail.WeatherCorrectDetailView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.user.homepage.UserPageListsTest;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reporting the weather at the user's place: not sendable with nothing chosen, kept once chosen. */
@RunWith(RobolectricTestRunner.class)
public class WeatherCorrectJobsTest {
    /**
     * The located area saved in setUp, kept so tearDown can delete it and drop its cached weather.
     */
    private AreaInfo place;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // the located place is Guangzhou, with the weather the stand-in gives for it
        AreaInfo city = new AreaInfo();
        city.cityId = 201;
        city.cityName = "广州";
        // The weather is fetched for a separate, unsaved AreaInfo with the same id and then put
        // onto the saved located place through updateWeather.
        assertTrue(new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB).isSuccess());
        Weather weather = WeatherProvider.getInstance().getWeather(city);
        place = new AreaInfo();
        place.cityId = 201;
        place.cityName = "广州";
        // Marks the saved area as the located city, the one the report pages refer to.
        place.isLocation = true;
        place.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(place);
        WeatherProvider.getInstance().updateWeather(place, weather);
        MJLocation location = new MJLocation("amap");
        location.setLatitude(23.13);
        location.setLongitude(113.26);
        // Records an AMap location at the same coordinates that report() sends.
        HistoryLocationHelper.setNewLocation(app, MJLocationSource.AMAP_LOCATION, location);
    }

    @After
    public void tearDown() {
        MJAreaManager.deleteArea(place);
        // the located city's weather would stay fresh in the weather cache for later tests
        WeatherProvider.getInstance().removeWeather(place);
    }

    /**
     * Searches the view tree depth first for the first WeatherCorrectIconView whose isValid()
     * holds. It returns null when there is none, which the await conditions treat as not ready
     * yet.
     */
    private static WeatherCorrectIconView firstIcon(View view) {
        if (view instanceof WeatherCorrectIconView && ((WeatherCorrectIconView) view).isValid()) {
            return (WeatherCorrectIconView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WeatherCorrectIconView found = firstIcon(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new model over the application context on every call, so checks made after a send
     * read from an instance that took no part in it.
     */
    private static WeatherCorrectModel model() {
        return new WeatherCorrectModel(RuntimeEnvironment.getApplication());
    }

    /** The weather page's conditions open the place's page: its weather on top, the weathers to report below. */
    @Test
    public void theConditionsPageShowsThePlacesWeather() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WeatherCorrectActivity.class)
                .putExtra(WeatherCorrectActivity.FROM, WeatherCorrectActivity.CALLER.MAIN_PAGE.name());
        Activity activity = Robolectric.buildActivity(WeatherCorrectActivity.class, open).setup().get();
        // Waits for the weather description to appear; the assertion then repeats the check, with
        // all view texts as its failure message.
        await(() -> texts(activity.getWindow().getDecorView()).contains("wc_weather_desc=雷阵雨"));

        assertTrue(texts(activity.getWindow().getDecorView()).toString(),
                texts(activity.getWindow().getDecorView()).contains("wc_weather_desc=雷阵雨"));
    }

    /** The conditions page's report: publishing is off until a weather is chosen, then sends it. */
    @Test
    public void theConditionsPagePublishesTheChosenWeather() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WeatherCorrectActivity.class)
                .putExtra(WeatherCorrectActivity.FROM, WeatherCorrectActivity.CALLER.MAIN_PAGE.name());
        Activity activity = Robolectric.buildActivity(WeatherCorrectActivity.class, open).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits for a valid icon that is also shown before the publish button's state is read.
        await(() -> firstIcon(root) != null && firstIcon(root).isShown());
        View publish = activity.findViewById(R.id.btn_weather_feedback_publish);
        // With nothing chosen, publishing stays disabled.
        assertFalse(publish.isEnabled());

        firstIcon(root).performClick();
        assertTrue(publish.isEnabled());
        publish.performClick();
        // The send finishes in the background, so the model's recent-correction flag is polled.
        await(() -> model().isRecentlyCorrected());

        assertTrue(model().isRecentlyCorrected());
    }

    @Test
    public void aChosenWeatherIsSentAndKeptWhileNothingChosenIsNotSent() throws Exception {
        Activity activity = Robolectric.buildActivity(WeatherNewCorrectActivity.class).setup().get();
        await(() -> firstIcon(activity.getWindow().getDecorView()) != null);
        View commit = activity.findViewById(R.id.btn_commit_correct);

        // nothing chosen: sending is off
        assertFalse(commit.isEnabled());

        WeatherCorrectIconView icon = firstIcon(activity.getWindow().getDecorView());
        assertNotNull(icon);
        icon.performClick();
        assertTrue(commit.isEnabled());
        commit.performClick();
        await(() -> model().isRecentlyCorrected());

        assertTrue(model().isRecentlyCorrected());
        WeatherCorrectModel model = model();
        // getIconModels(null) fills the icon list so that getWeatherCodeAt(0), the first icon's
        // code, can be compared with the weather id stored for the sent report.
        model.getIconModels(null);
        assertEquals(model.getWeatherCodeAt(0), model.getNewCorrectWid());
        // the shares of what the city reported for its weather follow, the most reported first
        await(() -> activity.findViewById(R.id.progress_text1) != null
                && ((TextView) activity.findViewById(R.id.progress_text1)).length() > 0);
        // Reads every share shown in the percent container; the first line must not read 0%.
        List<String> shares = texts(activity.findViewById(R.id.fragment_percent_container));
        assertFalse(shares.toString(), shares.contains("progress_text1=0%"));

        // then a photo of it, taken by a signed-in user, is published with the report
        UserPageListsTest.login("4001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        await(() -> activity.findViewById(R.id.new_correct_camera) != null);
        activity.findViewById(R.id.new_correct_camera).performClick();
        // The camera button starts an activity for a result; its intent is kept so the test can
        // answer it.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("sky", ".jpg");
        // Writes a tiny file that starts with the JPEG start-of-image marker.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        ArrayList<Image> taken = new ArrayList<>();
        taken.add(new Image(photo.getName(), Uri.fromFile(photo), Uri.fromFile(photo)));
        // Returns the photo with RESULT_OK as a parcelable list under result_extra_data.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_extra_data", taken));
        // The photo flag in DefaultPrefer is set once the photo has been published with the
        // report.
        await(() -> new DefaultPrefer().isHaveFeedbackPhoto());

        assertTrue(new DefaultPrefer().isHaveFeedbackPhoto());
    }

    /**
     * Sends one report synchronously for cityId at the named place, with setUp's coordinates and
     * the current time; the other arguments are fixed values.
     */
    private static void report(long cityId, String place) {
        new WeatherCorrectRequest(cityId, 0, "sunny", 1, "cloudy", place, 23.13, 113.26, System.currentTimeMillis(), "").executeSync();
    }

    /**
     * Opens the contribution page, waits for the ranking list to fill, and turns the count text
     * into a number by removing every non-digit. For example, "12 times" becomes 12; digits
     * anywhere else in the text would be joined into the number.
     */
    private static int reportsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(WeatherContributionActivity.class).setup().get();
        RecyclerView rank = activity.findViewById(R.id.rv_contribution_rank);
        await(() -> rank.getAdapter().getItemCount() > 0);
        String count = ((TextView) activity.findViewById(R.id.tv_feedback_count)).getText().toString();
        return Integer.parseInt(count.replaceAll("\\D", ""));
    }

    @Test
    public void theContributionCountsTheUsersReports() throws Exception {
        int before = reportsShown();
        report(201, "Tianhe");
        // Each call opens a new page, so the second count includes the report sent in between.
        assertEquals(before + 1, reportsShown());
    }

    @Test
    public void aLoneReportIsShownAsStillComputed() throws Exception {
        // The city id is 1000 plus nanoTime modulo a million, which makes a clash with earlier
        // reports unlikely. The report therefore stays alone, and its result is still being
        // computed.
        report(1000 + System.nanoTime() % 1000000, "Haizhu");
        Activity activity = Robolectric.buildActivity(WeatherCorrectDetailActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_weather_correct_detail);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // Position 0 holds the newest report; it must show its place and the still-computing
        // status.
        List<String> newest = texts(list.getChildAt(0));
        assertTrue(newest.toString(), newest.contains("tv_wcd_location=Haizhu"));
        assertTrue(newest.toString(), newest.contains("tv_wcd_status=" + activity.getString(R.string.weather_feedback_caculate)));
    }

    /** A report sent without a photo comes with an empty photo address and is listed all the same. */
    @Test
    public void aReportWithoutAPhotoIsListed() throws Exception {
        Activity activity = Robolectric.buildActivity(WeatherCorrectDetailActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_weather_correct_detail);
        MJMultipleStatusLayout status = activity.findViewById(R.id.wc_detail_status_layout);
        // the page's own load is over before the report is shown
        await(() -> !status.isLoading());
        WeatherCorrectDetailResp.CorrectDetail report = new WeatherCorrectDetailResp.CorrectDetail();
        report.location = "Liwan";
        // An empty thumbnail address stands for a report with no photo.
        report.photo_thumb_url = "";
        // A detail view built over the page's own status layout, list and empty view shows the
        // single report directly, without the page's own request.
        new WeatherCorrectDetailView(status, list, activity.findViewById(R.id.rl_correct_empty))
                .showDetails(Collections.singletonList(report));
        await(() -> list.getChildCount() > 0);

        assertTrue(texts(list.getChildAt(0)).toString(), texts(list.getChildAt(0)).contains("tv_wcd_location=Liwan"));
    }
}
