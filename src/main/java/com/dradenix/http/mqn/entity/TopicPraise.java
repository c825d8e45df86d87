/*
 * Holds a single count integer on top of MJBaseRespRc.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class TopicPraise extends MJBaseRespRc{

    public int count;
}
