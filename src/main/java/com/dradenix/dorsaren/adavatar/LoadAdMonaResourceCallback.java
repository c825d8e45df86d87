package com.dradenix.dorsaren.adavatar;

/**
 * Outcome of loading a skeleton and atlas for the ad avatar.
 */
public interface LoadAdMonaResourceCallback {
    /**
     * 当骨骼加载完成后会回调这个方法
     *
     * @param path 骨骼文件路径
     */
    void onLoaded(String path);

    /**
     * 当加载骨骼资源失败后会回调这个方法
     */
    void onError();
}
