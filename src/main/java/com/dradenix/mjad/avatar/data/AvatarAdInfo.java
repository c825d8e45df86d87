/*
 * Serializable combined avatar ad result holding prop, clothes and card data, each of which may be
 * absent.
 */
package com.dradenix.mjad.avatar.data;

import com.dradenix.mjad.base.data.MojiRecordData;

import java.io.Serializable;

public class AvatarAdInfo extends MojiRecordData implements Serializable {
    /**
     * 浮标数据
     */
    public AvatarProperty avatarProperty;
    /**
     * 衣服数据
     */
    public AvatarClothes avatarClothes;

    /**
     * 卡片数据
     */
    public AvatarCard avatarCard;
}
