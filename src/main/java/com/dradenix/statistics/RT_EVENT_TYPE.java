package com.dradenix.statistics;

/**
 * 实时统计类型，mValue为上报的stat_type值
 */
public enum RT_EVENT_TYPE {
    SHOW(1), // 展现
    CLICK(2), // 点击
    DUR(3), //停留时长
    PULLDATA(4), //拉取广告
    CLOSE(5),//关闭广告
    ;

    /**
     * Sent as stat_type, so changing a value changes the reported data.
     */
    public int mValue;

    RT_EVENT_TYPE(int value) {
        this.mValue = value;
    }
}
