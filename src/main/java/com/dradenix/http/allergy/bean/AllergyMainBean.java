/*
 * Holds the main allergy reply: an hourly forecast, a week forecast, a text description and the
 * share of each allergen. Each is mapped from its snake-case JSON name onto an m-prefixed field.
 */
package com.dradenix.http.allergy.bean;

import com.google.gson.annotations.SerializedName;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

public class AllergyMainBean extends MJBaseRespRc {

    @SerializedName("hour_forecast")
    public List<HourForecast> mHourForecast;
    @SerializedName("week_forecast")
    public List<WeekForecast> mWeekForecast;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("incident_percent")
    public List<IncidentPercent> mIncidentPercent;

    /**
     * 各种过敏源占比
     */
    public static class IncidentPercent implements Serializable {
        public float percent;
        public int incident;
    }
    public static class HourForecast implements Serializable {
        public int incident;
        public long pub_time;
    }
    /**
     * 7天预测
     */
    public static class WeekForecast implements Serializable {
        public long pub_time;
        public int allergy;
        public int incident;
    }
    public String cityName;
}
