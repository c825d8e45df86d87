package com.dradenix.statistics;

import com.dradenix.api.IAPI;

/**
 * Looked up through APIManager. EventWriterImpl registers itself as the implementation.
 */
public interface IEventWrite extends IAPI {

    /**
     * 写入一条事件
     *
     * @param log 事件日志
     */
    void onEvent(String log);

}
