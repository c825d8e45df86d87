/*
 * Response holding a list of short URL entries, each with short and long forms.
 */
package com.dradenix.share.entity;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Keep stops code shrinking from removing or renaming this class and its fields.
 */
@Keep
public class ShortUrlResp {

    public List<ShortUrl> urls;

    @Keep
    public class ShortUrl {
        public String result;
        public String url_short;
        public String url_long;
        public int type;
    }
}
