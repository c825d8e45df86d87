/*
 * An immutable holder that passes the radar's tile url, decoded vector data, tile json, frame
 * indices and times, and covered bounds around as one value.
 */
package com.dradenix.mjweather.shorttime.moji;

import com.amap.api.maps.model.LatLngBounds;

/**
 * The radar's vector tiles as the tile json describes them: the tile url with its zoom/x/y
 * placeholders, the frames (their times, sorted) with their indices, and the area they cover.
 */
public class TileData {
    public final String tileUrl;
    public final RadarVectorData data;
    public final RadarVectorData.TileJson tileJson;
    public final int[] indices;
    public final LatLngBounds bounds;
    public final String[] frames;

    public TileData(String tileUrl, RadarVectorData data, RadarVectorData.TileJson tileJson, int[] indices,
                    LatLngBounds bounds, String[] frames) {
        this.tileUrl = tileUrl;
        this.data = data;
        this.tileJson = tileJson;
        // The arrays are stored as given, not copied, so later changes to them show through here.
        this.indices = indices;
        this.bounds = bounds;
        this.frames = frames;
    }

}
