/*
 * Maps a data source's address object of type R onto MJReGeoCodeAddress for synchronous reverse
 * geocoding.
 */
package com.dradenix.location.geo;

/**
 * 把数据源的同步逆地理编码结果转换为 {@link MJReGeoCodeAddress}
 */
public interface ISyncReGeoResultParser<R> {
    MJReGeoCodeAddress parse(R result);
}
