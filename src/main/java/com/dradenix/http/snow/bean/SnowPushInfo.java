/*
 * Answers SnowIsSubscribeRequest; detail_url points to the page that explains the subscription.
 */
package com.dradenix.http.snow.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * is_sub_push 1 means subscribed.
 */
public class SnowPushInfo extends MJBaseRespRc {
    public int is_sub_push;
    public String detail_url;
}
