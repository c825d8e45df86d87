/*
 * Carries one list of entrance entries, typed by the service entity's nested bean.
 */
package com.dradenix.redleaves.data;

import com.dradenix.http.me.MeServiceEntity;

import java.util.ArrayList;

public class BannerData extends RedLeavesData {
    public ArrayList<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> entranceList;
}
