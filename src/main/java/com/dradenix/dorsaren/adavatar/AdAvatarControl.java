package com.dradenix.dorsaren.adavatar;

/**
 * 运营分身控制接口
 */
public interface AdAvatarControl {
    /**
     * 控制动画状态
     *
     * @param data     播放动画数据
     * @param callBack 播放响应回调
     */
    void play(PlayControlData data, PlayCallBack callBack);


    /**
     * @return 获取分身骨骼路径，可以做缓存判断
     */
    String getSkeletonPath();

    /**
     * 设置Spine动画的Skeleton(骨骼文件)和Atlas(纹理)
     *
     * @param skeletonPath Spine导出的骨骼文件路径
     * @param atlasPath    Spine导出的atlas纹理文件路径
     * @param callback     回调
     */
    void load(String skeletonPath, String atlasPath, LoadAdMonaResourceCallback callback);


    /**
     * 释放动画对象，资源不会被回收
     */
    void release();
}
