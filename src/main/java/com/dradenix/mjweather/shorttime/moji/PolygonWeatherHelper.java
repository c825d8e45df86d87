/*
 * Keeps the current polygon set and frame ID list and forwards both to RadarRender, which applies
 * them on its GL thread.
 */
package com.dradenix.mjweather.shorttime.moji;

import com.dradenix.mjweather.shorttime.cube.OpenGlPolygon;
import com.dradenix.mjweather.shorttime.cube.RadarRender;

import java.util.ArrayList;
import java.util.List;

public class PolygonWeatherHelper {

    private final List<OpenGlPolygon> polygons = new ArrayList<>();
    private final RadarRender radarRender;

    public PolygonWeatherHelper(RadarRender radarRender) {
        this.radarRender = radarRender;
    }

    private int currentIndex = 0;

    // 由应用层在合适时机调用，用于切换到指定帧进行播放。内部不直接提交到 GL，由 RadarRender 统一调度。
    public void playFrame(int index, int alpha) {
        // Calls are ignored until indices are set and polygons are loaded. The index wraps around
        // the list, so with indices {5, 6, 7}, index 4 plays frame 6.
        if (indices != null && indices.length > 0 && polygons.size() > 0) {
            currentIndex = index;
            radarRender.playPolygons(indices[index % indices.length], alpha);
        }
    }

    private int[] indices;

    // 用新的多边形集合替换历史集合，并通知渲染层更新渲染数据。
    public void updatePolygons(List<OpenGlPolygon> polygons) {
        synchronized (this) {
            this.polygons.clear();
            if (null != polygons) {
                this.polygons.addAll(polygons);
            }
            // The renderer copies this list's contents when its queued action runs, not at this
            // call.
            radarRender.updatePolygons(this.polygons);
        }
    }

    // 设置雷达的帧 ID 列表。
    public void setIndices(int[] indices) {
        this.indices = indices;
    }

}
