/*
 * Receives the trimmed entrance list after a tool grid update.
 */
package com.dradenix.mjweather.tabme;

import com.dradenix.http.me.MeServiceEntity;

import java.util.List;

public interface IUpdateTabView {
    void updateEntrances(List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> mDataList);
}
