/*
 * Maps the main heatstroke page of one city: one level per group in adult, seniorchild, outdoor
 * and pet, a publish time, a draft text and an image, the gradeRelation table of level texts, and
 * the hourly and daily forecast lists. Each forecast entry pairs a pubTime with a grade that can
 * be matched against gradeRelation for its desc and note.
 */
package com.dradenix.http.sunstroke.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * 中暑首页: today's level (1-5) of each group, the levels' texts, hourly and daily grades.
 * Code -1 means the city has no data.
 */
public class SunstrokeMainBean extends MJBaseRespRc {
    public int adult;
    public int seniorchild;
    public int outdoor;
    public int pet;
    /** Seconds. */
    public long pubTime;
    public String draft;
    public String imageUrl;
    public List<gradeRelation> gradeRelation;
    public List<hourForecast> hourForecast;
    public List<dailyForecast> dailyForecast;

    public static class gradeRelation {
        public int grade;
        public String desc;
        public String note;
    }

    public static class hourForecast {
        /** Seconds. */
        public long pubTime;
        public int grade;
        /** Wet-bulb globe temperature. */
        public int wbgt;
    }

    public static class dailyForecast {
        /** Seconds. */
        public long pubTime;
        public int grade;
    }
}
