/*
 * A plain forecast point; level, pressure and speed stay as received text.
 */
package com.dradenix.http.show;

/**
 * A forecast point of a typhoon's track.
 */
public class TyphoonForecast {
    public double latitude;
    public double longitude;
    public long time_stamp;
    public String level;
    public String center_pressure;
    public String speed;
}
