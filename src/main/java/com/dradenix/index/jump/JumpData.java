/*
 * Adapts one index content item to IWindowData so it can drive a jump dispatch such as
 * IndexClickListener's. Only the link type, link sub-type, link parameter and id are read from the
 * wrapped item. Every other getter returns null, or 0 for the show type.
 */
package com.dradenix.index.jump;

import com.dradenix.http.index.IndexResp;
import com.dradenix.http.show.IWindowData;

public class JumpData implements IWindowData {

    private final IndexResp.IndexRegionListBean.IndexContentListBean content;

    /**
     * The content must be non-null, since the link and id getters read it on every call.
     */
    public JumpData(IndexResp.IndexRegionListBean.IndexContentListBean content) {
        this.content = content;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getLinkSubType() {
        return content.link_sub_type;
    }

    @Override
    public int getLinkType() {
        return content.link_type;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getLinkParam() {
        return content.link_param;
    }

    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public long getId() {
        return content.content_id;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public int getShowType() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
