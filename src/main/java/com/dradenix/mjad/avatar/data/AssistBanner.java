/*
 * Serializable banner entry that carries jump targets, an avatar with its id, a trial URL and
 * voice data.
 */
package com.dradenix.mjad.avatar.data;

import java.io.Serializable;

public class AssistBanner implements Serializable {
    public int id;
    public String bannerUrl;
    public int jumpType;
    public String jumpUrl;
    //动态配置的形象icon
    public AvatarInfo avatarData;
    public int avatarId;

    public String trialUrl;
    public int voiceId;
    public String voiceUrl;//声音下载的url
    public int sex;
}
