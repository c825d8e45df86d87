package com.dradenix.http.assist.voice;

/**
 * Declaration order fixes each ordinal. Inserting or reordering constants shifts ordinal() for
 * every later value.
 */
public enum VoiceStatus {
    /**
     * 等待下载
     */
    WAIT_DOWNLOAD,
    /**
     * 下载中
     */
    DOWNLOADING,
    /**
     * 正在使用当中
     */
    USING,
    /**
     * available 可用的
     **/
    AVAILABLE,
}
