/*
 * Receives the converted results of a keyword search and of a single-item lookup.
 */
package com.dradenix.location.poi;

/**
 * 兴趣点搜索回调，rCode 1000 为成功
 */
public interface MJOnPoiSearchListener {
    void onPoiSearched(MJPoiResult result, int rCode);

    void onPoiItemSearched(MJPoiItem item, int rCode);
}
