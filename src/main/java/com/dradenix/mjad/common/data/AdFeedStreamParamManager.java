/*
 * Singleton holding one article-id list and a map from ad tag id to feed intervals for the feed
 * stream. Adding, reading and clearing article ids lock on the instance; the interval getter and
 * setter do not lock. Getters return the internal objects, so callers see later changes.
 */
package com.dradenix.mjad.common.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFeedStreamParamManager {

    /**
     * Maps ad tag id to its intervals; each setIntervals call replaces the list for its tag.
     */
    private Map<Integer, List<FeedInterval>> intervals;
    private ArrayList<Long> articleIds;

    /**
     * 内部类实现静态单例
     * JVM类初始化时，默认这个类线程安全
     */
    private static class SingletonHolder {
        public static AdFeedStreamParamManager INSTANCE = new AdFeedStreamParamManager();
    }

    private AdFeedStreamParamManager() {
        if (intervals == null) {
            intervals = new HashMap<>();
        }
        if (articleIds == null) {
            articleIds = new ArrayList<>();
        }
    }

    /**
     * 获取Instance.
     */
    public static AdFeedStreamParamManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The parameter shadows the field, so this.articleIds is the stored list and articleIds is the
     * list being appended.
     */
    public void addArticleIds(List<Long> articleIds) {
        synchronized (this) {
            if (this.articleIds == null) {
                this.articleIds = new ArrayList<>();
            }
            this.articleIds.addAll(articleIds);
        }
    }

    public ArrayList<Long> getArticleIds() {
        synchronized (this) {
            return articleIds;
        }
    }
    /**
     * Returns null for an unknown tag, or when null was stored for that tag.
     */
    public List<FeedInterval> getIntervals(int adTagId) {
        if (intervals != null && intervals.containsKey(adTagId)) {
            return intervals.get(adTagId);
        }
        return null;
    }

    public void clearArticleIds() {
        synchronized (this) {
            if (articleIds != null) {
                articleIds.clear();
            }
        }
    }

    /**
     * The caller's list is stored as is, not copied into a new list.
     */
    public void setIntervals(int adTagId, List<FeedInterval> intervals) {
        if (this.intervals == null) {
            this.intervals = new HashMap<>();
        }
        if (this.intervals != null) {
            this.intervals.put(adTagId,intervals);
        }
    }
}
