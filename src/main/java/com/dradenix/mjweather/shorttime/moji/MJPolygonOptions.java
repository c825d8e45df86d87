/*
 * Carries one polygon's outer ring, optional holes, color and intensity value for OpenGlPolygon.
 */
package com.dradenix.mjweather.shorttime.moji;

public class MJPolygonOptions {
    public float[] outerRing;
    /**
     * holeIndices 为各洞环在顶点中的起始点序号，holeVertices 为所有洞环的坐标
     */
    public int[] holeIndices;
    public float[] holeVertices;

    private int color;

    private int value;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }


    public float getValue() {
        return value;
    }

    /**
     * The long is narrowed to int, and getValue returns it widened to float.
     */
    public void setValue(long value) {
        this.value = (int) value;
    }
}
