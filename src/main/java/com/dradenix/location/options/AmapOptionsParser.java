/*
 * Builds an AMap location option from MJLocationOptions by mapping the mode and copying the flags
 * and timings. Null options give the option exactly as constructed.
 */
package com.dradenix.location.options;

import com.amap.api.location.AMapLocationClientOption;

/**
 * 高德定位参数
 */
public class AmapOptionsParser implements IOptionsParser<AMapLocationClientOption> {
    @Override
    public AMapLocationClientOption parse(MJLocationOptions options) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        if (options == null) {
            return option;
        }
        // Hight_Accuracy, and any value other than the two named ones, falls to the default
        // branch.
        switch (options.locationMode) {
            case Battery_Saving:
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            case Device_Sensors:
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
            default:
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
        }
        option.setGpsFirst(options.gpsFirst);
        // Either flag turns on single-shot locating, so both must be false to get repeated
        // updates.
        option.setOnceLocation(options.onceLocation || options.onceLocationEnable);
        // needAddress defaults to true, so addresses are requested unless both flags are cleared.
        option.setNeedAddress(options.needAddress || options.needAddressEnable);
        option.setMockEnable(options.mockEnable);
        option.setSensorEnable(options.sensorEnable);
        // Zero or negative values leave the option's own interval untouched, and the HTTP timeout
        // below follows the same rule.
        if (options.interval > 0) {
            option.setInterval(options.interval);
        }
        if (options.httpTimeOut > 0) {
            option.setHttpTimeOut(options.httpTimeOut);
        }
        return option;
    }
}
