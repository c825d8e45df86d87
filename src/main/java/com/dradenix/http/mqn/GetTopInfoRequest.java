/*
 * Request typed to TopInfoResp whose only constructor is protected and passes null as the
 * sub-path.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopInfoResp;

public class GetTopInfoRequest extends ForumBaseRequest<TopInfoResp> {
    protected GetTopInfoRequest() {
        super(null);
    }
}
