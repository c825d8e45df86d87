/*
 * Extends ZakerBaseFeed with a session id and ad data, and can fill itself from another
 * ZakerBaseFeed. buidler copies the base fields into this object and returns it so the call can be
 * chained, and translateZakerFeed wraps it with a null check. The class is Serializable, and
 * ArticleDetailsActivity reads it back with getSerializableExtra.
 */
package com.dradenix.mjweather.feed.data;

import com.dradenix.http.fdsapi.entity.ZakerBaseFeed;
import com.dradenix.mjad.common.data.AdCommon;

public class ZakerFeed extends ZakerBaseFeed {

    private static final long serialVersionUID = 1L;
    /**
     * Not copied by buidler, so sessionId and adCommon keep the values they had before the copy.
     */
    public String sessionId;
    public AdCommon adCommon;

    /**
     * Copies field by field with plain assignment, so reference-typed fields end up shared with
     * the source object rather than duplicated. A null source leaves this object unchanged and
     * still returns it.
     */
    public ZakerFeed buidler(ZakerBaseFeed feed) {
        if (null != feed) {
            // ZakerBaseFeed
            this.is_last_position = feed.is_last_position;
            this.previous_feed = feed.previous_feed;
            this.next_feed = feed.next_feed;
            this.clicked = feed.clicked;
            this.banner_height = feed.banner_height;
            this.banner_url = feed.banner_url;
            this.banner_width = feed.banner_width;
            this.category_id = feed.category_id;
            this.create_time = feed.create_time;
            this.publish_time = feed.publish_time;
            this.show_type = feed.show_type;
            this.praise_number = feed.praise_number;
            this.feed_desc = feed.feed_desc;
            this.feed_expand = feed.feed_expand;
            this.feedExpand = feed.feedExpand;
            this.feed_id = feed.feed_id;
            this.feed_title = feed.feed_title;
            this.feed_url = feed.feed_url;
            this.flag = feed.flag;
            this.source = feed.source;
            this.image_list = feed.image_list;
            this.weight = feed.weight;
            this.full_banner_url = feed.full_banner_url;
            this.full_feed_url = feed.full_feed_url;
            this.full_icon_url = feed.full_icon_url;
            this.comment_number = feed.comment_number;
            this.rec_json = feed.rec_json;
            this.reco_type = feed.reco_type;
            this.wap_type = feed.wap_type;
            this.from_type = feed.from_type;
            this.sup_comment = feed.sup_comment;
            this.sup_praise = feed.sup_praise;
            this.action_type = feed.action_type;
            this.article_id = feed.article_id;
            this.action_from = feed.action_from;
            this.channel_code = feed.channel_code;
            this.token = feed.token;
            this.click_parameter = feed.click_parameter;
            this.general_type = feed.general_type;
            this.third_is_video = feed.third_is_video;

            // Any base field missing from either block is not copied and keeps its previous value
            // on this object.
            this.color = feed.color;
            this.content = feed.content;
            this.createTime = feed.createTime;
            this.forumId = feed.forumId;
            this.icon = feed.icon;
            this.id = feed.id;
            this.name = feed.name;
            this.showCount = feed.showCount;
            this.showName = feed.showName;
            this.showNameColor = feed.showNameColor;
            this.topic_list = feed.topic_list;
            this.nick = feed.nick;
            this.replyNum = feed.replyNum;
            this.content_source = feed.content_source;
            this.tag = feed.tag;
            this.tag_new = feed.tag_new;
            this.type = feed.type;
            this.is_h5 = feed.is_h5;
            this.h5_url = feed.h5_url;
            this.native_param = feed.native_param;
            this.width = feed.width;
            this.height = feed.height;
            this.title = feed.title;
            this.banner_id = feed.banner_id;
            this.comment_count = feed.comment_count;
            this.subject_cmcount = feed.subject_cmcount;
            this.subject_type = feed.subject_type;
            this.browse_number = feed.browse_number;
            this.video_h = feed.video_h;
            this.video_w = feed.video_w;
        }
        return this;
    }

    public ZakerFeed translateZakerFeed(ZakerBaseFeed bf) {
        // Unlike buidler, a null input returns null here rather than this object.
        if (bf == null) {
            return null;
        }
        return buidler(bf);
    }
}
