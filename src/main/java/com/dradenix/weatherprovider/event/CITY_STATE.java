/*
 * Enumerates the states a city's location and weather update can be in, with two predicates that
 * group them and log each result under a fixed tag.
 */
package com.dradenix.weatherprovider.event;

import com.dradenix.tool.log.MJLogger;

public enum CITY_STATE {

    UPDATE, SUCCESS, FAIL,
    LOCATION_FAIL,
    PERMISSION_FAIL,
    NORMAL, NET_UNAVIABLE, NO_NET, RETRY, LOCATION_CLOSE,
    SERVER_ERROR,
    TIME_OUT,
    SERVER_NO_DATA,
    ACCURACY_LOW;

    /**
     * 有效时间
     */
    public static final long EFFECTIVE_TIME = 3000L;

    private static final String TAG = "CITY_STATE";

    public boolean isFail() {
        // Six constants count as failure; NET_UNAVIABLE, SERVER_ERROR, TIME_OUT and ACCURACY_LOW
        // do not.
        boolean isFail = (this == FAIL || this == LOCATION_FAIL ||
                this == PERMISSION_FAIL || this == NO_NET ||
                this == LOCATION_CLOSE || this == SERVER_NO_DATA);
        MJLogger.d(TAG, "isFail: " + isFail);
        return isFail;
    }

    public boolean isRealUpdate() {
        boolean isRealUpdate = (this == UPDATE || this == RETRY);
        MJLogger.d(TAG, "isRealUpdate: " + isRealUpdate);
        return isRealUpdate;
    }

}
