/*
 * Holds version information (code, link, title, description, a force-update marker and a second
 * code named mGrayCode) as a Serializable object whose strings start empty. toString shows the
 * values only in debug mode.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;

public class Version implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mCode;
    public String mUrl = "";
    public String mTitle = "";
    public String mDescription = "";
    public int mForceUpdate;
    public long mGrayCode;

    @Override
    public String toString() {
        // Outside debug mode only Object's default class-name-and-hash text is returned.
        if (MJLogger.isDebugMode()) {
            return "Version{" +
                    "mCode=" + mCode +
                    ", mUrl='" + mUrl + '\'' +
                    ", mTitle='" + mTitle + '\'' +
                    ", mDescription='" + mDescription + '\'' +
                    ", mForceUpdate=" + mForceUpdate +
                    ", mGrayCode=" + mGrayCode +
                    '}';
        } else {
            return super.toString();
        }
    }
}
