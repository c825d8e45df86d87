/*
 * Answer type of TyphoonDetailInfoRequest: one TyphoonDetailInfo per active typhoon.
 */
package com.dradenix.http.show;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Answer of the typhoon detail request: the active typhoons.
 */
public class TyphoonDetailList extends MJBaseRespRc {
    public List<TyphoonDetailInfo> typhoon_resbean_list;
}
