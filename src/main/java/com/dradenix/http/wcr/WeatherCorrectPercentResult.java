/*
 * Parses the correct/percent answer; it is Serializable down to the nested list entries, so the
 * whole answer can be serialized at once.
 */
package com.dradenix.http.wcr;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the vote request: what share of the reports chose each weather, and the user's last
 * report (where, when, from which weather to which, and how many reports it joined).
 */
public class WeatherCorrectPercentResult extends MJBaseRespRc implements Serializable {
    public List<CorrectInfoList> correct_info_list;
    public String location;
    public int feedback_num;
    public long feedback_time;
    public int from_weather_id;
    public int to_weather_id;
    /** How many reports chose the same weather as the user's last one. */
    public int current;
    /** How many took part this season, the user's reports adopted, and the user's score. */
    public long total;
    public int adoptNum;
    public int score;

    /**
     * One weather id and its share, kept as the text the server sends rather than as a number.
     */
    public static class CorrectInfoList implements Serializable {
        public int weather_id;
        public String correct_percent;
    }
}
