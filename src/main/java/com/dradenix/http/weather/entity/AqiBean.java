/*
 * Holds one AQI reading per pollutant: each of pm25, pm10, so2, no2, o3 and co has an int, a value
 * text, a description, a level and a colour int, all under the same prefix.
 */
package com.dradenix.http.weather.entity;

import java.io.Serializable;

/**
 * The pollutants of one AQI reading: for each its value, level, level colour and description.
 */
public class AqiBean implements Serializable {
    /**
     * A fixed id keeps serialized copies readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    public int pm25;
    public String pm25_value;
    public String pm25_desc;
    public String pm25_level;
    public int pm25_colour;
    public int pm10;
    public String pm10_value;
    public String pm10_desc;
    public String pm10_level;
    public int pm10_colour;
    public int so2;
    public String so2_value;
    public String so2_desc;
    public String so2_level;
    public int so2_colour;
    public int no2;
    public String no2_value;
    public String no2_desc;
    public String no2_level;
    public int no2_colour;
    public int o3;
    public String o3_value;
    public String o3_desc;
    public String o3_level;
    public int o3_colour;
    public int co;
    public String co_value;
    public String co_desc;
    public String co_level;
    public int co_colour;
}
