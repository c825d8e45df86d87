/*
 * Posts the page number to the articles path and maps the answer into SunstrokeArticleBean.
 */
package com.dradenix.http.sunstroke;

import com.dradenix.http.sunstroke.bean.SunstrokeArticleBean;

/**
 * 中暑资讯, one page of articles (pages count from 1).
 */
public class SunstrokeArticleRequest extends SunstrokeBaseRequest<SunstrokeArticleBean> {
    public SunstrokeArticleRequest(int page) {
        super("articles");
        addKeyValue("page", page);
    }
}
