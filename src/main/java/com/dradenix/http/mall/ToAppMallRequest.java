/*
 * Sends one review to the comment-add endpoint using the base request's default method, unlike the
 * pay requests, which post JSON.
 */
package com.dradenix.http.mall;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Posts a review of a mall item: its title, text, score (1 to 5) and the photo urls joined by commas.
 */
public class ToAppMallRequest extends MJToEntityRequest<MJBaseRespRc> {
    /**
     * The constructor does not check the score; callers keep it within 1 to 5.
     */
    public ToAppMallRequest(int goodId, String title, String content, int score, String pictureUrls) {
        super("https://mall.api.weather.example/json/comment/add");
        addKeyValue("good_id", goodId);
        addKeyValue("title", title);
        addKeyValue("content", content);
        addKeyValue("score", score);
        addKeyValue("picture_urls", pictureUrls);
    }
}
