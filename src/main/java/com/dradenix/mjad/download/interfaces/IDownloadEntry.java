/*
 * A download unit the manager tracks by URL, starts and queries.
 */
package com.dradenix.mjad.download.interfaces;

/**
 * 此接口为了适配多条广告 同时下载（主要限制同时下载zip包的条数）
 */

public interface IDownloadEntry {

    String getUrl();

    void start();

    IAdPreloadCallback.AdDownLoadState getState();

}
