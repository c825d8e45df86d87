/*
 * Broadcast receiver that handles one widget action in three steps. It records the user's consent,
 * switches the push components on or off to match it, and refreshes weather for the location area
 * or, failing that, the current area. When the refreshed area is the location area, the result is
 * stored back as a new location area through MJAreaManager and a default-city broadcast is sent.
 * setPushComponentsEnabled is public and static, so it can be called without a receiver instance,
 * and it reads its on/off decision from CtaPrefer on every call.
 */
package com.dradenix.external.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.CtaPrefer;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.util.List;

public class ExternalReceiver extends BroadcastReceiver {


    /**
     * Enables the named component in this app's package when CtaPrefer allows granted behaviour,
     * and disables it otherwise. DONT_KILL_APP asks the package manager not to stop the running
     * process for the change.
     */
    private static void setComponentEnabled(String componentName) {
        ComponentName name = new ComponentName(AppDelegate.getAppContext()
                .getPackageName(), componentName);
        boolean enabled = CtaPrefer.getInstance().canUseGrantedBehavior();
        AppDelegate.getAppContext().getPackageManager().setComponentEnabledSetting(name,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }

    public static void setPushComponentsEnabled() {
        // The three class names are applied in turn, each getting the same enabled or disabled
        // state.
        setComponentEnabled("com.igexin.sdk.PushReceiver");
        setComponentEnabled("com.igexin.download.DownloadReceiver");
        setComponentEnabled("com.igexin.download.DownloadProvider");
    }

    private void updateWeatherFromWidget(boolean isLocation, final AreaInfo area) {
        // Runs a weather update for the given area; only the success callback for a location area
        // and the failure callback do anything.
        new WeatherUpdater().updateWeather(area, new WeatherUpdateListener() {
            @Override
            public void onLocationUpdated(AreaInfo areaInfo, MJLocation result) {
            }

            @Override
            public void onWeatherUpdated(AreaInfo areaInfo, Weather result) {

                // Tests the captured area, not the callback's areaInfo argument. A fresh AreaInfo
                // is built from the returned detail, with the current time in milliseconds as its
                // timestamp string, and added through MJAreaManager. The default-city broadcast
                // then goes out so listeners see the new location city.
                if (area.isLocation) {
                    AreaInfo locationArea = new AreaInfo();
                    locationArea.cityName = result.mDetail.mCityName;
                    locationArea.streetName = result.mDetail.mStreetName;
                    locationArea.cityId = (int) result.mDetail.mCityId;
                    locationArea.isLocation = true;
                    locationArea.timestamp = "" + System.currentTimeMillis();
                    MJAreaManager.addArea(locationArea);
                    ExternalBroadcastManager.sendDefaultCityBroadcast();
                }


            }

            @Override
            public void onUpdateFailed(AreaInfo areaInfo, Result result) {
                // Only the result code is logged; no retry is made.
                MJLogger.logError("CityIdUpdate", "UPDATE_FROM_WIDGET 广播触发晴天更新天气：失败，resultCode = " + result.code);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        // With no saved areas the broadcast is ignored, whatever its action.
        List<AreaInfo> areanList = MJAreaManager.getAllAreas();
        if (areanList == null || areanList.isEmpty()) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;
        if ("com.hf.custom.UPDATE_FROM_WIDGET".equals(action)) {
            // The consent flag is stored before the components are toggled, because
            // setComponentEnabled reads its state from CtaPrefer at call time.
            CtaPrefer.getInstance().setBootAgree(true);
            setPushComponentsEnabled();
            EventManager.getInstance().logEvent(EVENT_TAG.AGREE_GUIDE);
            boolean isLocation;
            // A non-null location area wins; otherwise the current area is refreshed.
            AreaInfo locationArea = MJAreaManager.getLocationArea();
            isLocation = locationArea != null;
            if (!isLocation) {
                locationArea = MJAreaManager.getCurrentArea();
            }
            updateWeatherFromWidget(isLocation, locationArea);
        }

    }
}
