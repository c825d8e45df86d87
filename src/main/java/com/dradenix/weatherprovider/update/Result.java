/*
 * Carries an update outcome code; only 0 means success.
 */
package com.dradenix.weatherprovider.update;

public class Result {
    /**
     * Starts at 1, so an unset result reads as a failure.
     */
    public int code = 1;

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "Weather Update Result code:" + code;
    }

}
