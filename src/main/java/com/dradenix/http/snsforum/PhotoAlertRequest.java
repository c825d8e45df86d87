/*
 * Asks whether the alert page should show its photo entry.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PhotoAlertResult;
import com.dradenix.requestcore.MJToEntityRequest;

/**
 * The alert page's photo entry: whether to show it, its text and picture, and where it leads.
 */
public class PhotoAlertRequest extends MJToEntityRequest<PhotoAlertResult> {

    public PhotoAlertRequest() {
        // Extends MJToEntityRequest directly with a full address, so BaseNewLiveRequest's host
        // joining does not apply here.
        super("https://snsforum.api.dradenix.com/json/photo/alert");
    }
}
