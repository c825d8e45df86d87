/*
 * Holds three voice strings that start empty, with isNull for checking whether any of them is set.
 * Detail.merge uses isNull to decide whether an incoming Voice replaces the current one.
 */
package com.dradenix.weatherprovider.data;

import android.text.TextUtils;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;

public class Voice implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mDomain = "";

    public String mBackground = "";

    public String mSequence = "";

    /**
     * TextUtils.isEmpty treats null and "" alike, so this is true only when every one of the three
     * strings is null or empty.
     */
    public boolean isNull(){
        return TextUtils.isEmpty(mDomain) && TextUtils.isEmpty(mBackground) && TextUtils.isEmpty(mSequence);
    }

    @Override
    public String toString() {
        // Field values are printed only in debug mode.
        if (MJLogger.isDebugMode()) {
            return "Voice{" +
                    "mDomain='" + mDomain + '\'' +
                    ", mBackground='" + mBackground + '\'' +
                    ", mSequence='" + mSequence + '\'' +
                    '}';
        } else {
            return super.toString();
        }
    }
}
