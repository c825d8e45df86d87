/*
 * Holds the daily detail response: a source string plus a constellation block and a calendar
 * block. Each block is a plain field bean filled when the response is parsed. Either block stays
 * null unless the parsed response supplies it.
 */
package com.dradenix.http.sch;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class DailyDetailEntity extends MJBaseRespRc {
    public String source;
    public ConstellBean constell;
    public CalendarBean calendar;


    public static class ConstellBean {
        public int constell_id;
        public String h5_url;
        public String week;
        public String tomorrow;
        public String month;
        public String yesterday;
        public String content;
    }

    public static class CalendarBean {
        public String day;
        public int week_day;
        public String bogey;
        public String suitable;
        public String special_day;
        public String lunar_day;
    }
}
