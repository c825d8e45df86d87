package com.dradenix.mjad.common.preload;

import java.util.List;

/**
 * preloadAds may leave the list changed; resolvePath maps md5 and fileName to a path.
 */
public interface IAbsDownloadAd<T> {
    void preloadAds(List<T> adCommon);
    void clearExpiredVideos();
    String resolvePath(String md5, String fileName);
}
