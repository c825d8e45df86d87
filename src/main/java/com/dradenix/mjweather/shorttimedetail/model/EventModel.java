/*
 * Holds the short-term detail page's entries: the rain map event, the thunderstorm flag and the
 * service entries, filled by getEventModel.
 */
package com.dradenix.mjweather.shorttimedetail.model;

import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.opevent.model.OperationEvent;

import java.io.Serializable;
import java.util.ArrayList;

public class EventModel implements Serializable {
    public OperationEvent mRain;
    public boolean mHasThunderStormEntry = false;
    public ArrayList<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> mEvents;
}
