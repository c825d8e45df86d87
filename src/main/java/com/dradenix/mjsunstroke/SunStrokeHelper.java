/*
 * Static lookups that turn a heatstroke level, a group index or a subscription rank into a string,
 * colour or drawable resource id. All but one go through pick, which returns the first entry for
 * an index out of range. getGradeLabelBackground returns 0 instead, so a caller can test for "no
 * label". Levels, grades and ranks count from 1 and groups from 0. getWeekName turns a time into
 * "today" or a short day name.
 */
package com.dradenix.mjsunstroke;

import com.dradenix.tool.AppDelegate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Maps heatstroke levels (1 to 5), groups (0 adult, 1 senior and child, 2 outdoor, 3 pet) and
 * subscription ranks to their texts, colours and pictures. A value out of range gets the first
 * entry, or 0 where a caller checks for "no picture".
 */
public class SunStrokeHelper {

    /** Picture of the level table on the introduction screen. */
    public static final String LEVEL_IMAGE = "https://hot.api.weather.example/sunstroke/level_table.png";

    /** Share picture of the last main response. */
    public static String imageUrl;

    private static final int[] TYPE_NAMES = {R.string.adult_text, R.string.child_text, R.string.outer_text, R.string.pet_text};
    private static final int[] TAB_IMAGES = {R.drawable.sunstroke_tab_adult, R.drawable.sunstroke_tab_child,
            R.drawable.sunstroke_tab_outdoor, R.drawable.sunstroke_tab_pet};
    private static final int[] LEVEL_COVERS = {R.drawable.sunstroke_cover_level1, R.drawable.sunstroke_cover_level2,
            R.drawable.sunstroke_cover_level3, R.drawable.sunstroke_cover_level4, R.drawable.sunstroke_cover_level5};
    private static final int[] LEVEL_BACKGROUNDS = {R.drawable.sunstroke_level1_bg, R.drawable.sunstroke_level2_bg,
            R.drawable.sunstroke_level3_bg, R.drawable.sunstroke_level4_bg, R.drawable.sunstroke_level5_bg};
    private static final int[] LEVEL_COLORS = {R.color.sunstroke_level1, R.color.sunstroke_level2,
            R.color.sunstroke_level3, R.color.sunstroke_level4, R.color.sunstroke_level5};
    private static final int[] GRADE_LABELS = {R.drawable.sunstroke_grade_label1, R.drawable.sunstroke_grade_label2,
            R.drawable.sunstroke_grade_label3, R.drawable.sunstroke_grade_label4, R.drawable.sunstroke_grade_label5};
    private static final int[] PROGRESS_BACKGROUNDS = {R.drawable.sunstroke_progress_level1, R.drawable.sunstroke_progress_level2,
            R.drawable.sunstroke_progress_level3, R.drawable.sunstroke_progress_level4, R.drawable.sunstroke_progress_level5};

    /**
     * Any bad index falls back to the first entry rather than throwing. For example, level 0 gives
     * index -1 and level 6 gives index 5, and both get level 1's resource.
     */
    private static int pick(int[] ids, int index) {
        return index >= 0 && index < ids.length ? ids[index] : ids[0];
    }

    public static String getTypeName(int type) {
        // Resolved with the application context, so the text follows the app's language at call
        // time.
        return AppDelegate.getAppContext().getString(pick(TYPE_NAMES, type));
    }

    /** The group's name as it stands in the level sentence. */
    public static String getTypeText(int type) {
        return getTypeName(type);
    }

    public static int getTabImage(int type) {
        return pick(TAB_IMAGES, type);
    }

    public static int getLevelCover(int level) {
        // Level n uses index n-1, e.g. level 3 gives sunstroke_cover_level3.
        return pick(LEVEL_COVERS, level - 1);
    }

    public static int getLevelBackground(int level) {
        return pick(LEVEL_BACKGROUNDS, level - 1);
    }

    public static int getLevelBackgroundRes(int level) {
        return getLevelBackground(level);
    }

    public static int getLevelColorRes(int level) {
        return pick(LEVEL_COLORS, level - 1);
    }

    public static int getGradeColor(int grade) {
        return pick(LEVEL_COLORS, grade - 1);
    }

    /** 0 for a grade without a label. */
    public static int getGradeLabelBackground(int grade) {
        // Grade 5 gives the fifth label; grade 0 or 6 gives 0.
        return grade >= 1 && grade <= GRADE_LABELS.length ? GRADE_LABELS[grade - 1] : 0;
    }

    public static int getProgressBackground(int grade) {
        return pick(PROGRESS_BACKGROUNDS, grade - 1);
    }

    /** Subscription ranks 3 to 5 share the colours of those levels. */
    public static int getRankBackground(int rank) {
        // Rank goes through the level lookup with the same number, so rank 4 gets
        // sunstroke_level4_bg.
        return getLevelBackground(rank);
    }

    /** "今天" for today, else the short day name. */
    public static String getWeekName(long timeMillis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        // Year and day of year are compared in the device's time zone, so only a time on the
        // current calendar day counts as today.
        if (day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return AppDelegate.getAppContext().getString(R.string.sunstroke_today);
        }
        // Locale.CHINA fixes the short day name in Chinese whatever the device language.
        return new SimpleDateFormat("EEE", Locale.CHINA).format(new Date(timeMillis));
    }
}
