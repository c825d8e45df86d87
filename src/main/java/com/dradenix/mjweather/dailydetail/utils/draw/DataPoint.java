/*
 * A plotting point whose x and y come from FloatPoint, carrying five optional strings (text, unit,
 * tag, content and sea level) for labeling. Points are ordered by x alone, so sorting a list of
 * them arranges it left to right.
 */
package com.dradenix.mjweather.dailydetail.utils.draw;

/**
 * Des: 数据点
 */
public class DataPoint extends FloatPoint implements Comparable<DataPoint> {
    private String text;//数据点字符
    private String unit;//数据点单位
    private String tag;//数据点标记
    private String content;
    private String seaLevel;

    /**
     * Sets the inherited x and y directly after the no-argument superclass constructor. The
     * strings stay null until their setters run.
     */
    public DataPoint(float x, float y) {
        super();
        this.x = x;
        this.y = y;
    }

    /**
     * Compares on x only. Two points with equal x but different y compare as 0, and a null
     * argument counts as smaller, so the result is 1.
     */
    @Override
    public int compareTo(DataPoint another) {

        if (another == null) {
            return 1;
        }
        else if (x > another.getX()) {
            return 1;
        }
        else if (x < another.getX()) {
            return -1;
        }
        else {
            return 0;
        }

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSeaLevel() {
        return seaLevel;
    }

    public void setSeaLevel(String seaLevel) {
        this.seaLevel = seaLevel;
    }

}
