/*
 * Serializable suit ad payload from the launch server: ad ids, global button and boot texts,
 * position data, and the prop, avatar, clothes and assist detail pieces. It also carries a list of
 * cards and a list of replace ids. Any of these fields can be null when the payload lacks them.
 */
package com.dradenix.mjad.avatar.data;

import com.dradenix.launchserver.AdCommonInterface;

import java.io.Serializable;
import java.util.List;

public class AvatarSuitAdInfo implements Serializable {
    public long advert_id;
    public long ad_id;
    public String global_button_text;
    public String global_boot_text;
    public AdCommonInterface.AdPositionStat pos_stat;
    public AdCommonInterface.AdPosition position;
    public AvatarProperty avatarProperty;
    public AvatarClothInfo avatar;
    public AvatarInfo avatarInfo;
    public AdCommonInterface.AssistClothesAdvert clothes;
    public AdCommonInterface.AssistDetail assist_detail;
    public List<AvatarCard> mAvatarCardList;
    public List<Integer> replaceIds;
}
