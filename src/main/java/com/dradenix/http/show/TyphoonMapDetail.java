/*
 * A plain past track point; unlike forecast points, it also carries the centre wind power.
 */
package com.dradenix.http.show;

/**
 * A past point of a typhoon's track.
 */
public class TyphoonMapDetail {
    public double latitude;
    public double longitude;
    public long time;
    public String level;
    public String center_wind_power;
    public String center_pressure;
    public String speed;
}
