/*
 * Reads and saves the voice settings: the voice id, kept in DefaultPrefer through VoiceSimpleData,
 * and the voice sex. Reads fall back to id 1 when the stored id has no voice files. Each save
 * forces a weather refresh for every area before storing the new values.
 */
package com.dradenix.mjweather.assshop.voice.modle;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.List;

public class VoiceDataManager {

    private VoiceSimpleData voiceData;

    /**
     * MJApplication.sContext must already be set, because the preference store is built from it.
     */
    public VoiceDataManager() {
        voiceData = new VoiceSimpleData(MJApplication.sContext);

    }

    public int getAvatarId() {
        // 过滤为白名单
        int avatarId = voiceData.getSavedAvatarId();
        if (!AvatarImageUtil.hasVoiceFiles(avatarId)) {
            avatarId = 1;
        }
        return avatarId;
    }

    public int getVoiceSex() {
        int voiceSex = voiceData.getUsingVoiceSex();
        return voiceSex;
    }


    /**
     * 保存声音设置
     */
    public void saveVoiceSettings(int avatarId, int male_female) {

        List<AreaInfo> list = MJAreaManager.getAllAreas();
        if (null != list) {
            for (AreaInfo locationInfo : list) {
                WeatherProvider.getInstance().markForceUpdate(locationInfo);
            }
        }

        int apply_avatarId = avatarId;
        // Both checks replace the requested id with 1, and the second applies whatever was
        // requested: saving 3 while the in-use avatar id is 8 stores 1.
        if (avatarId == 0) {
            apply_avatarId = 1;
        }

        int using_avatarId = new DefaultPrefer().getAvatarId();
        if (using_avatarId == 8) {
            apply_avatarId = 1;
        }
        voiceData.applyVoiceMode(apply_avatarId);
        voiceData.setVoiceSex(male_female);
    }
}
