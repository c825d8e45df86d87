/*
 * Callback that receives the entrance entry whose row was clicked.
 */
package com.dradenix.member.adapter;

import com.dradenix.http.me.MeServiceEntity;

public interface MemberMainClickListener {
    public void onclick(MeServiceEntity.EntranceRegionResListBean.EntranceResListBean bean);
}
