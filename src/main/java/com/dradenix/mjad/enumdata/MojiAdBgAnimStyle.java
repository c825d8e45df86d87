package com.dradenix.mjad.enumdata;

public enum MojiAdBgAnimStyle {
    STOP_WITH_KEEP(0),//正常结束
    STOP_WITH_GONE(3),//跳转到新的动画
    STOP_START_NEW_MATERIAL(1),//开一个新的流程
    STOP_START_KEEP_MATERIAL(2),//打开一个新流程 并且不清空素材
    START_WITH_LINK_EFFECT_1(4),//走链接等于1的流程
    START_WITH_LINK_EFFECT_2(5),//走链接等于2的流程
    LINK_EFFECT_1_NOTIFY(6),//通知链接等于1的动画immidiantly end 走淡出的流程
    LINK_EFFECT_1_END(7),//通知链接等于1的动画 走正常的header
    LINK_EFFECT_2_END(8)//通知链接等于2的动画 走正常的header
    ;
    /**
     * Ids do not follow declaration order: STOP_WITH_GONE is 3 while the next two are 1 and 2, so
     * never use ordinal() for id.
     */
    public int id;

    MojiAdBgAnimStyle(int id) {
        this.id = id;
    }
}
