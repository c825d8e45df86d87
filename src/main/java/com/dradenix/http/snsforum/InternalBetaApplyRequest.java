/*
 * Sends the beta application with no keys at all, so the request carries only its path.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.BetaApplyInfoResult;

/**
 * Applies the signed-in user for the closed beta; the answer's status tells whether it is accepted.
 */
public class InternalBetaApplyRequest extends BaseNewLiveRequest<BetaApplyInfoResult> {

    public InternalBetaApplyRequest() {
        super("forum/beta/json/apply");
    }
}
