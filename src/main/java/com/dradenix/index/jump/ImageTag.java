/*
 * Pairs a list position with the index content item shown there, using public mutable fields.
 */
package com.dradenix.index.jump;

import com.dradenix.http.index.IndexResp;

public class ImageTag {
    public int position;
    public IndexResp.IndexRegionListBean.IndexContentListBean content;

    public ImageTag(int position, IndexResp.IndexRegionListBean.IndexContentListBean content) {
        this.position = position;
        this.content = content;
    }
}
