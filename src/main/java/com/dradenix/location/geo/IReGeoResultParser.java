/*
 * Maps a data source's asynchronous reverse-geocode result of type R onto MJReGeoCodeResult.
 */
package com.dradenix.location.geo;

/**
 * 把数据源的异步逆地理编码结果转换为 {@link MJReGeoCodeResult}
 */
public interface IReGeoResultParser<R> {
    MJReGeoCodeResult parse(R result);
}
