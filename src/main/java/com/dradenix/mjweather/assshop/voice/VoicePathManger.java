/*
 * Builds file and directory paths for avatar voice packs from the VoiceConstants roots and from
 * the avatar id and voice sex that VoiceDataManager holds. Every directory getter creates its
 * directory through FileTool before returning it, so each call has a disk side effect. The
 * current-avatar getters read the avatar id at call time, and getVoiceFileName adds a prefix based
 * on voice sex.
 */
package com.dradenix.mjweather.assshop.voice;

import com.dradenix.mjweather.assshop.voice.modle.VoiceDataManager;
import com.dradenix.mjweather.voice.VoiceConstants;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.tool.FileTool;

import java.io.File;

public class VoicePathManger {
    /**
     * 按语音性别给文件名加前缀
     */
    public String getVoiceFileName(String fileName) {
        // 语音分男女声
        VoiceDataManager voiceDataManager = new VoiceDataManager();
        // The prefix is added when the voice language is CN or the current avatar id is not 1;
        // otherwise the name comes back unchanged. For example, rain.mp3 with voice sex 0 becomes
        // f_rain.mp3, and any other sex gives m_rain.mp3.
        if (SettingCenter.getInstance().getVoiceLanguage().name().equals("CN")
                || voiceDataManager.getAvatarId() != 1) {
            if (new VoiceDataManager().getVoiceSex() == 0) {
                fileName = "f_" + fileName;
            } else {
                fileName = "m_" + fileName;
            }
        }
        return fileName;
    }

    /**
     * 获取默认下载的男声或女声语音包路径
     */
    public String getGenderVoiceDir() {
        String path;
        // Voice sex 0 selects the female default directory, and any other value selects the male
        // one.
        if (new VoiceDataManager().getVoiceSex() == 0) {
            path = VoiceConstants.defaultFemaleDir;
        } else {
            path = VoiceConstants.defaultMaleDir;
        }

        FileTool.createDir(path);
        return path;
    }

    /**
     * 获取avatar试听语音
     */
    public String getTrailFilePath(int avatarId) {
        String dir = getVoiceDir(avatarId);
        return new File(dir, "voice_trail.mp3").getAbsolutePath();
    }

    /**
     * 获取当前avatar语音路径
     */
    public String getCurrentVoiceDir() {
        return getVoiceDir(new VoiceDataManager().getAvatarId());
    }

    /**
     * 获取当前avatar备选语音路径
     */
    public String getCurrentAltVoiceDir() {
        return getAltVoiceDir(new VoiceDataManager().getAvatarId());
    }

    /**
     * 根据avatar Id 获取语音路径
     */
    public String getVoiceDir(int avatarId) {
        // Nothing is inserted between the root and the id, so the root string supplies the
        // separator, e.g. id 12 gives voiceDir followed by 12/.
        String path = VoiceConstants.voiceDir + String.valueOf(avatarId) + "/";
        FileTool.createDir(path);
        return path;
    }

    /**
     * 根据avatar Id 获取备选语音路径
     */
    public String getAltVoiceDir(int avatarId) {
        String path = VoiceConstants.handleDir + String.valueOf(avatarId) + "/";
        FileTool.createDir(path);
        return path;
    }
}
