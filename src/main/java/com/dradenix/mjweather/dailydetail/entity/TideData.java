/*
 * Serializable holder for a port's tide data: hourly trend points, tide range entries, port name,
 * sea level text and an integer baseline.
 */
package com.dradenix.mjweather.dailydetail.entity;

import com.dradenix.index.TideRangeData;

import java.io.Serializable;
import java.util.ArrayList;

public class TideData implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Both lists start empty rather than null and are public, so callers fill them directly.
     */
    public ArrayList<TideTrend24Hour> tideTrends=new ArrayList<TideTrend24Hour>();
    public ArrayList<TideRangeData> tideRanges=new ArrayList<TideRangeData>();
    private String portName;
    private String seaLevel;
    private int baseline;

    public int getBaseline() {
        return baseline;
    }
    public String getPortName() {
        return portName;
    }
    public String getSeaLevel() {
        return seaLevel;
    }

    public void setBaseline(int baseline) {
        this.baseline = baseline;
    }
    public void setPortName(String portName) {
        this.portName = portName;
    }
    public void setSeaLevel(String seaLevel) {
        this.seaLevel = seaLevel;
    }


}
