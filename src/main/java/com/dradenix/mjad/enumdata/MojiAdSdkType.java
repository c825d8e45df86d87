package com.dradenix.mjad.enumdata;

/**
 * 第三方SDK 广告的打开类型
 */
public enum MojiAdSdkType {

    OPEN_URL(0),//跳到我们自己的webview页面
    OPEN_JD(1),//打开京东页面
    OPEN_TAOBAO(2),//打开淘宝的首页页面
    ;
    /**
     * Ids 0 to 2 follow declaration order; callers read this field directly.
     */
    public int id;

    MojiAdSdkType(int id) {
        this.id = id;
    }

}
