/*
 * Turns one advertisement record into statistics events for its show, click and close actions,
 * sent through the shared EventManager. A record is stored with setAdInfo, and the record methods
 * read it to pick an EVENT_TAG. Most records are mapped by their ad position through one switch
 * per action; replaced-avatar records are mapped by their card index instead. Each event carries
 * the record's id, the monitoring URL for that action and, for shows and clicks, the record's
 * extra ad parameters. setClick is the entry point for a clicked view: it keeps a context for the
 * click and works out which of several ad slots was pressed.
 */
package com.dradenix.mjad.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.mjad.base.data.MojiRecordData;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.log.MJLogger;

/**
 * Base controller for ads whose data is a MojiRecordData subtype, so every record method can read
 * the position, id, index, statistics URLs and parameter fields shared by all records. A record
 * must be set with setAdInfo before any record method does anything; until then they return
 * without logging.
 */
public class AbsAdDataControl<T extends MojiRecordData> extends BaseAdControl {
    private static final String TAG = "AbsAdDataControl";
    /**
     * 广告信息
     */
    private T adInfo;

    /**
     * Context from the last setClick call: the clicked view's own context when that is an
     * Activity, otherwise the inherited mContext. It stays null until setClick runs.
     */
    protected Context contextAd;

    public AbsAdDataControl(Context context) {
        super(context);
    }

    /**
     * 是否需要上报展示
     *
     */
    public boolean isNeedRecordShow = true;

    public T getAdInfo() {
        return adInfo;
    }

    /**
     * Maps an ad position to the tag logged when that ad is clicked. Positions without a case,
     * such as POS_TAB_PAGE, which has only a show tag, yield null, and recordClick then logs
     * nothing.
     */
    protected EVENT_TAG getClickTagFromPos(MojiAdPosition position) {
        EVENT_TAG tag = null;
        // Switching on a null enum throws a NullPointerException, so callers must pass a non-null
        // position; recordClick checks adInfo.position before calling.
        switch (position) {
            case POS_SPLASH:
                tag = EVENT_TAG.NEW_AD_SPLASH_CLICK;
                break;
            case POS_WEATHER_BACKGROUND:
                tag = EVENT_TAG.NEW_AD_WEATHER_BG_TAG_CLICK;
                break;
            case POS_WEATHER_TOP_ICON:
                tag = EVENT_TAG.NEW_AD_WEATHER_LOGO_CLICK;
                break;
            case POS_GAME_GATE:
                // 广告--游戏,点击量
                tag = EVENT_TAG.NEW_AD_GAME_FEED_CLICK;
                break;
            case POS_DISCOUNT_ENTRY:
                tag = EVENT_TAG.NEW_AD_WEATHER_CORNER_CLICK;
                break;
            case POS_VOICE_BROADCAST_ABOVE:
                tag = EVENT_TAG.NEW_AD_WEATHER_VOICE_UP_CLICK;
                break;
            case POS_SHARE_ENTRANCE:
                tag = EVENT_TAG.NEW_AD_SHARE_DOWN_CLICK;
                break;
            case POS_VOICE_BROADCAST_UNDER:
                tag = EVENT_TAG.NEW_AD_WEATHER_VOICE_DOWN_CLICK;
                break;
            case POS_WEATHER_FRONT_PAGE_TOP:
                tag = EVENT_TAG.NEW_AD_WEATHER_BANNER1_CLICK;
                break;
            case POS_WEATHER_FRONT_PAGE_MIDDLE:
                tag = EVENT_TAG.NEW_AD_WEATHER_BANNER2_CLICK;
                break;
            case POS_WEATHER_FRONT_PAGE_BOTTOM:
                tag = EVENT_TAG.NEW_AD_WEATHER_BANNER3_CLICK;
                break;
            case POS_WEATHER_HOME_INDEX_ENTRY:
                tag = EVENT_TAG.NEW_AD_WEATHER_INDEX_CLICK;
                break;
            case POS_BELOW_CITY_SELECTION:
                tag = EVENT_TAG.NEW_AD_LEFTDRAWERBOTTOM_CLICK;
                break;
            case POS_LIVE_DETAILS_BOTTOM:
                tag = EVENT_TAG.NEW_AD_LIVEDETAILS_CLICK;
                break;
            case POS_DRESSING_INDEX:
                tag = EVENT_TAG.NEW_AD_DAILYDETAILS_CLOTHES_CLICK;
                break;
            case POS_LOWER_DAILY_DETAILS:
                tag = EVENT_TAG.NEW_AD_DAILYDETAILS_VIEW_CLICK;
                break;
            case POS_LIVE_DETAIDLS:
                tag = EVENT_TAG.NEW_AD_WEATHER_DETAIL_CLICK;
                break;
            case POS_AIR_INDEX_MIDDLE_BANNER:
                tag = EVENT_TAG.NEW_AD_WEATHER_AIR_BANNER_CLICK;
                break;
            case POS_TIME_SCENE_BANNER_TOP:
                tag = EVENT_TAG.NEW_AD_LIVEVIEW_TOP_CLICK;
                break;
            case POS_TIME_SCENE_ICON:
                tag = EVENT_TAG.NEW_AD_LIVEVIEW_ICON_CLICK;
                break;
            case POS_TIME_CITY_CLASSIFCATION:
                tag = EVENT_TAG.NEW_AD_LIVEVIEW_CITY_CATALOG_CLICK;
                break;
            case POS_TIME_SCENE_BANNER_BOTTOM:
                tag = EVENT_TAG.NEW_AD_LIVEVIEW_BOTTOM_BANNER_CLICK;
                break;
            case POS_TIME_VIEW_COMMENTS_LIST:
                tag = EVENT_TAG.NEW_AD_LIVEVIEW_COMMENT_CLICK;
                break;
            case POS_THEMATIC_COMMENT_BANNER:
                tag = EVENT_TAG.NEW_AD_LIVEVIEW_SUBJECT_COMMENT_CLICK;
                break;
            case POS_TIME_VIEW_COMMENTS_LIST_NEW:
                tag = EVENT_TAG.NEW_AD_LIVEVIEW_COMMENTING_CLICK;
                break;
            //我的tab
            case POS_MY_PAGE_FIND_APP:
                tag = EVENT_TAG.NEW_AD_ME_FINDAPP_CLICK;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU:
                tag = EVENT_TAG.NEW_AD_ME_MENU1_CLICK;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_TWO:
                tag = EVENT_TAG.NEW_AD_ME_MENU2_LIFE_CLICK;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT:
                tag = EVENT_TAG.NEW_AD_ME_MENU2_ENTERTAINMENT_CLICK;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_RELAX:
                tag = EVENT_TAG.NEW_AD_ME_MENU2_CASUAL_CLICK;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_GAME:
                tag = EVENT_TAG.NEW_AD_ME_MENU2_GAME_CLICK;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_LOCAL:
                tag = EVENT_TAG.NEW_AD_WEATHER_MYPAGE_SERVICE_CLICK;
                break;
            case POS_FEED_STREAM_MIDDLE_ARTICLE:
                tag = EVENT_TAG.NEW_AD_FEEDSCOMMENT_CLICK;
                break;
            //展示窗
            case POS_DISPLAY_WINDOW_CARD:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_TAG_CLICK;
                break;
            case POS_FEED_STREAM_CARD_CENTER_ENTRY:
                tag = EVENT_TAG.NEW_AD_FEEDSADCARD_CLICK;
                break;
            case POS_DRESS_ASSISTANT_CARD_ONE:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_CARD1_CLICK;
                break;
            case POS_DRESS_ASSISTANT_CARD_TWO:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_CARD2_CLICK;
                break;
            case POS_DRESS_ASSISTANT_CARD_THREE:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_CARD3_CLICK;
                break;
            case POS_FEED_NOVEL_CARD:
                tag = EVENT_TAG.NEW_AD_FEEDSREADCARD_CLICK;
                break;
            //feed2
            case POS_FEED_STREAM_DETAILS:
                tag = EVENT_TAG.NEW_AD_WEAHTER_FEED2RECOMMEND_CLICK;
                break;
            case POS_FEED_STREAM_INFORMATION:
                tag = EVENT_TAG.AD_NEW_FEED2_MESSAGE_CLICK;
                break;
            //feeds
            case POS_FEED_ARTICLE_STREAM:
                tag = EVENT_TAG.NEW_AD_FEEDSDETAIL_RECOMMEND_CLICK;
                break;
            case POS_INDEX_ARTICLE_UPPER_BANNER:
                tag = EVENT_TAG.NEW_AD_INDEX_BANNER_CLICK;
                break;
            case POS_INDEX_ARTICLE_RECOMMENDATION:
                tag = EVENT_TAG.NEW_AD_INDEX_MESSAGE_CLICK;
                break;
            case POS_AVATAR_SUIT_CLOTHES_ATTIRE:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_BODY_CLICK;
                break;
            case POS_AVATAR_SUIT_CLOTHES_PROPS:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_PROP_CLICK;
                break;
            case POS_AVATAR_SUIT_CLOTHES_CARD:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_CARD1_CLICK;
                break;
            case POS_WEATHER_INDEX_COLOR_EGG:
                tag = EVENT_TAG.NEW_AD_WEATHER_EGG_CLICK;
                break;
            // Unlisted positions leave the tag null, which callers treat as "do not report".
            default:
                break;
        }
        return tag;
    }

    /**
     * Maps an ad position to the tag logged when the ad is closed. The map covers far fewer
     * positions than the show and click maps, so most positions return null and recordClose logs
     * no event for them. For the splash position the close event is the skip tag.
     */
    protected EVENT_TAG getCloseTagFromPos(MojiAdPosition s) {
        EVENT_TAG music_tag = null;
        // Same precondition as the click map: a null position would throw here, which recordClose
        // avoids by checking it first.
        switch (s) {
            case POS_SPLASH:
                music_tag = EVENT_TAG.NEW_AD_SPLASH_SKIP;
                break;
            case POS_WEATHER_FRONT_PAGE_TOP:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_BANNER1_CLOSE;
                break;
            case POS_WEATHER_FRONT_PAGE_MIDDLE:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_BANNER2_CLOSE;
                break;
            case POS_WEATHER_FRONT_PAGE_BOTTOM:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_BANNER3_CLOSE;
                break;
            case POS_LOWER_DAILY_DETAILS:
                music_tag = EVENT_TAG.NEW_AD_DAILYDETAILS_VIEW_CLOSE;
                break;
            case POS_BELOW_CITY_SELECTION:
                music_tag = EVENT_TAG.NEW_AD_LEFTDRAWERBOTTOM_CLOSE;
                break;
            case POS_LIVE_DETAIDLS:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_DETAIL_CLOSE;
                break;
            case POS_AIR_INDEX_MIDDLE_BANNER:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_AIR_BANNER_CLOSE;
                break;
            case POS_TIME_VIEW_COMMENTS_LIST:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_COMMENT_CLOSE;
                break;
            case POS_THEMATIC_COMMENT_BANNER:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_SUBJECT_COMMENT_CLOSE;
                break;
            case POS_FEED_STREAM_MIDDLE_ARTICLE:
                music_tag = EVENT_TAG.NEW_AD_FEEDSCOMMENT_CLOSE;
                break;
            case POS_INDEX_ARTICLE_UPPER_BANNER:
                music_tag = EVENT_TAG.NEW_AD_INDEX_BANNER_CLOSE;
                break;
            case POS_TIME_VIEW_COMMENTS_LIST_NEW:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_COMMENTING_CLOSE;
                break;
            default:
                break;
        }
        return music_tag;
    }

    /**
     * Click tag for a replaced-avatar record, chosen by adInfo.index rather than by position. Only
     * index 1 has a click tag; indexes 2 and 3, which do have show tags, return null, so clicks on
     * those cards are not logged. adInfo must be non-null because its index is read directly.
     */
    public EVENT_TAG getEventTagClickForReplaceAvatar(T adInfo) {
        EVENT_TAG tag = null;
        switch (adInfo.index) {
            case 1:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_CARD1_CLICK;
                break;
            default:
                break;
        }
        return tag;
    }

    /**
     * Show tag for a replaced-avatar record by card index: index 1, 2 or 3 gives the matching card
     * tag, and any other index falls through the switch and returns null. adInfo must be non-null.
     */
    public EVENT_TAG getEventTagShowForReplaceAvatar(T adInfo) {
        EVENT_TAG tag = null;
        switch (adInfo.index) {
            case 1:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_CARD1_SHOW;
                break;
            case 2:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_CARD2_SHOW;
                break;
            case 3:
                tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_CARD3_SHOW;
                break;
        }
        return tag;
    }

    /**
     * Works out which of several ad slots a view belongs to from its view tag: "adView1Click"
     * gives 1, "adView2Click" gives 2, "adView3Click" gives 3. A null view, a missing tag, a tag
     * that is not a String, an empty string or any other text all give -1, the value the record
     * methods treat as "no slot".
     */
    protected int getMiddlePos(View v) {
        if (v != null) {
            // The instanceof test also rejects a null tag, so the cast below cannot fail.
            if (v.getTag() != null && v.getTag() instanceof String) {
                String adTag = (String) v.getTag();
                if (!TextUtils.isEmpty(adTag)) {
                    switch (adTag) {
                        case "adView1Click":
                            return 1;

                        case "adView2Click":
                            return 2;

                        case "adView3Click":
                            return 3;

                        default:
                            break;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Maps an ad position to the tag logged when the ad is shown. It covers every position the
     * click map does plus POS_TAB_PAGE; any other position returns null and recordShow then logs
     * nothing.
     */
    public EVENT_TAG getShowTagFromPos(MojiAdPosition s) {
        EVENT_TAG music_tag = null;
        switch (s) {
            case POS_SPLASH:
                music_tag = EVENT_TAG.NEW_AD_SPLASH_SHOW;
                break;
            case POS_WEATHER_BACKGROUND:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_BG_SHOW;
                break;
            case POS_WEATHER_TOP_ICON:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_LOGO_SHOW;
                break;
            case POS_GAME_GATE:
                // 广告--游戏,展示量
                music_tag = EVENT_TAG.NEW_AD_GAME_FEED_SHOW;
                break;
            case POS_DISCOUNT_ENTRY:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_CORNER_SHOW;
                break;
            case POS_VOICE_BROADCAST_ABOVE:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_VOICE_UP_SHOW;
                break;
            case POS_SHARE_ENTRANCE:
                music_tag = EVENT_TAG.NEW_AD_SHARE_DOWN_SHOW;
                break;
            case POS_VOICE_BROADCAST_UNDER:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_VOICE_DOWN_SHOW;
                break;
            case POS_WEATHER_FRONT_PAGE_TOP:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_BANNER1_SHOW;
                break;
            case POS_WEATHER_FRONT_PAGE_MIDDLE:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_BANNER2_SHOW;
                break;
            case POS_WEATHER_FRONT_PAGE_BOTTOM:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_BANNER3_SHOW;
                break;
            case POS_WEATHER_HOME_INDEX_ENTRY:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_INDEX_SHOW;
                break;
            case POS_BELOW_CITY_SELECTION:
                music_tag = EVENT_TAG.NEW_AD_LEFTDRAWERBOTTOM_SHOW;
                break;
            case POS_LIVE_DETAILS_BOTTOM:
                music_tag = EVENT_TAG.NEW_AD_LIVEDETAILS_SHOW;
                break;
            case POS_DRESSING_INDEX:
                music_tag = EVENT_TAG.NEW_AD_DAILYDETAILS_CLOTHES_SHOW;
                break;
            case POS_LOWER_DAILY_DETAILS:
                music_tag = EVENT_TAG.NEW_AD_DAILYDETAILS_VIEW_SHOW;
                break;
            case POS_LIVE_DETAIDLS:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_DETAIL_SHOW;
                break;
            case POS_AIR_INDEX_MIDDLE_BANNER:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_AIR_BANNER_SHOW;
                break;
            case POS_TIME_SCENE_BANNER_TOP:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_TOP_SHOW;
                break;
            case POS_TIME_SCENE_ICON:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_ICON_SHOW;
                break;
            case POS_TIME_CITY_CLASSIFCATION:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_CITY_CATALOG_SHOW;
                break;
            case POS_TIME_SCENE_BANNER_BOTTOM:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_BOTTOM_BANNER_SHOW;
                break;
            case POS_TIME_VIEW_COMMENTS_LIST:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_COMMENT_SHOW;
                break;
            case POS_THEMATIC_COMMENT_BANNER:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_SUBJECT_COMMENT_SHOW;
                break;
            //我的tab
            case POS_MY_PAGE_FIND_APP:
                music_tag = EVENT_TAG.NEW_AD_ME_FINDAPP_SHOW;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU:
                music_tag = EVENT_TAG.NEW_AD_ME_MENU1_SHOW;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_TWO:
                music_tag = EVENT_TAG.NEW_AD_ME_MENU2_LIFE_SHOW;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT:
                music_tag = EVENT_TAG.NEW_AD_ME_MENU2_ENTERTAINMENT_SHOW;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_RELAX:
                music_tag = EVENT_TAG.NEW_AD_ME_MENU2_CASUAL_SHOW;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_GAME:
                music_tag = EVENT_TAG.NEW_AD_ME_MENU2_GAME_SHOW;
                break;
            case POS_MY_PAGE_DYNAMIC_MENU_LOCAL:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_MYPAGE_SERVICE_SHOW;
                break;
            case POS_FEED_STREAM_MIDDLE_ARTICLE:
                music_tag = EVENT_TAG.NEW_AD_FEEDSCOMMENT_SHOW;
                break;
            //展示窗
            case POS_DISPLAY_WINDOW_CARD:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_TAG_SHOW;
                break;
            // Tab page ads have a show tag here but no click or close tag in the other maps.
            case POS_TAB_PAGE:
                music_tag = EVENT_TAG.NEW_AD_TAB_SHOW;
                break;
            case POS_FEED_STREAM_CARD_CENTER_ENTRY:
                music_tag = EVENT_TAG.NEW_AD_FEEDSADCARD_SHOW;
                break;
            case POS_DRESS_ASSISTANT_CARD_ONE:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_CARD1_SHOW;
                break;
            case POS_DRESS_ASSISTANT_CARD_TWO:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_CARD2_SHOW;
                break;
            case POS_DRESS_ASSISTANT_CARD_THREE:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_CARD3_SHOW;
                break;
            case POS_FEED_NOVEL_CARD:
                music_tag = EVENT_TAG.NEW_AD_FEEDSREADCARD_SHOW;
                break;
            //feed2
            case POS_FEED_STREAM_DETAILS:
                music_tag = EVENT_TAG.NEW_AD_WEAHTER_FEED2RECOMMEND_SHOW;
                break;
            case POS_FEED_STREAM_INFORMATION:
                music_tag = EVENT_TAG.AD_NEW_FEED2_MESSAGE_SHOW;
                break;
            case POS_FEED_ARTICLE_STREAM:
                music_tag = EVENT_TAG.NEW_AD_FEEDSDETAIL_RECOMMEND_SHOW;
                break;
            case POS_INDEX_ARTICLE_UPPER_BANNER:
                music_tag = EVENT_TAG.NEW_AD_INDEX_BANNER_SHOW;
                break;
            case POS_INDEX_ARTICLE_RECOMMENDATION:
                music_tag = EVENT_TAG.NEW_AD_INDEX_MESSAGE_SHOW;
                break;
            case POS_AVATAR_SUIT_CLOTHES_ATTIRE:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_BODY_SHOW;
                break;
            case POS_AVATAR_SUIT_CLOTHES_PROPS:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_PROP_SHOW;
                break;
            case POS_AVATAR_SUIT_CLOTHES_CARD:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_AVATAR_SUIT_CARD1_SHOW;
                break;
            case POS_TIME_VIEW_COMMENTS_LIST_NEW:
                music_tag = EVENT_TAG.NEW_AD_LIVEVIEW_COMMENTING_SHOW;
                break;
            case POS_WEATHER_INDEX_COLOR_EGG:
                music_tag = EVENT_TAG.NEW_AD_WEATHER_EGG_SHOW;
                break;
            default:
                break;
        }
        return music_tag;
    }

    /**
     * 记录点击次数
     *
     * @param middlePos 有多个广告的时候，第几个item点击
     */
    public void recordClick(int middlePos) {
        // Both checks are needed: without a record there is nothing to report, and a null position
        // would make the position switch throw.
        if (adInfo != null && adInfo.position != null) {
            MJLogger.d("sea", "sea---record---click:" + adInfo.position);
            EVENT_TAG music_tag;
            // Replaced-avatar records ignore their position and use the index-based tag; note that
            // only card index 1 has a click tag.
            if (adInfo.isReplaceAvatra) {
                music_tag = getEventTagClickForReplaceAvatar(adInfo);
            } else {
                music_tag = getClickTagFromPos(adInfo.position);
            }
            // A null tag means this position or index has no click event, so nothing is sent.
            if (music_tag != null) {
                try {
                    String staticsAdParams = adInfo.adClickParams;
                    // Coordinate placeholders are filled in only when the record asks for them
                    // with addCoordinate equal to 1 and the click parameters are non-empty;
                    // otherwise the parameters are sent unchanged, placeholders included.
                    if (adInfo.addCoordinate == 1 && !TextUtils.isEmpty(staticsAdParams)) {
                        // replaceAll treats each placeholder as a regular expression, but the
                        // names hold only letters and underscores, so each matches literally and
                        // every occurrence is replaced. For example, with viewWidth 320 and down_x
                        // 15, "w=__WIDTH__&x=__DOWN_X__" becomes "w=320&x=15". The width comes
                        // from viewWidth and the height from adViewHeight.
                        staticsAdParams = staticsAdParams.replaceAll("__WIDTH__", String.valueOf(adInfo.viewWidth))
                                .replaceAll("__HEIGHT__", String.valueOf(adInfo.adViewHeight))
                                .replaceAll("__DOWN_X__", String.valueOf(adInfo.down_x))
                                .replaceAll("__DOWN_Y__", String.valueOf(adInfo.down_y))
                                .replaceAll("__UP_X__", String.valueOf(adInfo.up_x))
                                .replaceAll("__UP_Y__", String.valueOf(adInfo.up_y));
                    }
                    // The click event is keyed by the plain record id, with the click monitoring
                    // URL under the AD_MONITOR receiver and the possibly rewritten parameters
                    // attached.
                    EventManager.getInstance().logEventWithParamObject(music_tag, String.valueOf(adInfo.id), new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, adInfo.clickStaticsUrl).setNewAdParams(staticsAdParams));
                } catch (ClassCastException e) {
                    MJLogger.e(TAG,e);
                }
            }
        }
    }

    /**
     * Logs a replaced-avatar event with a tag, id, monitoring URL and parameters supplied by the
     * caller instead of taken from the stored record. A null tag, as the index lookups return for
     * unmapped cards, is skipped silently.
     */
    public void recordReplaceAvatar(EVENT_TAG event_tag, String id, String url, String staticsAdParams) {
        if (event_tag != null) {
            EventManager.getInstance().logEventWithParamObject(event_tag, id, new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, url).setNewAdParams(staticsAdParams));
        }
    }

    /**
     * Reports a show of the stored record. The tag comes from the index map for replaced-avatar
     * records and from the position map for all others, and nothing is logged when there is no
     * record, no position or no tag.
     */
    public void recordShow(int middlePos) {
        if (adInfo != null && adInfo.position != null) {
            EVENT_TAG music_tag;
            if (adInfo.isReplaceAvatra) {
                music_tag = getEventTagShowForReplaceAvatar(adInfo);
            } else {
                music_tag = getShowTagFromPos(adInfo.position);
            }
            MJLogger.d("zdxrecord", "sea---record---show:" + adInfo.position + "    " + adInfo.id);
            if (music_tag != null) {
                // The slot number is appended to the id so shows of several ads in one layout can
                // be told apart: id 42 with slot 2 is sent as "42_2", while slot -1 sends just
                // "42". The show URL and show parameters are sent as stored, with no placeholder
                // rewriting.
                EventManager.getInstance().logEventWithParamObject(music_tag, String.valueOf(adInfo.id) + (middlePos == -1 ? "" : "_" + middlePos), new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, adInfo.showStaticsUrl).setNewAdParams(adInfo.adShowParams));
            }
        }

    }

    /**
     * Show of a single ad, reported with slot -1 so the id is sent without a suffix.
     */
    public void recordShow() {
        recordShow(-1);
    }

    /**
     * Click with no slot information, passing -1 as setClick does for views without a recognised
     * tag.
     */
    public void recordClick() {
        recordClick(-1);
    }

    /**
     * Reports a close of the stored record. Unlike show and click there is no replaced-avatar
     * branch, so the tag always comes from the position map, and no extra ad parameters are
     * attached.
     */
    public void recordClose() {
        if (adInfo != null && adInfo.position != null) {
            MJLogger.d("sea", "sea---record---close:" + adInfo.position);
            EVENT_TAG music_tag = getCloseTagFromPos(adInfo.position);
            if (music_tag != null) {
                // Only the close monitoring URL goes with the event, under the AD_MONITOR
                // receiver.
                EventManager.getInstance().logEventWithParamObject(music_tag, String.valueOf(adInfo.id), new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, adInfo.closeStaticsUrl));
            }
        }
    }

    /**
     * Stores the record that later record calls report on; passing null makes those calls log
     * nothing.
     */
    public void setAdInfo(T adInfo) {
        // Each new record starts out needing its show reported, so the flag is set back to true
        // before the record is stored.
        isNeedRecordShow = true;
        this.adInfo = adInfo;
    }

    /**
     * Handles a click on an ad view: it stores a context for the click and then reports the click
     * with the slot number read from the view's tag.
     */
    public void setClick(View view) {
        // The view's own context is kept only when it is an Activity; a null view or a
        // non-Activity context falls back to the inherited mContext.
        if (view != null && view.getContext() instanceof Activity) {
            contextAd = view.getContext();
        } else {
            contextAd = mContext;
        }
        // getMiddlePos accepts a null view and returns -1, so a null view still leads to a click
        // report for the stored record.
        recordClick(getMiddlePos(view));
    }

}
