/*
 * Preference store for voice shop settings, named by PreferenceNameEnum.VOICE_SHOP. The enum
 * constants are the keys passed to the inherited getters and setters.
 */
package com.dradenix.mjweather.assshop.voice.modle;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class VoiceSharedPref extends BasePreferences {

    public VoiceSharedPref(Context context) {
        super(context);
    }

    public static enum KeyConstant implements IPreferKey {
        VOICE_USING_ID, VOICE_USING_SEX, USING_VOICE_END_TIME, ADD_DEFAULT_CLOCK;
    }

    @Override
    public String getPreferenceName() {
        return PreferenceNameEnum.VOICE_SHOP.toString();
    }

    @Override
    public int getPreferenceMode() {
        // 0 is the value of Android's Context.MODE_PRIVATE.
        return 0;
    }

}
