/*
 * Asks the banner list endpoint for one forum and coterie; forum_id and type are sent as ints, and
 * the result is parsed as TopicBanner.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicBanner;

public class BannerListRequest extends ForumBaseRequest<TopicBanner> {

    public BannerListRequest(String coterieId, int forumId, int type) {
        super("banner/json/list_banner");
        addKeyValue("forum_id", forumId);
        addKeyValue("coterie_id", coterieId);
        addKeyValue("type", type);
    }
}
