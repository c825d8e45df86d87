/*
 * Draws radar polygons inside an AMap custom render pass. Other threads only queue requests
 * through playPolygons and updatePolygons. onDrawFrame, on the GL thread, runs that queue in
 * order, rebuilds the MVP matrix from the map's projection and view, and draws only the polygons
 * whose index equals the active frame. The shader is created in onSurfaceCreated, before frames
 * are drawn on that surface.
 */
package com.dradenix.mjweather.shorttime.cube;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CustomRenderer;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.VirtualEarthProjection;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RadarRender implements CustomRenderer {

    private final AMap map;
    private OpenGlPolygonShader shader;
    private final List<OpenGlPolygon> polygons = new ArrayList<>();
    /**
     * Holds queued state changes. Iteration in onDrawFrame also holds the list's lock, which a
     * synchronized list needs for traversal.
     */
    private final List<Runnable> pendingActions = Collections.synchronizedList(new ArrayList<>());
    /**
     * Fixed reference point used to line up level-20 pixel coordinates with the map's GL
     * coordinates.
     */
    private final LatLng anchor = new LatLng(30.0, 30.0);
    float[] mvpMatrix = new float[16];
    private volatile int activeIndex;
    /**
     * Fade percentage for the active frame. 0 or less keeps the colors' own alpha, and 100 makes
     * the polygons fully transparent.
     */
    int alpha = 100;

    public RadarRender(AMap amap) {
        this.map = amap;
    }

    private void createShader() {
        shader = new OpenGlPolygonShader();
        shader.createProgram();
    }

    private void setPlayback(int index, int alpha) {
        this.activeIndex = index;
        // Only the upper bound is clamped; a negative value is stored and acts like 0.
        this.alpha = Math.min(alpha, 100);
    }

    private void replacePolygons(List<OpenGlPolygon> newPolygons) {
        polygons.clear();
        polygons.addAll(newPolygons);
    }

    @Override
    public void OnMapReferencechanged() {
        MJLogger.debug("RadarMapRender", "OnMapReferencechanged");
    }

    // 对外线程安全方法，只负责提交“播放某帧”的请求。
    public void playPolygons(int index, int alpha) {
        MJLogger.debug("RadarMapRender", "playPolygons() called with: polygon = , idx = [" + index + "]" + "alpha:" + alpha);
        synchronized (pendingActions) {
            pendingActions.add(() -> setPlayback(index, alpha));
        }
    }

    // 对外线程安全方法：更新当前要展示的多边形集合。
    public void updatePolygons(List<OpenGlPolygon> polygons) {
        synchronized (pendingActions) {
            pendingActions.add(() -> replacePolygons(polygons));
        }
    }

    // 该回调运行于 GL 线程。
    // 在这里应用待执行操作、更新渲染所需状态、计算 MVP，并绘制当前帧。
    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (pendingActions) {
            for (Runnable pendingAction : pendingActions) {
                pendingAction.run();
            }
            pendingActions.clear();
        }

        // 单位矩阵
        Matrix.setIdentityM(mvpMatrix, 0);
        // 将 地图库坐标系 转换到 标准的GL设备坐标系
        Matrix.multiplyMM(mvpMatrix, 0, map.getProjectionMatrix(), 0, map.getViewMatrix(), 0);

        // 用参考点的像素坐标与 GL 坐标之差进行平移
        Point pixels = VirtualEarthProjection.latLongToPixels(anchor.latitude, anchor.longitude, 20);
        PointF center = map.getProjection().toOpenGLLocation(anchor);

        // Vertices are level-20 pixels, so shifting by the anchor's GL location minus its pixel
        // location maps them onto the map's GL coordinates. translateM post-multiplies, so this
        // shift reaches the vertices before view and projection.
        float width = (pixels.x - center.x) * -1f;
        float height = (pixels.y - center.y) * -1f;
        Matrix.translateM(mvpMatrix, 0, width, height, 0);

        // 启用透明支持
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (OpenGlPolygon polygon : polygons) {
            if (polygon.getIndex() == activeIndex) {
                if (alpha > 0) {
                    // Example: alpha 30 gives 0.7 and alpha 100 gives 0.0. draw still caps the
                    // value at each polygon's color alpha.
                    float alpha1 = (100 - alpha) / 100f;
                    polygon.draw(alpha1, mvpMatrix, shader);
                } else {
                    polygon.draw(mvpMatrix, shader);
                }
            }
        }

        // Blend and depth test are turned off again so they do not stay on for other drawing on
        // this context.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    // 该回调运行于 GL 线程。
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        createShader();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }


}
