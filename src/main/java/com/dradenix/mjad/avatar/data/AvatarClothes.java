/*
 * Clothes logo ad data: a static image, or a dynamic animation when the flag is set.
 */
package com.dradenix.mjad.avatar.data;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.MojiRecordData;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;

/**
 * 衣服logo实体
 */

public class AvatarClothes extends MojiRecordData {
    /**
     * Defaults to false, so the static imageInfo applies unless dynamic data is flagged.
     */
    public boolean isDynamicMona = false;
    public AdImageInfo imageInfo;           //图片数据

    public AvatarDynamicMona avatarDynamicMona;

    public MojiAdPositionStat adPositionStat;
}
