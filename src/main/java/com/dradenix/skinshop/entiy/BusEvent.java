/*
 * Defines the fixed set of in-app events for skin download, apply, delete and already-bought
 * notices.
 */
package com.dradenix.skinshop.entiy;

/**软件内的各种事件
 *
 */
public enum BusEvent {
    // 下载皮肤
    SKIN_DOWNLOAD_SUCCESS("skinDownloadSuccess"),
    // 使用皮肤
    SKIN_APPLY_SUCCESS("skinApply"),
    // 删除皮肤
    SKIN_DELETE_SUCCESS("skinDelete"),
    // 皮肤已经购买过
    SKIN_YET_BUY_EVENT("skinYetBuyEvent");
    
    private BusEvent(String string) {
    }
}
