/*
 * Record of one server IP row with id defaulting to -1, strings to empty and priority to 0;
 * toString builds a labelled multi-line text block.
 */
package com.dradenix.httpdns.model;

import androidx.annotation.Keep;

@Keep
public class IpModel {
    public long id = -1L;
    public String domain_id = "";
    public String ip = "";
    public int priority = 0;

    @Override
    public String toString() {
        String result = "*" + "\n";
        result += "-- 服务器id = " + id + "\n";
        result += "-- 服务器ip = " + ip + "\n";
        result += "-- 域名ID索引 = " + domain_id + "\n";
        result += "-- 优先级 = " + priority + "\n";
        result += "\n";
        return result;
    }
}
