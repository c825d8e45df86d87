/*
 * A holder for one decoded point. The constructor copies its five values into public fields, which
 * callers read and may change directly.
 */
package com.dradenix.pbf.decode.mvt.entity;

/**
 * One geometry point of a feature: its command (1 move to, 2 line to, 7 close path), its position
 * in degrees and its position in tile units.
 */
public class LonLat {
    public byte command;
    public float lon;
    public float lat;
    /**
     * Tile-unit coordinates are kept separately from the degree values.
     */
    public long x;
    public long y;

    public LonLat(byte command, float lon, float lat, long x, long y) {
        this.command = command;
        this.lon = lon;
        this.lat = lat;
        this.x = x;
        this.y = y;
    }
}
