/*
 * Keeps two values in a private preference file named by getPreferenceName: the last call-up time
 * as a long and a random factor as an int. Each is read with a default of 0 when unset. All reads
 * and writes go through the BaseProcessSafePreference getters and setters, keyed by the CALLUPKEY
 * enum.
 */
package com.dradenix.callup.prefer;

import android.content.Context;

import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.preferences.core.IPreferKey;

public class MJCallUpPreference extends BaseProcessSafePreference {


    public enum CALLUPKEY implements IPreferKey {
        CALL_UP_TIME, // 上次拉活时间
        RANDOM_FACTOR, // 拉活的存储的随机因子

    }

    public MJCallUpPreference(Context context) {
        super(context,false);
    }


    public int getVersion() {
        return 0;
    }

    @Override
    public String getPreferenceName() {
        return "callup_prefer";
    }

    public long getCallUpTime() {
        return getLong(CALLUPKEY.CALL_UP_TIME, 0l);
    }

    public int getRandomFactor() {
        return getInt(CALLUPKEY.RANDOM_FACTOR, 0);
    }

    public void setCallUpTime(long value) {
        setLong(CALLUPKEY.CALL_UP_TIME, value);
    }

    public void setRandomFactor(int value) {
        setInt(CALLUPKEY.RANDOM_FACTOR, value);
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }
}
