/*
 * Turns one polygon of geographic coordinate pairs, with optional holes, into a triangle mesh and
 * draws it with the shared polygon shader. The constructor only converts the ARGB color into 0..1
 * float channels. The mesh is built on the first draw call: every pair is projected to pixel
 * space, the result is triangulated with NativeEarCut, and vertices and indices are packed into
 * direct buffers that later draws reuse. Building therefore happens on whichever thread calls
 * draw.
 */
package com.dradenix.mjweather.shorttime.cube;

import android.graphics.Color;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.dradenix.earcut.NativeEarCut;
import com.dradenix.mjweather.shorttime.moji.MJPolygonOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class OpenGlPolygon {
    private final MJPolygonOptions options;
    private final float red;
    private final float green;
    private final float blue;
    private final float alpha;
    /**
     * Holds x,y pairs, outer ring first and then every hole ring, so float offset 2k is vertex k.
     */
    float[] vertices = new float[0];
    private final int index;
    private boolean built = false;
    private FloatBuffer vertexBuffer;
    private IntBuffer indexBuffer;
    private int indexCount;

    public OpenGlPolygon(MJPolygonOptions polygonOptions, int index) {
        this.options = polygonOptions;
        this.index = index;
        red = Color.red(polygonOptions.getColor()) / 255.0f;
        green = Color.green(polygonOptions.getColor()) / 255.0f;
        blue = Color.blue(polygonOptions.getColor()) / 255.0f;
        alpha = Color.alpha(polygonOptions.getColor()) / 255.0f;
    }

    /**
     * glVertexAttribPointer reads client memory, so the floats go into a direct, native-order
     * buffer at 4 bytes each. Rewinding to 0 makes GL start at the first vertex.
     */
    private void uploadVertices() {
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    /**
     * 根据 options，把 outer/hole 坐标转换为 GL 坐标系顶点，并用 Earcut 生成索引
     */
    private void buildMesh(MJPolygonOptions options) {
        // 预分配顶点数组大小：外环(x,y) + 洞环所有坐标
        if (options.holeVertices != null && options.holeVertices.length > 0) {
            vertices = new float[options.outerRing.length + options.holeVertices.length];
        } else {
            vertices = new float[options.outerRing.length];
        }

        // 外环坐标
        for (int i = 0; i < options.outerRing.length; i += 2) {
            projectInto(options.outerRing[i], options.outerRing[i + 1], vertices, i);
        }

        // 洞环坐标（若有）
        int offset = options.outerRing.length;
        if (options.holeVertices != null && options.holeVertices.length > 0) {
            for (int i = 0; i < options.holeVertices.length; i += 2) {
                projectInto(options.holeVertices[i], options.holeVertices[i + 1], vertices, offset + i);
            }
        }

        // EarCut 索引计算
        if (options.holeVertices != null && options.holeVertices.length > 0) {
            // holeIndices are vertex numbers, not float offsets; [4] means the first hole starts
            // at float 8.
            int[] indices = NativeEarCut.earcut(vertices, options.holeIndices);
            ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 4);
            ibb.order(ByteOrder.nativeOrder());
            indexBuffer = ibb.asIntBuffer();
            indexBuffer.put(indices);
            indexCount = indices.length;
        } else {
            int[] result = NativeEarCut.earcut(vertices, new int[]{});
            indexCount = result.length;
            ByteBuffer ibb = ByteBuffer.allocateDirect(result.length * 4);
            ibb.order(ByteOrder.nativeOrder());
            indexBuffer = ibb.asIntBuffer();
            indexBuffer.put(result);
        }
        // Rewinds so glDrawElements reads indices from the start.
        indexBuffer.position(0);

        // 上传顶点
        uploadVertices();
    }

    /**
     * 将经纬度投影到 GL 坐标系（墨卡托投影后换算为 20 级像素坐标）
     */
    private void projectInto(double latitude, double longitude, @NonNull float[] buffer, int offset) {
        // This is spherical Mercator in meters: R times longitude in radians, and y = R·atanh(sin
        // lat). Both are shifted by half the world width so they are non-negative and y grows
        // southward, then scaled to pixels. Example: latitude 0 and longitude 0 give x = y = 0, so
        // both outputs are 2.0037508E07 / 0.149291… ≈ 134217728.
        double x = toRadians(longitude) * 6.378137E06;
        double sinLat = Math.sin(toRadians(latitude));
        double y = Math.log((1 + sinLat) / (1 - sinLat)) * 6.378137E06 / 2;
        buffer[offset] = (float) ((x + 2.0037508E07) / 0.14929106831550598);
        buffer[offset + 1] = (float) ((2.0037508E07 - y) / 0.14929106831550598);
    }

    public void draw(float[] mvpMatrix, OpenGlPolygonShader shader) {
        draw(-1f, mvpMatrix, shader);
    }

    /**
     * The color's own alpha replaces an argument below 0 (the one-argument draw passes -1) or
     * above it, so the argument can only fade the polygon. Example: with color alpha 0.3, an
     * argument of 0.7 draws at 0.3 and an argument of 0.1 draws at 0.1.
     */
    public void draw(float alpha, float[] mvpMatrix, OpenGlPolygonShader shader) {
        if (!built) {
            buildMesh(options);
            built = true;
        }

        GLES20.glUseProgram(shader.program);
        GLES20.glEnableVertexAttribArray(shader.vertexLocation);

        // 绑定顶点
        GLES20.glVertexAttribPointer(shader.vertexLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        // 设置一个矩阵
        GLES20.glUniformMatrix4fv(shader.mvpLocation, 1, false, mvpMatrix, 0);
        if (alpha < 0 || alpha > this.alpha) {
            alpha = this.alpha;
        }
        // The depth uniform set next is value times 10, so level 19 gives z = 190 in gl_Position.
        GLES20.glUniform4f(shader.colorLocation, red, green, blue, alpha);
        // 按强度值设置 Z 值
        GLES20.glUniform1f(shader.zLocation, options.getValue() * 10);
        // 绘制计算出的索引
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, indexBuffer);

        // 顶点释放
        GLES20.glDisableVertexAttribArray(shader.vertexLocation);
    }

    public int getIndex() {
        return index;
    }

    private static double toRadians(double degrees) {
        return degrees * 0.017453292519943295;
    }

}
