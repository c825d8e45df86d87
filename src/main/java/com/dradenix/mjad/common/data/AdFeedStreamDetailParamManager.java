/*
 * Singleton keeping two parallel sets of feed ad parameters, one for detail pages and one for the
 * stream. Each set is an article-id list plus a map from ad tag id to that tag's feed-interval
 * list. The article-id methods lock on the instance; the interval getters and setters do not lock.
 * Getters hand out the live collections.
 */
package com.dradenix.mjad.common.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFeedStreamDetailParamManager {
    /**
     * Maps ad tag id to its intervals; each set call replaces the whole list for that tag.
     */
    private Map<Integer, List<FeedInterval>> detailIntervals;
    /**
     * Detail-page article ids, appended in order with duplicates kept.
     */
    private ArrayList<Long> detailArticleIds;
    /**
     * Stream counterpart of detailIntervals, keyed the same way by ad tag id.
     */
    private Map<Integer, List<FeedInterval>> streamIntervals;
    private ArrayList<Long> streamArticleIds;

    /**
     * 内部类实现静态单例
     * JVM类初始化时，默认这个类线程安全
     */
    private static class SingletonHolder {
        public static AdFeedStreamDetailParamManager INSTANCE = new AdFeedStreamDetailParamManager();
    }

    private AdFeedStreamDetailParamManager() {
        if (detailIntervals == null) {
            detailIntervals = new HashMap<>();
        }
        if (detailArticleIds == null) {
            detailArticleIds = new ArrayList<>();
        }
        if (streamIntervals == null) {
            streamIntervals = new HashMap<>();
        }
        if (streamArticleIds == null) {
            streamArticleIds = new ArrayList<>();
        }
    }

    /**
     * 获取Instance.
     */
    public static AdFeedStreamDetailParamManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Appends in order with duplicates kept; clearDetailArticleIds empties the list without
     * replacing it.
     */
    public void addDetailArticleIds(List<Long> detailIds) {
        synchronized (this) {
            if (detailArticleIds == null) {
                detailArticleIds = new ArrayList<>();
            }
            detailArticleIds.addAll(detailIds);
        }
    }
    /**
     * Appends to the stream list even though the parameter is named detailIds.
     */
    public void addStreamArticleIds(List<Long> detailIds) {
        synchronized (this) {
            if (streamArticleIds == null) {
                streamArticleIds = new ArrayList<>();
            }
            streamArticleIds.addAll(detailIds);
        }
    }

    /**
     * The returned list is the internal one, so later adds and clears change what the caller
     * holds.
     */
    public ArrayList<Long> getDetailArticleIds() {
        synchronized (this) {
            return detailArticleIds;
        }
    }
    /**
     * Returns null for a tag that was never set, and also when null was stored for that tag.
     */
    public List<FeedInterval> getDetailIntervals(int adTagId) {
        if (detailIntervals != null && detailIntervals.containsKey(adTagId)) {
            return detailIntervals.get(adTagId);
        }
        return null;
    }

    public ArrayList<Long> getStreamArticleIds() {
        synchronized (this) {
            return streamArticleIds;
        }
    }
    public List<FeedInterval> getStreamIntervals(int adTagId) {
        if (streamIntervals != null && streamIntervals.containsKey(adTagId)) {
            return streamIntervals.get(adTagId);
        }
        return null;
    }

    public void clearDetailArticleIds() {
        synchronized (this) {
            if (detailArticleIds != null) {
                detailArticleIds.clear();
            }
        }
    }

    public void clearStreamArticleIds() {
        synchronized (this) {
            if (streamArticleIds != null) {
                streamArticleIds.clear();
            }
        }
    }

    /**
     * Stores the caller's list itself under the tag and drops the previous one; a later
     * setDetailIntervals for the same tag replaces it.
     */
    public void setDetailIntervals(int adTagId, List<FeedInterval> intervals) {
        if (detailIntervals == null) {
            detailIntervals = new HashMap<>();
        }
        if (detailIntervals != null) {
            detailIntervals.put(adTagId,intervals);
        }
    }
    /**
     * Same as setDetailIntervals but for the stream map; the two maps never share entries.
     */
    public void setStreamIntervals(int adTagId, List<FeedInterval> intervals) {
        if (streamIntervals == null) {
            streamIntervals = new HashMap<>();
        }
        if (streamIntervals != null) {
            streamIntervals.put(adTagId,intervals);
        }
    }
}
