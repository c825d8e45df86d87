package com.dradenix.card.presenter;

/**
 * SUCCESS shares this type with the failure kinds, so one field can hold the outcome of the latest
 * result.
 */
public enum  ErrorType {
    /**
     * 网络错误
     */
    NET ,
    /**
     * 服务错误
     */
    SERVER,
    /**
     * 数据错误
     */
    DATA,
    /**
     * 请求成功
     */
    SUCCESS,
}
