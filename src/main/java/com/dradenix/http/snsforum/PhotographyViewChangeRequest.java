/*
 * Fetches the next photography videos using only a cursor, as LiveHomeCityChangeRequest does for
 * cities.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PhotographyVideoChangeResult;

/**
 * The next photography videos of the photo home.
 */
public class PhotographyViewChangeRequest extends BaseNewLiveRequest<PhotographyVideoChangeResult> {

    public PhotographyViewChangeRequest(String pageCursor) {
        super("forum/home/json/video_change");
        addKeyValue("page_cursor", pageCursor);
    }
}
