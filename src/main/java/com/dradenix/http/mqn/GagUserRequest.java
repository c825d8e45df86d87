/*
 * Sends a gag action for one user, with sns_id as a string, user_id as an int and a free-text
 * reason.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class GagUserRequest extends ForumBaseRequest<MJBaseRespRc> {
    public GagUserRequest(String snsId, int userId, String reason) {
        super("user/json/gag_user");
        addKeyValue("sns_id", snsId);
        addKeyValue("user_id", userId);
        addKeyValue("reason", reason);
    }
}
