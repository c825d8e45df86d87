/*
 * Fetches feedback content from feedback/content with no parameters, parsed as FeedbackContent.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.FeedbackContent;

public class FeedbackContentRequest extends FdsApiBaseRequest<FeedbackContent> {
    public FeedbackContentRequest() {
        super("feedback/content");
    }
}
