/*
 * Holds a reply listing allergy articles, where each Article carries its id, title, label, source,
 * link, comment count, width and height.
 */
package com.dradenix.http.allergy.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

/**
 * @Describe: 过敏资讯推荐实体
 */

public class AllergyArticleBean extends MJBaseRespRc {

    public ArrayList<Article> article_list;

    public class Article
    {
        public int comment_num;
        public long id;
        public String label;
        public int width;
        public int height;
        public String title;
        public String url;
        public String source;
    }
}
