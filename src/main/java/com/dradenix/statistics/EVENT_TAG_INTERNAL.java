/*
 * Event tags used by the statistics code itself, each with a description and the receivers it is
 * delivered to, read back through the IEVENT_TAG accessors.
 */
package com.dradenix.statistics;

/**
 * 这里记录一些框架自行使用的统计标签
 *
 */
public enum EVENT_TAG_INTERNAL implements IEVENT_TAG {
    /** 网络请求的日志 */
    HTTP_UPDATE("网络请求完成", EVENT_RECEIVER.SERVER),
    HTTP_START("网络请求开始", EVENT_RECEIVER.SERVER),

    NEW_AD_STAT_PARAMS("广告统计状态统计", EVENT_RECEIVER.UMENG),

    FUNCTION_TIME("功能使用时长", EVENT_RECEIVER.SERVER, EVENT_RECEIVER.UMENG), ;


    private String mDescribe;
    private EVENT_RECEIVER[] mNodes;

    /**
     * A null receiver array stands for every EVENT_RECEIVER value; otherwise the given array is
     * kept as it is.
     */
    EVENT_TAG_INTERNAL(String describe, EVENT_RECEIVER... nodes) {
        mDescribe = describe;

        if (nodes == null) {
            mNodes = EVENT_RECEIVER.values();
        } else {
            mNodes = nodes;
        }
    }

    @Override
    public String getDescribe() {
        return mDescribe;
    }

    @Override
    public EVENT_RECEIVER[] getNodes() {
        return mNodes;
    }

}
