/*
 * Priority tiers an ad position can be served from, each tier built with an id and a separate
 * value.
 */
package com.dradenix.mjad.enumdata;

/**
 * 广告位走的哪一层统计
 */
public enum MojiAdPositionStat {
    AD_UNAVAILABLE(0, 1),//广告为空或者过期或者无效，第七层
    AD_SELF_PRIORITY(1, 2),//自己家广告优先
    AD_THIRD_SDK_PRIORITY(2, 3),//第三方sdk广告优先
    AD_THIRD_API_PRIORITY(3, 4);//第三方api广告优先

    private int mId, mValue;

    MojiAdPositionStat(int id, int value) {
        this.mId = id;
        this.mValue = value;
    }
}
