/*
 * Lists the destinations an event can go to, each bound to the EventHelper class that handles it;
 * event tags carry arrays of these to say where they are delivered.
 */
package com.dradenix.statistics;

/**
 * 事件接收节点
 */
public enum EVENT_RECEIVER {
    /** 普通用户事件日志, 会上传到友盟 */
    UMENG(EventUmengHelper.class),

    /** 服务端记录事件, 会记录到服务端 */
    SERVER(EventServerHelper.class),

    /** RT服务端记录事件 */
    RT_SERVER(EventRTServerHelper.class),

    /** 广告事件服务端记录 */
    AD_SERVER(EventAdServerHelper.class),

    /** 秒针事件统计系统记录 */
    AD_MONITOR(EventAdMonitorSysHelper.class),

    /** TalkingData */
    TALKING_DATA(EventTDHelper.class);


    public Class<? extends EventHelper> mReceiverClz;

    EVENT_RECEIVER(Class<? extends EventHelper> receiverClz) {
        mReceiverClz = receiverClz;
    }
}
