package com.dradenix.mjad.background.interfaces;

import com.dradenix.mjad.background.creater.BgAdViewCreater;
import com.dradenix.mjad.background.data.AdBg;

/**
 * Description : 背景广告的数据显示接口control
 */

public interface IBgAdCtrl {

    /**
     * 设置并且使用bgAdData的广告信息对当前AdBgView信息数据加载赋值
     * @param bgAdData
     */
    void showBgAd(AdBg bgAdData);

    /**
     * 改变背景广告的显隐
     */
    void setAdVisible(boolean visible);

    /**
     * 分身广告数据展示
     */
    void setAvatarShown(boolean avatarShow);

    /**
     * 用于AdBgView创建初始时进行数据传递
     * @param adBgViewCreater
     */
    void setViewCreater(BgAdViewCreater adBgViewCreater);
}
