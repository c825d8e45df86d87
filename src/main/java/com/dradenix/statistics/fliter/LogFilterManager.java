/*
 * Eagerly created singleton that decides whether an event is dropped. Until a dot id is stored, no
 * event is filtered. After that, an event is filtered when TagFilter finds its tag in the tag
 * table.
 */
package com.dradenix.statistics.fliter;

import com.dradenix.statistics.EventEntity;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

public class LogFilterManager {
    private final TagFilter tagFilter;

    private static final LogFilterManager instance = new LogFilterManager();

    private LogFilterManager() {
        AppDelegate.getAppContext();
        tagFilter = new TagFilter(AppDelegate.getAppContext());
    }


    public static LogFilterManager getInstance() {
        return instance;
    }

    public boolean shouldFilter(EventEntity eventEntity) {  //过滤命中规则tag
        try {
            if (new FilterConfigHelper().hasDotId(AppDelegate.getAppContext())) {// 未请求成功,忽略过滤 先抓
                return tagFilter.isFiltered(eventEntity);
            }
            return false;
        } catch (Exception e) {
            MJLogger.logException("LogFilterManager", e);
            return false;
        }
    }
}
