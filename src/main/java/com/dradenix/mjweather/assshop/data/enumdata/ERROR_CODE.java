/*
 * Error kinds for no data, no network and timeout, each carrying a numeric id.
 */
package com.dradenix.mjweather.assshop.data.enumdata;

public enum ERROR_CODE {
    NODATA(0),
    NONET(1),
    TIMEOUT(2);
    public int mId;

    private ERROR_CODE(int id) {
        this.mId = id;
    }
}
