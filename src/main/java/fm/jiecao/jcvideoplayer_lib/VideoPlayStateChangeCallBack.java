/*
 * Abstract callback whose onStateChanged receives the player's new state code.
 */
package fm.jiecao.jcvideoplayer_lib;

/**
 * 视频播放状态改变的时候触发的回调
 */
public abstract class VideoPlayStateChangeCallBack {
    public abstract void onStateChanged(int curState);
}
