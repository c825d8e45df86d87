/*
 * Fetches the tags for a forum and coterie pair; the reply is parsed as TagList.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TagList;

public class GetTagRequest extends ForumBaseRequest<TagList> {

    public GetTagRequest(int forumId, String coterieId) {
        super("forum/json/get_tag");
        addKeyValue("forum_id", forumId);
        addKeyValue("coterie_id", coterieId);
    }

}
