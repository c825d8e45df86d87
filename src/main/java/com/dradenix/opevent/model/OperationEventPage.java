/*
 * Each constant keeps a fixed page id string, which getPageStr returns; P_ME uses "my", the same
 * prefix the R_ME region codes carry in OperationEventRegion.
 */
package com.dradenix.opevent.model;

/**
 * 接入运营活动的页面及其 page_id
 */
public enum OperationEventPage {

    P_WEATHER_MAIN("w"),
    P_SAKURA_MAIN("sk1"),
    P_SHORT_DETAIL("w6"),
    P_WEATHER_CORRECT("w8"),
    P_AQI("w22"),
    P_DAILY_DETAIL("w4"),
    P_RED_LEAVES("w9"),
    P_MEMBER("v1"),
    P_MEMBER_ORDER("v2"),
    P_THUNDER_MAP("w10"),
    P_SETTING_FRAGMENT("m8"),
    P_SUNSTROKE_MAIN("hs1"),
    P_ME("my");

    private String mPage;

    OperationEventPage(String page) {
        mPage = page;
    }

    public String getPageStr() {
        return mPage;
    }
}
