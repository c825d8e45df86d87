/*
 * Carries the subscribed place; SubPush is Serializable, and SnowCancelSubscribeRequest reads its
 * address, lat and lon.
 */
package com.dradenix.http.snow.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;

/**
 * The subscribed place; status 0 means pushes are on, 1 off.
 */
public class SnowPushDetail extends MJBaseRespRc {
    public SubPush sub_push;

    public static class SubPush implements Serializable {
        public String address;
        public double lat;
        public double lon;
        public int status;
    }
}
