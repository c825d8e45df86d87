/*
 * Maps the subscription list into mSubInfoList. The bean and its nested classes are all
 * Serializable, so the whole list can be put into an Intent; each SubScraibeInfo is also the input
 * of the add, edit and cancel requests.
 */
package com.dradenix.http.sunstroke.bean;

import com.google.gson.annotations.SerializedName;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

/**
 * The user's heatstroke subscriptions; passed to the list screen as an extra.
 */
public class SunstrokeSubscribeBean extends MJBaseRespRc implements Serializable {
    /**
     * Gson fills this field from the JSON key sub_list, so the field can be renamed freely but the
     * annotation must match the server key.
     */
    @SerializedName("sub_list")
    public List<SubScraibeInfo> mSubInfoList;

    public static class SubScraibeInfo implements Serializable {
        /** Empty for a subscription not yet sent. */
        public String id;
        public int cityId;
        public String cityName;
        /** 0 adult, 1 senior and child, 2 outdoor, 3 pet. */
        public int type;
        /** Lowest level (3-5) that is pushed. */
        public int rank;
        public List<Levels> levels;

        public static class Levels implements Serializable {
            public int rank;
            public String desc;
        }
    }
}
