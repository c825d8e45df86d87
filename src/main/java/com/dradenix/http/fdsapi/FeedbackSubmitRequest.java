/*
 * Submits feedback to feedback/submit with push type and title.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class FeedbackSubmitRequest extends FdsApiBaseRequest<MJBaseRespRc> {
    public FeedbackSubmitRequest(int pushType, String fromCard, String title, String optionId) {
        super("feedback/submit");
        addKeyValue("push_type", pushType);
        // The fromCard argument is sent under the h5_url key, and optionId under option_ids.
        addKeyValue("h5_url", fromCard);
        addKeyValue("title", title);
        addKeyValue("option_ids", optionId);
    }
}
