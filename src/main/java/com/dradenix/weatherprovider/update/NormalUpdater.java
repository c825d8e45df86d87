/*
 * Refreshes weather for a fixed area with no locating step. It runs the same device registration
 * and update-flag bookkeeping as the location updater, then calls updateWeather on the stored
 * areaInfo and discards the returned Result.
 */
package com.dradenix.weatherprovider.update;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.ProcessPrefer;

public class NormalUpdater extends BaseUpdater implements Updater {

    NormalUpdater(WeatherUpdateListener listener, AreaInfo areaInfo, int language) {
        super(listener, language);
        this.areaInfo = areaInfo;
    }

    @Override
    public void update() {
        Result result = new Result();
        registerDevice(result);
        // Code 4 resets the update flag and seeds the update time in seconds only if none is
        // stored.
        if (result.code == 4) {
            ProcessPrefer processPrefer = new ProcessPrefer();
            processPrefer.setUpdateFlag("0");
            if (processPrefer.getUpdateTime() == 0) {
                processPrefer.setUpdateTime(System.currentTimeMillis() / 1000);
            }
        }
        updateWeather(areaInfo);
    }
}
