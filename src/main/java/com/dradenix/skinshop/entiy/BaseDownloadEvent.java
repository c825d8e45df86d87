/*
 * Immutable event object. All three fields are final and are set once in the constructor, so a
 * receiver can read them without copying.
 */
package com.dradenix.skinshop.entiy;

/**
 * 皮肤下载状态事件：status -1 失败，0 下载中（progress 为千分比），1 完成
 */
public class BaseDownloadEvent {
    public final int status;
    public final float progress;
    public final String skinId;

    public BaseDownloadEvent(int status, float progress, String skinId) {
        this.status = status;
        this.progress = progress;
        this.skinId = skinId;
    }
}
