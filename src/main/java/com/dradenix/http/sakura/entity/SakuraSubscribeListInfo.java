/*
 * Answer of the subscription list, using the same entry type as the other spot lists.
 */
package com.dradenix.http.sakura.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * The subscribed spots.
 */
public class SakuraSubscribeListInfo extends MJBaseRespRc {
    public List<SakuraListContentInfo> spot_list;
}
