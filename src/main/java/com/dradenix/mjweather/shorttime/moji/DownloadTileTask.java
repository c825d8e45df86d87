/*
 * Downloads one vector tile with OkHttp and decodes it into GeoJSON for its x, y and zoom. Each
 * polygon feature becomes an OpenGlPolygon, colored by its value property and tagged with its idx
 * property as the frame index. call does all of this synchronously on the caller's thread. A
 * request error, a non-success status, a missing body or a null decode gives an empty list. An
 * empty decoded list instead makes buildPolygons return null, which is passed on.
 */
package com.dradenix.mjweather.shorttime.moji;

import androidx.annotation.Nullable;

import com.dradenix.mjweather.shorttime.cube.OpenGlPolygon;
import com.dradenix.mjweather.shorttime.cube.RadarColor;
import com.dradenix.pbf.decode.Decoder;
import com.dradenix.pbf.decode.geojson.Feature;
import com.dradenix.pbf.decode.geojson.GeoJson;
import com.dradenix.pbf.decode.geojson.Geometry;
import com.dradenix.pbf.decode.geojson.MultiPolygonGeometry;
import com.dradenix.pbf.decode.geojson.PolygonGeometry;
import com.dradenix.tool.log.MJLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTileTask implements Callable<List<OpenGlPolygon>> {
    OkHttpClient client;
    int zoom;
    int tileX;
    int tileY;
    String url;
    /**
     * Maps each feature's value to a color.
     */
    private final RadarColor radarColor = new RadarColor();

    public DownloadTileTask(OkHttpClient client, int zoom, int tileX, int tileY, String url) {
        this.client = client;
        this.zoom = zoom;
        this.tileX = tileX;
        this.tileY = tileY;
        this.url = url;
    }

    /**
     * 下载一个矢量瓦片并转换为多边形
     */
    private List<OpenGlPolygon> fetchTile() {
        MJLogger.debug("DownloadTileTask", "start request " + url);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        try {
            // execute blocks until the response arrives. A non-success status falls through to the
            // empty list at the end.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                MJLogger.debug("DownloadTileTask", "request success " + url);
                long startTime = System.currentTimeMillis();
                ResponseBody body = response.body();
                if (null != body) {
                    byte[] bytes = body.bytes();
                    List<GeoJson> geoJsonList = null;
                    // The lock is on the class, so only one tile in the process decodes at a time,
                    // whichever task runs it.
                    synchronized (DownloadTileTask.class) {
                        MJLogger.debug("DownloadTileTask", "request finish  " + url);
                        Decoder decoder = new Decoder(bytes, tileX, tileY, zoom);
                        geoJsonList = decoder.decode();
                    }
                    if (null != geoJsonList) {
                        MJLogger.debug("DownloadTileTask", "parse geoJson " + geoJsonList.size());
                        MJLogger.debug("DownloadTileTask", "decode cost " + (System.currentTimeMillis() - startTime) + " " + url);
                        long mapStart = System.currentTimeMillis();
                        List<OpenGlPolygon> polygons = buildPolygons(geoJsonList);
                        MJLogger.debug("DownloadTileTask", "to amap " + (System.currentTimeMillis() - mapStart));
                        return polygons;
                    } else {
                        MJLogger.debug("DownloadTileTask", "geo json null " + url);
                    }
                } else {
                    MJLogger.debug("DownloadTileTask", "request body null " + url);
                }
            }
        } catch (IOException e) {
            MJLogger.error("DownloadTileTask", e.toString());
        }

        return new ArrayList<>();
    }

    @Nullable
    private List<OpenGlPolygon> buildPolygons(List<GeoJson> geoJson) {
        // Null GeoJSON entries, null or empty feature lists and null features are skipped
        // silently.
        if (geoJson != null && !geoJson.isEmpty()) {
            List<OpenGlPolygon> polygons = new ArrayList<>();
            for (GeoJson json : geoJson) {
                if (json != null) {
                    List<Feature> features = json.features;
                    if (features != null && !features.isEmpty()) {
                        for (Feature feature : json.features) {
                            if (feature != null) {
                                Geometry geometry = feature.geometry;
                                if (geometry != null && isPolygonType(geometry.type)) {
                                    // Both properties must be boxed Longs. value drives color and
                                    // depth, and idx is compared with the frame index RadarRender
                                    // plays.
                                    long value = (long) feature.properties.get("value");
                                    long idx = (long) feature.properties.get("idx");
                                    PolygonGeometry[] geometries;
                                    // Type 6 is cast to a multipolygon whose parts are handled one
                                    // by one; type 5 is wrapped in a one-element array.
                                    if (6 == feature.geometry.type) {
                                        MultiPolygonGeometry multiPolygon = (MultiPolygonGeometry) feature.geometry;
                                        geometries = multiPolygon.polygons;
                                    } else {
                                        PolygonGeometry polygon = (PolygonGeometry) feature.geometry;
                                        geometries = new PolygonGeometry[]{polygon};
                                    }
                                    // Each part becomes its own OpenGlPolygon sharing the
                                    // feature's value and idx.
                                    for (PolygonGeometry polygonGeometry : geometries) {
                                        float[] outRing = polygonGeometry.exteriorRing;
                                        List<float[]> polygonGeometryWholeList = polygonGeometry.interiorRings;

                                        MJPolygonOptions options = new MJPolygonOptions();
                                        options.setColor(radarColor.getColor((int) value));
                                        options.setValue(value);
                                        options.outerRing = outRing;
                                        //打洞处理
                                        if (polygonGeometryWholeList != null && polygonGeometryWholeList.size() > 0) {
                                            // Holes are packed into one float array plus start
                                            // indices. Example: an outer ring of 8 floats with
                                            // holes of 6 and 8 floats gives holeIndices [8, 14] in
                                            // float offsets, halved later to vertex starts [4, 7],
                                            // and holeVertices holds 14 floats.
                                            int wholeSize = 0;
                                            for (float[] whole : polygonGeometryWholeList) {
                                                wholeSize += whole.length;
                                            }
                                            int[] holeIndices = new int[polygonGeometryWholeList.size()];
                                            float[] holeVertices = new float[wholeSize];
                                            options.holeIndices = holeIndices;
                                            options.holeVertices = holeVertices;
                                            // The first hole starts right after the outer ring.
                                            holeIndices[0] = options.outerRing.length;
                                            int verticesIndexTmp = 0;
                                            int holeIndexTmp = 1;
                                            for (float[] wholeList : polygonGeometryWholeList) {
                                                for (float wh : wholeList) {
                                                    holeVertices[verticesIndexTmp++] = wh;
                                                }
                                                // Each finished hole sets the next hole's start. The
                                                // last hole has no next hole, so nothing is written
                                                // after it.
                                                if (holeIndexTmp < holeIndices.length) {
                                                    holeIndices[holeIndexTmp++] = verticesIndexTmp + outRing.length;
                                                }
                                            }
                                            //除以2是经度和纬度
                                            for (int i = 0; i < holeIndices.length; i++) {
                                                holeIndices[i] /= 2;
                                            }
                                        }
                                        // idx is narrowed to int and becomes the polygon's frame
                                        // index.
                                        polygons.add(new OpenGlPolygon(options, (int) idx));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return polygons;
        }
        // Null or empty input gives null rather than an empty list.
        return null;
    }

    @Override
    public List<OpenGlPolygon> call() throws Exception {
        return fetchTile();
    }

    private boolean isPolygonType(byte type) {
        // Only these two geometry types become polygons; other features are skipped.
        return type == 6 || type == 5;
    }


}
