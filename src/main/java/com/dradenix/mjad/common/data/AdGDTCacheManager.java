/*
 * Singleton pool of GDT native ads kept in per-group lists keyed by AdCacheGroupID.value, so
 * several ad positions draw from one shared list. pollAd first purges null entries and entries
 * older than 45 minutes. It then removes the head of the list, returns it and records it in a
 * per-group list of handed-out ads. Both methods lock on the instance.
 */
package com.dradenix.mjad.common.data;

import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 腾讯广告缓存类
 */


public class AdGDTCacheManager {

    /**
     * Group id to cached ads; pollAd always takes index 0 first.
     */
    private ConcurrentHashMap<Integer, List<AdGDTCache>> cacheByGroup = new ConcurrentHashMap<>();


    /**
     * Ads already handed out per group; the list is cleared before an add once it holds more than
     * 40, so it never holds more than 41.
     */
    private ConcurrentHashMap<Integer, List<NativeUnifiedADData>> returnedAdsByGroup = new ConcurrentHashMap<>();

    /**
     * 内部类实现静态单例
     * JVM类初始化时，默认这个类线程安全
     */
    private static class SingletonHolder {
        public static AdGDTCacheManager INSTANCE = new AdGDTCacheManager();
    }


    public static AdGDTCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized NativeUnifiedADData pollAd(MojiAdPosition position) {
        if (cacheByGroup == null || position == null) {
            return null;
        }
        // Positions without their own mapping fall into GROUP_DEFAULT and share that pool.
        int groupId = getCacheGroup(position).value;

        NativeUnifiedADData returnedAd = null;

        // A group with no list, or an empty one, yields null and leaves both maps unchanged.
        if (!cacheByGroup.containsKey(groupId)) {
            return returnedAd;
        }

        List<AdGDTCache> cacheList = cacheByGroup.get(groupId);

        if (cacheList == null || cacheList.size() == 0) {
            return returnedAd;
        }

        //剔除过期广告
        long current = System.currentTimeMillis();
        // 45 minutes is 2,700,000 ms. An ad cached 46 minutes ago is 2,760,000 ms old and is
        // removed; one cached 30 minutes ago stays.
        Iterator<AdGDTCache> iterator = cacheList.iterator();
        while (iterator.hasNext()) {
            AdGDTCache cache = iterator.next();
            if ((null == cache || null == cache.adData)
                    || (current - cache.cacheTime > 45 * 60 * 1000)) {//广告45分钟过期
                iterator.remove();
            }
        }

        // A group polled for the first time starts with a fresh empty record list.
        List<NativeUnifiedADData> returnedCache = new ArrayList<>();

        if (returnedAdsByGroup.containsKey(groupId)) {
            returnedCache = returnedAdsByGroup.get(groupId);
        }

        //取第0个出来
        if (cacheList.size() > 0
                && null != cacheList.get(0)
                && null != cacheList.get(0).adData) {

            // The purge keeps an ad exactly 2,700,000 ms old, but this strict check rejects it, so
            // that ad stays at the head and null is returned.
            if (System.currentTimeMillis() - cacheList.get(0).cacheTime < 45 * 60 * 1000) {//广告45分钟过期
                returnedAd = cacheList.get(0).adData;
                // With 41 recorded ads, the next poll clears the list and then adds one, leaving
                // 1.
                if (returnedCache.size() > 40) {
                    returnedCache.clear();
                }

                returnedCache.add(returnedAd);

                cacheList.remove(0);

            }

        }
        // Both lists are written back even when nothing was taken, so a first poll of a non-empty
        // group creates its record list.
        returnedAdsByGroup.put(groupId, returnedCache);

        cacheByGroup.put(groupId, cacheList);

        return returnedAd;
    }


    /**
     * A null position and any position not listed below map to GROUP_DEFAULT; the four comment and
     * scene positions map to GROUP_2, the two front-page positions to GROUP_3 and the four feed
     * positions to GROUP_1.
     */
    public synchronized AdCacheGroupID getCacheGroup(MojiAdPosition position) {
        if (position == null) {
            return AdCacheGroupID.GROUP_DEFAULT;
        }

        switch (position) {
            case POS_TIME_VIEW_COMMENTS_LIST:
                return AdCacheGroupID.GROUP_2;
            case POS_TIME_VIEW_COMMENTS_LIST_NEW:
                return AdCacheGroupID.GROUP_2;
            case POS_TIME_SCENE_BANNER_BOTTOM:
                return AdCacheGroupID.GROUP_2;
            case POS_THEMATIC_COMMENT_BANNER:
                return AdCacheGroupID.GROUP_2;
            case POS_WEATHER_FRONT_PAGE_MIDDLE:
                return AdCacheGroupID.GROUP_3;
            case POS_WEATHER_FRONT_PAGE_BOTTOM:
                return AdCacheGroupID.GROUP_3;
            case POS_FEED_ARTICLE_STREAM:
                return AdCacheGroupID.GROUP_1;
            case POS_FEED_STREAM_DETAILS:
                return AdCacheGroupID.GROUP_1;
            case POS_FEED_STREAM_INFORMATION:
                return AdCacheGroupID.GROUP_1;
            case POS_FEED_STREAM_MIDDLE_ARTICLE:
                return AdCacheGroupID.GROUP_1;
            default:
        }
        return AdCacheGroupID.GROUP_DEFAULT;
    }


}
