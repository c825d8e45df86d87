package com.dradenix.appupdate.callback;

/**
 * Reports whether a newer version is available.
 */
public interface CheckUpgradeCallBack {
    /**
     * 检测是否有新版本
     *
     * @param isNeedUpgrade 是否需要更新
     */
    void onResult(boolean isNeedUpgrade);
}
