/*
 * Saves Beijing as the city, fetches its weather and creates a 4x2 widget. The test then opens
 * WidgetConfigureActivity with the configure intent for that widget id. It waits for the preview
 * pager to hold at least four pages and for the loading view to hide. It picks page 1 and presses
 * apply, then checks that the activity returns RESULT_OK with the same id. Because the style is
 * stored on another thread, it polls the process preferences until the skin id is ORG and the
 * widget background flag is 0.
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
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The widget manager's own permission list is granted as well, so the configure screen
        // runs with every permission that list names.
        shadowOf(app).grantPermissions(MJWidgetManager.permissions);
        StubServer.start();
        com.dradenix.ScreenText.forgetCities();
        AreaInfo city = new AreaInfo();
        city.cityId = 101;
        city.cityName = "北京";
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        new WeatherUpdater().updateWeatherSync(city, WeatherUpdater.UPDATE_TYPE.WEATHER_TAB);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CMojiWidget4x2.class, android.R.layout.simple_list_item_1);

        // setup() runs create, start and resume, so preview loading has begun before the wait
        // below.
        WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ViewPager previews = activity.findViewById(R.id.vp_widget_preview);
        // Up to 1000 rounds of 10 ms. A round repeats while the adapter is still null, holds fewer
        // than four previews, or the loading overlay is still visible. Each round idles the main
        // looper so that loaded previews are delivered.
        for (int i = 0; i < 1000 && (previews.getAdapter() == null || previews.getAdapter().getCount() < 4
                || activity.findViewById(R.id.ll_widget_preview_loading).getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the second preview: the default style on a background
        previews.setCurrentItem(1);
        // Apply acts on the pager's current item, so the page is chosen before the click.
        activity.findViewById(R.id.btn_widget_apply).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A missing extra would yield -1 and fail the comparison with the created id.
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // the style is switched on its own thread; the preview loader may have left ORG without a background set before it
        for (int i = 0; i < 500 && (!"ORG".equals(new ProcessPrefer().getString(ProcessPrefer.KeyConstant.SKIN_ID, ""))
                || new AWPrefer(app).getWidgetUseBackOrg() != 0); i++) {
            Thread.sleep(10);
        }
        assertEquals("ORG", new ProcessPrefer().getString(ProcessPrefer.KeyConstant.SKIN_ID, ""));
        assertEquals(0, new AWPrefer(app).getWidgetUseBackOrg());
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(101));
    }
}
