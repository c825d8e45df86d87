package com.dradenix.statistics

/**
 *
 * @Description 事件拦截器
 *
 */
interface IEventInterceptor {
}
