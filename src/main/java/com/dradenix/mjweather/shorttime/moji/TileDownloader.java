/*
 * Fetches a rectangular range of map tiles and posts the combined polygons to LiveData observers.
 * One OkHttp client with a network interceptor and a disk cache serves all requests. For each
 * tile, downloadTiles formats a URL and reuses polygons from the in-memory map when they are
 * present; otherwise it runs a DownloadTileTask on the pool and waits for it. Only zoom-3 tiles
 * enter that map, and emitCachedTiles can post the map's whole contents, flagged fromCache, ahead
 * of the fresh result.
 */
package com.dradenix.mjweather.shorttime.moji;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dradenix.mjweather.shorttime.cube.OpenGlPolygon;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class TileDownloader {
    private ExecutorService executor = Executors.newFixedThreadPool(20);
    private final MutableLiveData<DownloadResult> resultLiveData = new MutableLiveData<>();
    private final OkHttpClient httpClient;
    //第3级瓦片的缓存
    private final ConcurrentHashMap<String, List<OpenGlPolygon>> tileCache = new ConcurrentHashMap<>();

    public TileDownloader(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.addNetworkInterceptor(new CacheInterceptor(60 * 60 * 1000));
        File cacheDirectory = context.getExternalCacheDir();
        int cacheSize = 100 * 1024 * 1024;
        builder.cache(new Cache(cacheDirectory, cacheSize));
        httpClient = builder.build();
    }

    public void downloadTiles(int minX, int minY, int maxX, int maxY, int zoom, String url, String type) {
        MJLogger.debug("TileDownloader", "download() called with: minX = [" + minX + "], minY = [" + minY + "], maxX = [" + maxX + "], maxY = [" + maxY + "], zoom = [" + zoom + "], url = [" + url + "]");

        MJLogger.debug("TileDownloader", "download: download tile size " + ((maxX - minX + 1) * (maxY - minY + 1)));

        List<OpenGlPolygon> openGlPolygonList = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                // The template must hold three integer placeholders in the order zoom, x, y;
                // TileRequest builds one ending in %d/%d/%d.pbf, so zoom 5, x 26, y 12 gives
                // .../5/26/12.pbf.
                String fullUrl = String.format(url, zoom, x, y);
                //先查tileCache缓存
                List<OpenGlPolygon> polygons = tileCache.get(fullUrl);
                if (polygons != null) {
                    openGlPolygonList.addAll(polygons);
                } else {
                    // At zoom levels other than 3, a cache miss in the first column first posts
                    // the stored zoom-3 polygons; this runs for each missing y in that column, so
                    // it can post several times in one call.
                    if (!tileCache.isEmpty() && x == minX && zoom != 3) {
                        MJLogger.debug("TileDownloader", "fake：zoom:" + zoom);//查看缓存效果
                        emitCachedTiles(type);
                    }
                    try {
                        // get() blocks until the task finishes; a failed or interrupted task is
                        // only logged below, which leaves that tile out while the rest are still
                        // collected and posted.
                        polygons = executor.submit(new DownloadTileTask(httpClient, zoom, x, y, fullUrl)).get();
                        //只缓存第3级
                        if (zoom == 3) {
                            tileCache.put(fullUrl, polygons);
                        }
                        openGlPolygonList.addAll(polygons);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        MJLogger.debug("TileDownloader", "：zoom:" + zoom);//查看缓存效果
        // If several postValue calls land before the main thread dispatches them, observers get
        // only the last one, so an earlier fromCache post can be replaced by this one.
        resultLiveData.postValue(new DownloadResult(type,openGlPolygonList,false));
    }

    public LiveData<DownloadResult> getResult() {
        return resultLiveData;
    }

    public void emitCachedTiles(String type) {
        List<OpenGlPolygon> polygons = new ArrayList<>();
        Collection<List<OpenGlPolygon>> polygonList = tileCache.values();
        for (List<OpenGlPolygon> polygonAssociate : polygonList) {
            polygons.addAll(polygonAssociate);
        }
        if (!polygons.isEmpty()) {
            resultLiveData.postValue(new DownloadResult(type, polygons, true));
        }
    }

    public static class DownloadResult {
        public String tag;
        public List<OpenGlPolygon> polygons;
        public boolean fromCache;

        public DownloadResult(String tag, List<OpenGlPolygon> polygons, boolean fromCache) {
            this.tag = tag;
            this.polygons = polygons;
            this.fromCache = fromCache;
        }
    }
}
