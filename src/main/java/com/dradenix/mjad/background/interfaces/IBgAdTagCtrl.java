package com.dradenix.mjad.background.interfaces;

import com.dradenix.mjad.background.data.AdBg;

/**
 * Description : 背景广告的Tag标签的控制接口
 */

public interface IBgAdTagCtrl {

    /**
     * 展示tag标签相关的控件
     * @param bgAdData
     */
    void onBgAdViewVisible(AdBg bgAdData);

    /**
     * 隐藏tag标签相关的控件
     * @param isFade
     */
    void onBgAdViewGone(boolean isFade);

}
