/*
 * Serializable copy of an AdCommonInterface.AdPublish. The converting constructor copies the URL,
 * start and end times, id and type; the no-arg constructor leaves them at null or zero.
 */
package com.dradenix.mjad.base.data;

import com.dradenix.launchserver.AdCommonInterface;

import java.io.Serializable;

/**
 * 发布广告信息
 */
public class AdPublish implements Serializable {

    /**
     * 广告链接
     */
    public String url;
    /**
     * 开始时间
     */
    public long startTime;
    /**
     * 结束时间
     */
    public long endTime;
    /**
     * 广告id
     */
    public long adId;
    /**
     * 广告类型
     */
    public int type;

    public AdPublish() {
    }

    /**
     * adPublish is dereferenced at once and must not be null.
     */
    public AdPublish(AdCommonInterface.AdPublish adPublish) {
        this.url = adPublish.getUrl();
        this.startTime = adPublish.getStartTime();
        this.endTime = adPublish.getEndTime();
        this.adId = adPublish.getAdId();
        this.type = adPublish.getType();
    }

}
