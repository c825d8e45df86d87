/*
 * Requests vector tile metadata with a timestamped, encrypted JSON POST and converts the response
 * into TileData. buildTileData parses metadata_json into RadarVectorData, and then parses that
 * object's json string into a TileJson. It reads the idx and time attributes of the first layer
 * and turns the comma-separated bounds into LatLngBounds. It returns null when the response,
 * either parsed object or the layer stats are missing.
 */
package com.dradenix.mjweather.shorttime.moji;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TileRequest extends MJToEntityRequest<TileJsonResp> {
    public TileRequest() {
        super("https://radar.api.example/radar/json/getMapboxVector");
        addKeyValue("timestamp", System.currentTimeMillis());
    }

    @Override
    protected MJMethod getMethod() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }

    @NotNull
    public static TileData buildTileData(TileJsonResp resp) {
        if (resp == null) return null;
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        RadarVectorData data = gson.fromJson(resp.metadata_json, RadarVectorData.class);
        if (data == null) return null;
        RadarVectorData.TileJson tileJson = gson.fromJson(data.json, RadarVectorData.TileJson.class);
        if (tileJson == null || tileJson.tilestats == null || tileJson.tilestats.layers == null){
            return null;
        }
        // TileDownloader fills the three placeholders with zoom, x and y.
        String tileUrl = resp.vector_url + "%d/%d/%d.pbf";
        int[] attrIdx = null;
        String[] attrTime = null;
        List<RadarVectorData.Attribute> attributes =  tileJson.tilestats.layers.get(0).attributes;
        for (int i = 0; i < attributes.size(); i++) {
            RadarVectorData.Attribute attr = attributes.get(i);
            if ("idx".equals(attr.attribute)) {
                attrIdx = new int[attr.values.size()];
                for (int j = 0; j < attr.values.size(); j++) {
                    // Gson reads untyped JSON numbers as Double, so each one is cast and
                    // truncated; the values are then sorted ascending, so 3.0 and 1.0 become [1,
                    // 3].
                    attrIdx[j] = ((Double) attr.values.get(j)).intValue();
                }
                Arrays.sort(attrIdx);
            } else if ("time".equals(attr.attribute)) {
                attrTime = new String[attr.values.size()];
                for (int j = 0; j < attr.values.size(); j++) {
                    attrTime[j] = attr.values.get(j).toString();
                }
                // Times are sorted as strings, that is, lexicographically.
                Arrays.sort(attrTime);
            }
        }

        // Bounds are read as longitude,latitude,longitude,latitude: "100,20,120,40" gives the
        // corners LatLng(20, 100) and LatLng(40, 120).
        String[] boundSplit = data.bounds.split(",");
        LatLngBounds latLngBounds = LatLngBounds.builder()
                .include(new LatLng(Float.parseFloat(boundSplit[1]), Float.parseFloat(boundSplit[0])))
                .include(new LatLng(Float.parseFloat(boundSplit[3]), Float.parseFloat(boundSplit[2])))
                .build();
        return new TileData(tileUrl, data, tileJson, attrIdx, latLngBounds, attrTime);
    }
}
