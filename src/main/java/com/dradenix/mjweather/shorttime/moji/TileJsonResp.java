/*
 * Response entity holding the tile base URL and the metadata JSON that TileRequest.buildTileData
 * parses.
 */
package com.dradenix.mjweather.shorttime.moji;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class TileJsonResp extends MJBaseRespRc {
    public String vector_url;
    public String metadata_json;
}
