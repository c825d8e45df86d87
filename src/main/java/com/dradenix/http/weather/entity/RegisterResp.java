/*
 * Holds the device registration answer; toString appends udid, uaid and status to the base text
 * and leaves out both times.
 */
package com.dradenix.http.weather.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 设备注册结果：udid、uaid 及注册时间（毫秒），status 1 为新设备
 */
public class RegisterResp extends MJBaseRespRc {
    public String udid;
    public long udidRegTime;
    public String uaid;
    public long uaidRegTime;
    public int status;

    @Override
    public String toString() {
        return super.toString() + ", udid:" + udid + ", uaid:" + uaid + ", status:" + status;
    }
}
