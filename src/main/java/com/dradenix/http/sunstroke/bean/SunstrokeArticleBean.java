/*
 * Maps one article page: each Article has its id, title, source, label, comment count, showType
 * and a list of Icon items holding image addresses.
 */
package com.dradenix.http.sunstroke.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * 中暑资讯: one page of articles.
 */
public class SunstrokeArticleBean extends MJBaseRespRc {
    /**
     * Gson leaves this null when the response has no article_list key.
     */
    public List<Article> article_list;

    public static class Article {
        public long id;
        public String title;
        public String source;
        public String label;
        public int commentNum;
        /** 0 and 3 are picture rows, chosen by the number of icons. */
        public int showType;
        public List<Icon> iconList;
    }

    public static class Icon {
        public String url;
    }
}
