/*
 * Fetches one picture by its string id and always sends from_world alongside it as an int flag.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PictureDetailResult;

/**
 * One picture with its place, weather and author; fromWorld 1 when opened from the world list.
 */
public class PictureDetailRequest extends BaseNewLiveRequest<PictureDetailResult> {

    public PictureDetailRequest(String pictureId, int fromWorld) {
        super("forum/picture/json/picture_detail");
        addKeyValue("picture_id", pictureId);
        addKeyValue("from_world", fromWorld);
    }
}
