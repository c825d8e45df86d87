/*
 * Drives the widget configuration activity for a 4x2 widget under Robolectric. Each test grants
 * permissions and starts the stub server. It then opens the activity with a configure intent that
 * carries a widget id from the shadow AppWidgetManager, waits on the main looper until the
 * previews are ready, turns the preview pager to one page and clicks apply. The first test checks
 * the activity result and that the default skin "ORG" is stored with no background. The second
 * inserts two extra skins into the skin database, keeps a preview picture for one of them, and
 * checks that its page applies that skin. The first test deletes its city at the end; the second
 * deletes its skins in a finally block.
 */
package com.dradenix.appwidget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.core.MJWidgetManager;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Placing a widget opens its configuration: the style picked among the previews is applied and the widget kept. */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureActivityTest {

    @Test
    public void theStylePickedIsAppliedToThePlacedWidget() throws Exception {
        // The network permissions and the widget manager's own permission list are granted through
        // the application's shadow before any code that checks them runs.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app).grantPermissions(MJWidgetManager.permissions);
        // The server is started before the weather update below, which fetches over the network.
        StubServer.start();
        com.dradenix.ScreenText.forgetCities();
        AreaInfo city = new AreaInfo();
        city.cityId = 101;
        city.cityName = "北京";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        // The city's weather is fetched synchronously, so the previews have a city with weather to
        // draw.
        new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);
        // The shadow AppWidgetManager creates a widget bound to the 4x2 provider and returns its
        // id. The configure intent carries that id, and the result intent must echo it back.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CMojiWidget4x2.class, android.R.layout.simple_list_item_1);

        WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ViewPager previews = activity.findViewById(R.id.vp_widget_preview);
        // Polls for up to 1000 rounds. Each round sleeps 10 ms for background work, then runs what
        // was posted to the main looper. It stops once the pager has an adapter with at least four
        // pages and the loading view is no longer visible, so page 1 is picked only after that.
        for (int i = 0; i < 1000 && (previews.getAdapter() == null || previews.getAdapter().getCount() < 4
                || activity.findViewById(R.id.ll_widget_preview_loading).getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the second preview: the default style on a background
        previews.setCurrentItem(1);
        activity.findViewById(R.id.btn_widget_apply).performClick();
        // Apply must finish the activity with RESULT_OK and return the same widget id. The default
        // of -1 makes a missing extra fail the check.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // the style is switched on its own thread; the preview loader may have left ORG without a background set before it
        for (int i = 0; i < 500 && (!"ORG".equals(new ProcessPrefer().getString(ProcessPrefer.KeyConstant.SKIN_ID, ""))
                || new AWPrefer(app).getWidgetUseBackOrg() != 0); i++) {
            Thread.sleep(10);
        }
        // Polling stops after 500 rounds of 10 ms, about five seconds; these asserts then report
        // whichever of the two values was still wrong.
        assertEquals("ORG", new ProcessPrefer().getString(ProcessPrefer.KeyConstant.SKIN_ID, ""));
        assertEquals(0, new AWPrefer(app).getWidgetUseBackOrg());
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(101));
    }

    /**
     * A skin whose preview can't be drawn (no city yet) keeps its place among the previews, so the
     * page that shows the next skin's kept preview applies that skin.
     */
    @Test
    public void thePageOfASkinsPreviewAppliesThatSkinWhenAnEarlierPreviewFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app).grantPermissions(MJWidgetManager.permissions);
        StubServer.start();
        com.dradenix.ScreenText.forgetCities();
        // two skins for the 4x2 widget, drawn from the default skin's screen: 3998 without a kept
        // preview, 3999 with the preview kept from an earlier visit
        String resolution = new com.dradenix.appwidget.skin.Resolution().detectResolution(app);
        String screen = new com.google.gson.Gson().toJson(new com.dradenix.appwidget.skin.SkinManager()
                .loadSkinInfo(app, "ORG", com.dradenix.appwidget.core.EWidgetSize.ST_4x2));
        for (String skin : new String[]{"3998", "3999"}) {
            com.dradenix.appwidget.skin.SkinInfoSqliteManager.getInstance()
                    .insertSkinInfo(resolution, com.dradenix.appwidget.core.EWidgetSize.ST_4x2, screen, skin);
        }
        // The try opens right after the inserts, so the finally deletes both skins however the
        // test ends.
        try {
            // The kept preview's file name is the skin id, then the activity's
            // TRANS_WIDGET_PREIVEW suffix, then .4x2.png. Its 151 by 37 size is what later tells
            // its page apart from the other previews.
            java.io.File kept = new java.io.File(com.dradenix.tool.FileTool.getFilesDirOrDefault(app, "widget_preview"),
                    "3999" + WidgetConfigureActivity.TRANS_WIDGET_PREIVEW + ".4x2.png");
            // The preview folder is created if absent, since ImageIO.write needs an existing
            // folder to write the file into.
            kept.getParentFile().mkdirs();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(151, 37, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", kept);
            int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CMojiWidget4x2.class, android.R.layout.simple_list_item_1);

            WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class,
                    new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
            // The private previewTask field is read by reflection. The loop then waits, with a 10
            // ms sleep and a main looper idle per round, until the task's status is FINISHED and
            // imageList is filled.
            com.dradenix.tool.thread.task.MJAsyncTask<?, ?, ?> previews = org.robolectric.util.ReflectionHelpers.getField(activity, "previewTask");
            for (int i = 0; i < 1000 && previews.getStatus() != com.dradenix.tool.thread.task.MJAsyncTask.Status.FINISHED; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the page that shows the kept preview of 3999
            java.util.List<WidgetConfigImageInfo> shown = org.robolectric.util.ReflectionHelpers.getField(activity, "imageList");
            // page starts at -1, and the loop keeps the last index whose valid bitmap is 151 by
            // 37, the kept file's picture. page > 0 then proves that at least one other preview
            // stands before it.
            int page = -1;
            for (int p = 0; p < shown.size(); p++) {
                if (shown.get(p).valid && shown.get(p).bitmap.getWidth() == 151 && shown.get(p).bitmap.getHeight() == 37) {
                    page = p;
                }
            }
            assertTrue(page > 0);
            ((ViewPager) activity.findViewById(R.id.vp_widget_preview)).setCurrentItem(page);
            activity.findViewById(R.id.btn_widget_apply).performClick();
            // The stored SKIN_ID is polled for up to 500 rounds of 10 ms until it reads 3999.
            for (int i = 0; i < 500 && !"3999".equals(new ProcessPrefer().getString(ProcessPrefer.KeyConstant.SKIN_ID, "")); i++) {
                Thread.sleep(10);
            }
            assertEquals("3999", new ProcessPrefer().getString(ProcessPrefer.KeyConstant.SKIN_ID, ""));
        } finally {
            // the skin database outlives a test
            for (String skin : new String[]{"3998", "3999"}) {
                com.dradenix.appwidget.skin.SkinInfoSqliteManager.getInstance().deleteSkin(skin);
            }
        }
    }
}
