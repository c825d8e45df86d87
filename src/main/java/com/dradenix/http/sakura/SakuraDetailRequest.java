/*
 * Requests one spot's detail by sending its id, data source and spot kind; the answer is
 * SakuraDetailInfo.
 */
package com.dradenix.http.sakura;

import com.dradenix.http.sakura.entity.SakuraDetailInfo;

/**
 * One spot with its bloom dates and the user's subscription.
 */
public class SakuraDetailRequest extends SakuraBaseRequest<SakuraDetailInfo> {
    public SakuraDetailRequest(Long spotId, int dataSourceType, int spotType) {
        super("detail");
        // The boxed id is passed on as given; no null check happens here.
        addKeyValue("spot_id", spotId);
        addKeyValue("data_source_type", dataSourceType);
        addKeyValue("spot_type", spotType);
    }
}
