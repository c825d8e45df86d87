/*
 * Third-party ad partners, each with an id. The ids are not consecutive: 3 to 5 are absent.
 * getThirdPartener converts the launch-server partner enum to this one by matching constant names.
 */
package com.dradenix.mjad.enumdata;

import com.dradenix.launchserver.AdCommonInterface;

/**
 * 第三方广告的枚举
 */
public enum ThirdAdPartener {
    PARTENER_NONE(0),//不是第三方广告
    PARTENER_GDT(1),//广点通
    PARTENER_BAIDU(2),//百度
    PARTENER_SXYJ(6),//上线易积
    PARTENER_TOUTIAO(7);//头条
    private int id;

    ThirdAdPartener(int id) {
        this.id = id;
    }

    public static ThirdAdPartener getThirdPartener(AdCommonInterface.AdPartener type) {
        // Any constant without a matching case falls to PARTENER_NONE. A null type throws
        // NullPointerException, because a switch on an enum dereferences its value.
        switch (type) {
            case PARTENER_NONE:
                return ThirdAdPartener.PARTENER_NONE;
            case PARTENER_BAIDU:
                return ThirdAdPartener.PARTENER_BAIDU;
            case PARTENER_GDT:
                return ThirdAdPartener.PARTENER_GDT;
            case PARTENER_SXYJ:
                return ThirdAdPartener.PARTENER_SXYJ;
            case PARTENER_TOUTIAO:
                return ThirdAdPartener.PARTENER_TOUTIAO;
            default:
                return ThirdAdPartener.PARTENER_NONE;
        }
    }

    public int getId() {
        return id;
    }
}
