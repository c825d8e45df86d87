/*
 * Thin accessor over the voice settings: the voice sex lives in VoiceSharedPref, while the voice
 * id is read from and written to DefaultPrefer. Setting voice id 1 also forces a weather refresh
 * for every area, unless the voice language is CN.
 */
package com.dradenix.mjweather.assshop.voice.modle;

import android.content.Context;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.List;

/**
 * 方便使用起来的语音商城的详细类
 */
public class VoiceSimpleData {
    private VoiceSharedPref pref;

    public VoiceSimpleData(Context context) {
        pref = new VoiceSharedPref(context);
    }

    public int getUsingVoiceSex() {
        // Returns 0 when no sex has been saved yet.
        return pref.getInt(VoiceSharedPref.KeyConstant.VOICE_USING_SEX, 0);
    }

    public int getSavedAvatarId() {
        return new DefaultPrefer().getVoiceId();
    }


    public void setVoiceSex(int male_female) {
        pref.setInt(VoiceSharedPref.KeyConstant.VOICE_USING_SEX, male_female);
    }


    /**
     * 记录语音包
     */
    public void applyVoiceMode(int id) {
        new DefaultPrefer().setVoiceId(id);
        // The language is compared by enum constant name. Id 1 with any language other than CN
        // marks every area for a forced update; any other id only stores the value.
        if (id == 1 && !SettingCenter.getInstance().getVoiceLanguage().name().equals("CN")) {
            List<AreaInfo> list = MJAreaManager.getAllAreas();
            if (list != null) {
                for (AreaInfo locationInfo : list) {
                    WeatherProvider.getInstance().markForceUpdate(locationInfo);
                }
            }
        }
    }
}
