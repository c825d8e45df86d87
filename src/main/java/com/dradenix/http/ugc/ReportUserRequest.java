/*
 * Sends only the reported user's sns_id and expects the base response.
 */
package com.dradenix.http.ugc;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Reports a user.
 */
public class ReportUserRequest extends UGCBaseRequest<MJBaseRespRc> {

    public ReportUserRequest(String snsId) {
        super("sns/json/user/report");
        addKeyValue("sns_id", snsId);
    }
}
