/*
 * Keeps one cached HTTPDNS row; ID joins domain and sp with an underscore, so domain d on sp wifi
 * gets the id d_wifi.
 */
package com.dradenix.httpdns.model;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * A cached domain row with its IPs; one row per domain and network (sp).
 */
@Keep
public class DomainModel {
    public String id;
    public String domain;
    public String sp;
    public long ttl;
    public long updateTime;
    public long lastFailTime;
    public ArrayList<IpModel> ipModelArr;

    public static String ID(String domain, String sp) {
        return domain + "_" + sp;
    }
}
