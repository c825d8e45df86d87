/*
 * Display types for ad material, whose ids are distinct powers of two from 1 to 8192, so each sets
 * one separate bit of an integer. getTypeById maps a numeric id back to its constant.
 */
package com.dradenix.mjad.enumdata;

/**
 * 广告物料的展示类型
 */
public enum MojiAdShowType {
    SPLASH_IMAGE(1),//开屏的图片
    SPLASH_VIDEO(2),//闪屏的视频
    BG_IMAGE(4),//背景的图片
    BG_ANIMATION(8),//动画背景
    AVATAR_CLOTHING(16),//头像素材
    AVATAR_PROPERTY(32),//头像上物体素材
    AVATAR_ANIMATION(64),//头像动画素材
    AVATAR_SENTENCE(128),//头像替换语句素材
    UTIL_ONLY_IMAGE(256),//工具-纯图
    UTIL_IMAGE_WORDS(512),//工具-图片+文字
    UTIL_ONLY_WORDS(1024),//工具-纯文字
    UTIL_ONLY_ICON(2048),//工具-仅icon
    UTIL_ICON_WORDS(4096),//工具-icon+文字
    UTIL_MP3(8192),//MP3
    ;
    public int id;

    MojiAdShowType(int id) {
        this.id = id;
    }

    public static MojiAdShowType getTypeById(int id) {
        // Only exact single ids match. Combined bits such as 6 (2|4), zero, or any unknown id fall
        // to the default and return SPLASH_IMAGE. The result is never null.
        switch (id) {
            case 1:
            default:
                return SPLASH_IMAGE;
            case 2:
                return SPLASH_VIDEO;
            case 4:
                return BG_IMAGE;
            case 8:
                return BG_ANIMATION;
            case 16:
                return AVATAR_CLOTHING;
            case 32:
                return AVATAR_PROPERTY;
            case 64:
                return AVATAR_ANIMATION;
            case 128:
                return AVATAR_SENTENCE;
            case 256:
                return UTIL_ONLY_IMAGE;
            case 512:
                return UTIL_IMAGE_WORDS;
            case 1024:
                return UTIL_ONLY_WORDS;
            case 2048:
                return UTIL_ONLY_ICON;
            case 4096:
                return UTIL_ICON_WORDS;
            case 8192:
                return UTIL_MP3;
        }
    }
}
