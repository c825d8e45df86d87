/*
 * One spot entry shared by the home, list, search and subscription answers. Besides the raw
 * fields, it turns state codes, the next-state date and the distance into display text. Each
 * helper returns a fallback text instead of throwing on bad input.
 */
package com.dradenix.http.sakura.entity;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * One spot in a list. spot_type "0" is a spot in China, any other value one in Japan;
 * data_show_type 2 marks the "add subscription" row. States are codes "1" to "5".
 */
public class SakuraListContentInfo {
    /**
     * Indexed by the state code; slot 0 is empty, so codes 1 to 5 index straight in.
     */
    private static final String[] STATES = {"", "花蕾期", "初开期", "盛开期", "樱花雪", "结束期"};

    public String spot_id;
    public String spot_name;
    public String spot_pic_url;
    public List<String> spot_sakura_variety;
    public String spot_address;
    public String spot_type;
    public int data_show_type;
    public String spot_state;
    public String next_spot_state;
    /** yyyyMMdd */
    public String next_state_time;
    /** Kilometres; 0 when unknown. */
    public double distance;

    /** The name of a state code, or "" for an unknown one. */
    public static String getSpotState(String stateCode) {
        try {
            int code = Integer.parseInt(stateCode);
            // Codes of 0 or below, or 6 and above, give an empty string, while "3" gives
            // STATES[3]. A null or non-numeric code makes parseInt throw NumberFormatException,
            // which is caught below.
            return code > 0 && code < STATES.length ? STATES[code] : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public String getNowSpotState() {
        return getSpotState(spot_state);
    }

    public String getNextSpotState() {
        return getSpotState(next_spot_state);
    }

    /** "M月d日" of next_state_time, or "" when it is not a date. */
    public String getNextStateTime() {
        // The length check makes both substrings below safe; anything but exactly eight characters
        // returns early.
        if (TextUtils.isEmpty(next_state_time) || next_state_time.length() != 8) {
            return "";
        }
        try {
            // Characters 5 and 6 become the month and 7 and 8 the day; parsing them as ints drops
            // leading zeros, so "04" shows as 4.
            return Integer.parseInt(next_state_time.substring(4, 6)) + "月" + Integer.parseInt(next_state_time.substring(6)) + "日";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The distance with one decimal, "0" when unknown. */
    public String getDiatance() {
        // Zero and negative distances both count as unknown.
        if (distance <= 0) {
            return "0";
        }
        // "0.#" keeps at most one decimal and drops a zero fraction: 3.26 gives "3.3" and 12.0
        // gives "12".
        return new DecimalFormat("0.#").format(distance);
    }
}
