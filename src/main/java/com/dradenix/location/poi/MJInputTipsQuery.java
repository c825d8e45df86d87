/*
 * Holds a read-only keyword and city that MJInputTips copies into each source request.
 */
package com.dradenix.location.poi;

/**
 * 输入提示查询条件：关键字及城市
 */
public class MJInputTipsQuery {
    private String keyword;
    private String city;

    public MJInputTipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCity() {
        return city;
    }
}
