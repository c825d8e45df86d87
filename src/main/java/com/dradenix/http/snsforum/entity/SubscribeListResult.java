package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Answer to subscribing.
 */
public class SubscribeListResult extends MJBaseRespRc {
}
