package com.dradenix.mjad.common.preload;

import java.util.List;

/**
 * preloadAds may leave the list changed; resolvePath maps md5 and fileName to a path.
 * The publish handlers write these jobs as downloadPublishes and getLocalFilePath, the ad list
 * handler as preloadAds and resolvePath; each name hands on to the other, so an implementation
 * writes one of each pair.
 */
public interface IAbsDownloadAd<T> {
    default void preloadAds(List<T> adCommon) {
        downloadPublishes(adCommon);
    }
    void clearExpiredVideos();
    default String resolvePath(String md5, String fileName) {
        return getLocalFilePath(md5, fileName);
    }

    default void downloadPublishes(List<T> list) {
        preloadAds(list);
    }

    default String getLocalFilePath(String url, String adId) {
        return resolvePath(url, adId);
    }
}
