/*
 * Turns share actions into analytics events sent through the EventManager singleton, labelled by
 * the screen the share came from and, for channel events, by the chosen ShareChannelType.
 * recordShareWithIndex builds a JSON parameter object from an index and hands it to
 * recordShareChannel. recordShareContent picks a different event tag for each source screen. The
 * class keeps no state, so its methods can be called in any order.
 */
package com.dradenix.share;

import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;

import org.json.JSONObject;

public class ShareRecordManager {

    /**
     * The event label is the source screen's share-from string; shareFromType must be non-null.
     */
    public void recordShareClick(ShareFromType shareFromType) {
        EventManager.getInstance().onEvent(EVENT_TAG.SHARE_CLICK, shareFromType.getShareFrom());
    }

    public void recordShareChannel(ShareChannelType shareChannel, ShareFromType shareFromType, JSONObject eventParam) {
        String eventParma = shareFromType.getShareFrom();
        // Sources are compared by their string value, so WeatherScreen, or any constant returning
        // the same string, records no channel event.
        if (ShareFromType.WeatherScreen.getShareFrom().equals(eventParma)) {
            return;
        }

        // A null channel records nothing, and a channel outside the five cases falls through the
        // switch without an event.
        if (shareChannel != null) {
            switch (shareChannel) {
                case QQ://QQ
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_QQ, eventParma, eventParam);
                    break;
                case WX_FRIEND://微信好友
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_WX, eventParma, eventParam);
                    break;
                case WX_TIMELINE://微信朋友圈
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_WX_TIMELINE, eventParma, eventParam);
                    break;
                case WB://新浪微博
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_SINA, eventParma, eventParam);
                    break;
                case MESSAGE://短信
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_SMS, eventParma, eventParam);
                    break;
            }
        }
    }

    public void recordShareWithIndex(int index, ShareChannelType shareChannel, ShareFromType shareFromType) {
        // EventParams.getProperty turns the index into the JSON parameters; the normal channel
        // path then applies, including the WeatherScreen skip.
        JSONObject eventParam = EventParams.getProperty(index);
        recordShareChannel(shareChannel, shareFromType, eventParam);
    }


    /**
     * 记录分享
     */
    public void recordShareContent(ShareRealContent shareContent, ShareChannelType shareChannel, ShareFromType shareFromType) {
        //Feeds详情页，运营 分享item统计处理
        if (shareFromType == ShareFromType.Feed || shareFromType == ShareFromType.Operation) {
            // Feed and Operation events are labelled with the share URL cut to 255 characters. For
            // example, a 300-character URL keeps characters 0 to 254, and a null URL is passed on
            // as null.
            String eventTagURL = shareContent.mShareURL;
            if (eventTagURL != null && eventTagURL.length() > 255) {
                eventTagURL = shareContent.mShareURL.substring(0, 255);
            }
            // The channel's ordinal doubles as the parameter index, so reordering ShareChannelType
            // constants changes the recorded values; shareChannel must be non-null on every branch
            // here.
            EventManager.getInstance().onEventWithParams(EVENT_TAG.FEEDS_DETAIL_SHARE, eventTagURL, EventParams.getProperty(shareChannel.ordinal()));
        } else if (shareFromType == ShareFromType.DailyDetail) {//天气详情页
            // These sources send the ordinal as plain text, e.g. "0" for the first channel
            // constant.
            EventManager.getInstance().onEvent(EVENT_TAG.FORCAST_PAGE_SHARE_CLICK, String.valueOf(shareChannel.ordinal()));
        } else if (shareFromType == ShareFromType.ShortTime) {
            EventManager.getInstance().onEvent(EVENT_TAG.SHOWER_PAGE_SHARE, String.valueOf(shareChannel.ordinal()));
        } else if (shareFromType == ShareFromType.WebviewAct) {
            // The WebviewAct URL is sent whole, without the 255-character cut applied to feeds.
            EventManager.getInstance().onEventWithParams(EVENT_TAG.H5_SHARE_CLICK, shareContent.mShareURL, EventParams.getProperty(shareChannel.ordinal()));
        } else if (shareFromType == ShareFromType.AqiDetail) {//空气详记
            EventManager.getInstance().onEvent(EVENT_TAG.AQI_SHAREPOSITION_CLICK, String.valueOf(shareChannel.ordinal()));
        } else if (shareFromType == ShareFromType.WEATHER_CORRECT) {
            // A source not matched by any branch records nothing.
            EventManager.getInstance().onEvent(EVENT_TAG.FORCAST_SHAREPOSITION_CLICK, String.valueOf(shareChannel.ordinal()));
        }
    }
}
