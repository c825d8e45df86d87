/*
 * Process-wide singleton holding the article ids and feed intervals for the feed article stream.
 * Every method locks on the instance. The getters return the live lists rather than copies, so a
 * caller iterating one outside the lock can see changes made by other threads.
 */
package com.dradenix.mjad.common.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @description： FeedStream广告参数管理
 */

public class AdFeedArticleStreamParamManager {

    private List<FeedInterval> feedIntervals = new ArrayList<>();
    private ArrayList<Long> articleIds = new ArrayList<>();

    /**
     * 内部类实现静态单例
     * JVM类初始化时，默认这个类线程安全
     */
    private static class SingletonHolder {
        public static AdFeedArticleStreamParamManager INSTANCE = new AdFeedArticleStreamParamManager();
    }

    /**
     * The field initializers have already created both lists, so these checks find them non-null.
     */
    private AdFeedArticleStreamParamManager() {
        if (feedIntervals == null) {
            feedIntervals = new ArrayList<>();
        }
        if (articleIds == null) {
            articleIds = new ArrayList<>();
        }
    }

    /**
     * 获取Instance.
     */
    public static AdFeedArticleStreamParamManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Appends in order and keeps duplicates; nothing is removed until clearArticleIds.
     */
    public void addArticleIds(List<Long> feeds) {
        synchronized (this) {
            if (articleIds == null) {
                articleIds = new ArrayList<>();
            }
            articleIds.addAll(feeds);
        }
    }

    /**
     * Replaces the contents but keeps the same list object, so a list obtained earlier from
     * getFeedIntervals now shows the new intervals.
     */
    public void setFeedIntervals(List<FeedInterval> intervals) {
        synchronized (this) {
            if (feedIntervals == null) {
                feedIntervals = new ArrayList<>();
            }
            feedIntervals.clear();
            feedIntervals.addAll(intervals);
        }
    }

    /**
     * Appends to the current intervals instead of replacing them the way setFeedIntervals does.
     */
    public void addFeedIntervals(List<FeedInterval> intervals) {
        synchronized (this) {
            feedIntervals.addAll(intervals);
        }
    }

    public void clearArticleIds() {
        synchronized (this) {
            if (articleIds != null) {
                articleIds.clear();
            }
        }
    }

    public void clearFeedIntervals() {
        synchronized (this) {
            if (feedIntervals != null) {
                feedIntervals.clear();
            }
        }
    }

    /**
     * The returned list is the internal one, so clearArticleIds also empties any list a caller is
     * holding.
     */
    public List<Long> getArticleIds() {
        synchronized (this) {
            return articleIds;
        }
    }

    public List<FeedInterval> getFeedIntervals() {
        synchronized (this) {
            return feedIntervals;
        }
    }
}
