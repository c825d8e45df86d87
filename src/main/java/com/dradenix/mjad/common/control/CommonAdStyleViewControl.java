/*
 * Picks the view creator for an ad from its position by overriding getStyleAdView. Some positions
 * map to a fixed creator class; others hand the choice to a creator machine, which decides from
 * the ad's partner and ad style. A null ad or a position with no case gets null.
 */
package com.dradenix.mjad.common.control;

import android.content.Context;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.position.AdDiscountViewCreater;
import com.dradenix.mjad.common.view.creater.position.AdFindAppViewCreater;
import com.dradenix.mjad.common.view.creater.position.AdGameViewCreater;
import com.dradenix.mjad.common.view.creater.position.AdMenuOneViewCreater;
import com.dradenix.mjad.common.view.creater.position.AdMenuTwoViewCreater;
import com.dradenix.mjad.common.view.creater.position.AdShareUnderViewCreater;
import com.dradenix.mjad.common.view.creater.position.AdVoiceAboveViewCreater;
import com.dradenix.mjad.common.view.creater.position.AdVoiceUnderViewCreater;
import com.dradenix.mjad.common.view.creater.position.AdWeatherTopIconViewCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleLiveCommentEvelenCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleLiveTopBannerCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleOneFrontTopCreater;
import com.dradenix.mjad.common.view.machine.AdArtCreaterMachine;
import com.dradenix.mjad.common.view.machine.AdFeedArticleStreamCreaterMachine;
import com.dradenix.mjad.common.view.machine.AdFeedChannelCreaterMachine;
import com.dradenix.mjad.common.view.machine.AdFeedStreamCreaterMachine;
import com.dradenix.mjad.common.view.machine.AdTimeSceneCreaterMachine;
import com.dradenix.mjad.common.view.machine.AdWeatherCreaterMachine;

public class CommonAdStyleViewControl extends CommonAdViewControl {
    public CommonAdStyleViewControl(Context mContext) {
        super(mContext);
    }

    /**
     * Each call builds a new creator with this control's context; the result is not cached.
     */
    @Override
    AbsAdStyleViewCreater getStyleAdView(AdCommon ad) {
        // Stays null for any position without a case.
        AbsAdStyleViewCreater msv = null;
        if (ad != null) {
            // ad.position must be non-null: a switch on a null enum value throws
            // NullPointerException.
            switch (ad.position) {
                case POS_GAME_GATE:
                    msv = new AdGameViewCreater(mContext);
                    break;
                case POS_VOICE_BROADCAST_ABOVE:
                    msv = new AdVoiceAboveViewCreater(mContext);
                    break;
                case POS_SHARE_ENTRANCE:
                    msv = new AdShareUnderViewCreater(mContext);
                    break;
                case POS_VOICE_BROADCAST_UNDER:
                    msv = new AdVoiceUnderViewCreater(mContext);
                    break;
                case POS_DISCOUNT_ENTRY:
                    msv = new AdDiscountViewCreater(mContext);
                    break;
                case POS_WEATHER_TOP_ICON:
                    msv = new AdWeatherTopIconViewCreater(mContext);
                    break;
                case POS_FEED_STREAM_INFORMATION:
                case POS_FEED_STREAM_DETAILS:
                    // Both feed-stream positions share the channel machine, so partner and
                    // adStyle, not position, pick their creator.
                    msv = new AdFeedChannelCreaterMachine(mContext).createCreater(ad.partener, ad.adStyle);
                    break;

                // All five dynamic menu positions use the second-menu creator;
                // POS_MY_PAGE_DYNAMIC_MENU alone uses the first-menu creator below.
                case POS_MY_PAGE_DYNAMIC_MENU_TWO:
                case POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT:
                case POS_MY_PAGE_DYNAMIC_MENU_RELAX:
                case POS_MY_PAGE_DYNAMIC_MENU_GAME:
                case POS_MY_PAGE_DYNAMIC_MENU_LOCAL:
                    msv = new AdMenuTwoViewCreater(mContext);
                    break;
                case POS_MY_PAGE_FIND_APP:
                    msv = new AdFindAppViewCreater(mContext);
                    break;
                case POS_MY_PAGE_DYNAMIC_MENU:
                    msv = new AdMenuOneViewCreater(mContext);
                    break;
                // The two live-page banners differ: the bottom one is chosen by partner and style,
                // while the top one always gets AdStyleLiveTopBannerCreater.
                case POS_TIME_SCENE_BANNER_BOTTOM://直播页面
                    msv = new AdTimeSceneCreaterMachine(mContext).createCreater(ad.partener, ad.adStyle);
                    break;
                case POS_TIME_SCENE_BANNER_TOP://直播页面
                    msv = new AdStyleLiveTopBannerCreater(mContext);
                    break;
                // The topic comment, live comment and mid-article positions share the article
                // machine.
                case POS_THEMATIC_COMMENT_BANNER://专题评论
                case POS_TIME_VIEW_COMMENTS_LIST://直播评论
                case POS_FEED_STREAM_MIDDLE_ARTICLE://文章中部
                    msv = new AdArtCreaterMachine(mContext).createCreater(ad.partener, ad.adStyle);
                    break;
                case POS_WEATHER_FRONT_PAGE_TOP://天气顶部
                    msv = new AdStyleOneFrontTopCreater(mContext);
                    break;
                // Eight weather-page and related positions share the weather machine, so a new
                // position of this kind only needs a case label here.
                case POS_BELOW_CITY_SELECTION:
                case POS_INDEX_ARTICLE_UPPER_BANNER://图文顶部
                case POS_WEATHER_FRONT_PAGE_MIDDLE://天气中部
                case POS_WEATHER_FRONT_PAGE_BOTTOM://天气底部
                case POS_AIR_INDEX_MIDDLE_BANNER://空气质量中部
                case POS_LOWER_DAILY_DETAILS://每日天气下
                case POS_LIVE_DETAIDLS://生活指数
                case POS_FEED_STREAM_CARD_CENTER_ENTRY:
                    msv = new AdWeatherCreaterMachine(mContext).createCreater(ad.partener, ad.adStyle);
                    break;
                // The article bottom position uses the feed-stream machine, not the channel
                // machine used for the other feed positions.
                case POS_INDEX_ARTICLE_RECOMMENDATION://图文底部
                    msv = new AdFeedStreamCreaterMachine(mContext).createCreater(ad.partener, ad.adStyle);
                    break;
                // The newer live comment list gets a fixed creator, unlike
                // POS_TIME_VIEW_COMMENTS_LIST, which goes through the article machine.
                case POS_TIME_VIEW_COMMENTS_LIST_NEW:
                    msv = new AdStyleLiveCommentEvelenCreater(mContext);
                    break;
                // The article feed stream position is the only one that uses the article-stream
                // machine.
                case POS_FEED_ARTICLE_STREAM:
                    msv = new AdFeedArticleStreamCreaterMachine(mContext).createCreater(ad.partener, ad.adStyle);
                    break;
                default:
                    break;
            }
        }
        return msv;
    }
}
