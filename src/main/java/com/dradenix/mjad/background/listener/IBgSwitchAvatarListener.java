package com.dradenix.mjad.background.listener;

/**
 * Description : 背景广告的"分身"头像状态监听器
 */

public interface IBgSwitchAvatarListener {

    /**
     * 背景头像的展示控制
     * @param type 0=默认,1=头像,2=关闭
     */
    void onBgAvatarSwitch(int type);

    /**
     * 背景广告的关闭按钮点击事件的监听
     */
    void onCloseBgBtnAvatarSwitch();
}
