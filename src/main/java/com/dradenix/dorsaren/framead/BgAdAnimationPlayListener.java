package com.dradenix.dorsaren.framead;

import androidx.annotation.WorkerThread;

/**
 * 动画播放状态监听.
 */
public interface BgAdAnimationPlayListener {
    /**
     * 开始播放.
     */
    @WorkerThread
    void onPlayStart();

    /**
     * 播放结束.
     */
    @WorkerThread
    void onPlayEnd();
}
