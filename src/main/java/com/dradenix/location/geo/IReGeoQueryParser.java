/*
 * Maps the common reverse-geocode query onto a data source's own query type Q.
 */
package com.dradenix.location.geo;

/**
 * 把逆地理编码查询条件转换为数据源的查询条件
 */
public interface IReGeoQueryParser<Q> {
    Q parse(MJReGeoCodeQuery query);
}
