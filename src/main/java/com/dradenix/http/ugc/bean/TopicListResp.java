/*
 * Response extending MJBaseRespRc with a DynamicBean list that starts empty.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class TopicListResp extends MJBaseRespRc {
    public ArrayList<DynamicBean> list =  new ArrayList<DynamicBean>();
}
