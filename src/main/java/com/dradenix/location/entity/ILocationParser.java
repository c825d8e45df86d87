package com.dradenix.location.entity;

/**
 * @Description: 将定位数据源返回的数据解析为 {@link MJLocation}
 * @see MJLocation
 */
public interface ILocationParser<R> {
	/**
	 * R is the raw result type of one particular location source.
	 */
	MJLocation parse(R data);

}
