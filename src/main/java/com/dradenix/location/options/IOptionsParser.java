/*
 * Converts MJLocationOptions into a location source's own option type T.
 */
package com.dradenix.location.options;

/**
 * 把 {@link MJLocationOptions} 转换为定位数据源的参数
 */
public interface IOptionsParser<T> {
    T parse(MJLocationOptions options);
}
