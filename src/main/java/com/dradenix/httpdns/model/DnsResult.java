/*
 * One resolved address list with its update time, ttl and a memory-or-database source tag;
 * freshness comes from UpdateTimeConfig's shared windows, not from ttl.
 */
package com.dradenix.httpdns.model;

import androidx.annotation.Keep;

import com.dradenix.httpdns.config.UpdateTimeConfig;

import java.net.InetAddress;
import java.util.List;

/**
 * DNS解析结果
 */
@Keep
public class DnsResult {
    /**
     * 结果
     */
    private List<InetAddress> mAddressList;
    /**
     * 更新时间
     */
    private long updateTime;
    /**
     * 生效时间
     */
    private long ttl;

    private SOURCE source;

    public enum SOURCE {
        MEMORY,
        DATA_BASE
    }


    public List<InetAddress> getAddressList() {
        return mAddressList;
    }

    public SOURCE getSource() {
        return source;
    }

    public long getTtl() {
        return ttl;
    }

    public long getUpdateTime() {
        return updateTime;
    }


    /**
     * With default windows, a result updated 20 hours ago is still usable (20h < 36h) yet needs an
     * update (20h > 18h); a zero updateTime makes it unusable.
     */
    public boolean isUseAble() {
        //当前时间与更新时间之差小于有效期
        return System.currentTimeMillis() - updateTime < UpdateTimeConfig.getValidDuration();
    }

    /**
     * Strictly greater, so at exactly the refresh duration no update is needed yet.
     */
    public boolean needUpdate() {
        //当前时间与更新时间之差大于刷新时间
        return System.currentTimeMillis() - updateTime > UpdateTimeConfig.getRefreshDuration();
    }

    public void setAddressList(List<InetAddress> mAddressList) {
        this.mAddressList = mAddressList;
    }

    public void setSource(SOURCE source) {
        this.source = source;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }


    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setLastFailTime() {
    }

    @Override
    public String toString() {
        // Source is left out of this text.
        return "DnsResult{" +
                "mAddressList=" + mAddressList +
                ", updateTime=" + updateTime +
                ", ttl=" + ttl +
                '}';
    }
}
