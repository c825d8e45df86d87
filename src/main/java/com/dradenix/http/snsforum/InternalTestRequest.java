/*
 * Fetches the beta description; it has no parameters and shares its path prefix with
 * InternalBetaApplyRequest.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.ClosedBetaInfoResult;

/**
 * The closed beta's description: group key, participants and pictures.
 */
public class InternalTestRequest extends BaseNewLiveRequest<ClosedBetaInfoResult> {

    public InternalTestRequest() {
        super("forum/beta/json/info");
    }
}
