/*
 * Behaves as VideoAdapter over the same item list, overriding only the layout resource so each row
 * inflates item_forum.
 */
package com.dradenix.index;

import com.dradenix.http.index.IndexResp;

import java.util.List;

public class ForumAdapter extends VideoAdapter {
    public ForumAdapter(List<IndexResp.IndexRegionListBean.IndexContentListBean> indexList) {
        super(indexList);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_forum;
    }
}
