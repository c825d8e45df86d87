/*
 * Fetches one user's profile by sns_id, the same key that the hot, praised and monthly picture
 * lists use.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.InformationResult;

/**
 * A user's profile; 0 is the signed-in user.
 */
public class InformationRequest extends BaseNewLiveRequest<InformationResult> {

    public InformationRequest(long snsId) {
        super("user/personal/json/information");
        addKeyValue("sns_id", snsId);
    }
}
