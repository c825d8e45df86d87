/*
 * Serializable description of one avatar: names, download URLs, voice data, dates, download
 * progress and state. A new instance starts in the not-downloaded state and with an empty
 * VoiceStat, so status and stat are non-null until a caller replaces them.
 */
package com.dradenix.mjad.avatar.data;

import com.dradenix.http.assist.voice.VoiceStat;

import java.io.Serializable;

public class AvatarInfo implements Serializable {
    public long insertTime;

    public int sex;
    public String name;//名称
    public String prefix;//前缀
    public String bkurl;//背景url
    public String durl;//形象url
    public String cardurl;//卡片url
    public String faceurl;// faceurl
    public String details;//详情
    public String cardValidTimeDetails;
    public String key;// 形象key

    public int id;  //id
    public int rankDetail;

    public String avatarName;
    public String avatarDownUrl;
    /**
     * Non-null by default; setStat can replace it with null, since it does no check.
     */
    public VoiceStat stat = new VoiceStat();
    public int voiceId;
    public String voiceUrl;//声音下载的url
    public String trialUrl;
    public int type;
    public long updateTime;
    public long useNum;

    public String strartDate;
    public String endDate;
    public int progress;
    /**
     * Later changes of state must be set here by the callers.
     */
    public AVATAR_STATUS status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
    public boolean isNew;
    public boolean isShowAdSign;

    public VoiceStat getStat() {
        return stat;
    }

    public void setStat(VoiceStat stat) {
        this.stat = stat;
    }

    /**
     * Sets both fields together so that a type and its id are never updated apart.
     */
    public void setTypeAndId(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
