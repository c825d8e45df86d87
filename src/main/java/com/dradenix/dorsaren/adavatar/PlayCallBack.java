package com.dradenix.dorsaren.adavatar;

import com.esotericsoftware.spine.Event;

/**
 * 播放回调
 */
public interface PlayCallBack {

    /**
     * 播放结束回调
     */
    void onComplete();

    /**
     * 播放失败回调
     */
    @Deprecated
    void onError(String msg);

    /**
     * 事件到达回调
     */
    void onEventArrive(Event event);
}
