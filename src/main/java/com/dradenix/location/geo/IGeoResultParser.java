/*
 * Maps a data source's geocode result of type R onto the common MJGeoCodeResult.
 */
package com.dradenix.location.geo;

/**
 * 把数据源的地理编码结果转换为 {@link MJGeoCodeResult}
 */
public interface IGeoResultParser<R> {
    MJGeoCodeResult parse(R result);
}
