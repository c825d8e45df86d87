/*
 * Fills a route table that maps each route path, such as "aqi/main", to a RouteMeta. Each
 * RouteMeta is built from an activity's fully qualified class name and that same path given twice.
 * The map is supplied by the caller and only added to, so entries it already holds under other
 * keys stay. Class names are plain strings, so nothing here loads those classes or checks that
 * they exist.
 */
package com.dradenix.router;

import java.util.Map;

/**
 * 页面路由表：路由路径到 Activity 类名的映射
 */
public class ActivityInfo {
    /**
     * Each put replaces any RouteMeta already stored under the same path, so a path the caller put
     * in earlier is overwritten, and for a repeated key the later put wins. A null map throws
     * NullPointerException on the first put. To add a route, add one put whose key equals both
     * path arguments, as every entry here does.
     */
    public static void registerRoutes(Map<String, RouteMeta> routes) {

        //moji-activity-value
        routes.put("area/add", new RouteMeta("com.garvenia.area.AddAreaActivity","area/add", "area/add"));

        //moji-activity-value
        routes.put("typhoon/typhoonMap", new RouteMeta("com.dradenix.mjweather.typhoon.TyphoonMapDetailActivity","typhoon/typhoonMap", "typhoon/typhoonMap"));

        //moji-activity-value
        routes.put("feed/videoDetail", new RouteMeta("com.dradenix.mjweather.feed.VideoDetailsActivity","feed/videoDetail", "feed/videoDetail"));

        //moji-activity-value
        routes.put("newlive/promotionList", new RouteMeta("com.dradenix.newliveview.promotion.ui.PromotionListActivity","newlive/promotionList", "newlive/promotionList"));

        //moji-activity-value
        routes.put("feed/zakerDetail", new RouteMeta("com.dradenix.mjweather.feed.ZakerDetailsActivity","feed/zakerDetail", "feed/zakerDetail"));

        //moji-activity-value
        routes.put("index/run", new RouteMeta("com.dradenix.index.run.RunActivity","index/run", "index/run"));

        //moji-activity-value
        routes.put("weather/dailyDetail", new RouteMeta("com.dradenix.mjweather.dailydetail.DailyDetailActivity","weather/dailyDetail", "weather/dailyDetail"));

        //moji-activity-value
        routes.put("video/videoWatch", new RouteMeta("com.dradenix.tab.video.ui.VideoWatchActivity","video/videoWatch", "video/videoWatch"));

        //moji-activity-value
        routes.put("correct/weatherCorrect", new RouteMeta("com.dradenix.mjweather.weathercorrect.ui.WeatherNewCorrectActivity","correct/weatherCorrect", "correct/weatherCorrect"));

        //moji-activity-value
        routes.put("short/snow", new RouteMeta("com.dradenix.mjsnowmodule.SnowEntryActivity","short/snow", "short/snow"));

        //moji-activity-value
        routes.put("forum/topSquare", new RouteMeta("com.dradenix.forum.ui.TopicSquareActivity","forum/topSquare", "forum/topSquare"));

        //moji-activity-value
        routes.put("message/msgDetail", new RouteMeta("com.dradenix.user.message.MsgDetailActivity","message/msgDetail", "message/msgDetail"));

        //moji-activity-value
        routes.put("setting/voiceAlarm", new RouteMeta("com.dradenix.mjweather.setting.activity.SettingVoiceAlarmActivity","setting/voiceAlarm", "setting/voiceAlarm"));

        //moji-activity-value
        routes.put("camera/photoFragment", new RouteMeta("com.dradenix.camera.PhotoFragmentActivity","camera/photoFragment", "camera/photoFragment"));

        //moji-activity-value
        routes.put("login/snsCode", new RouteMeta("com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity","login/snsCode", "login/snsCode"));

        //moji-activity-value
        routes.put("skinshop/skinSelector", new RouteMeta("com.dradenix.skinshop.SkinSelectorActivity","skinshop/skinSelector", "skinshop/skinSelector"));

        //moji-activity-value
        routes.put("allergy/main", new RouteMeta("com.dradenix.mjallergy.MJAllergyMainActivity","allergy/main", "allergy/main"));

        //moji-activity-value
        routes.put("scenestore/sceneShop", new RouteMeta("com.dradenix.mjweather.scenestore.list.SceneShopActivity","scenestore/sceneShop", "scenestore/sceneShop"));

        //moji-activity-value
        routes.put("video/videoRoot", new RouteMeta("com.dradenix.tab.video.ui.VideoRootActivity","video/videoRoot", "video/videoRoot"));

        //moji-activity-value
        routes.put("moji/sakura", new RouteMeta("com.dradenix.sakura.main.SakuraMainActivity","moji/sakura", "moji/sakura"));

        //moji-activity-value
        routes.put("newlive/nearLive", new RouteMeta("com.dradenix.newliveview.category.NearLiveActivity","newlive/nearLive", "newlive/nearLive"));

        //moji-activity-value
        routes.put("login/bindMobile", new RouteMeta("com.dradenix.mjweather.me.activity.BindMobileActivity","login/bindMobile", "login/bindMobile"));

        //moji-activity-value
        routes.put("web/activity", new RouteMeta("com.dradenix.webview.BrowserActivity","web/activity", "web/activity"));

        //moji-activity-value
        routes.put("aqi/main", new RouteMeta("com.dradenix.mjweather.aqi.AQIActivity","aqi/main", "aqi/main"));

        //moji-activity-value
        routes.put("redleaves/redLeaves", new RouteMeta("com.dradenix.redleaves.RedLeavesActivity","redleaves/redLeaves", "redleaves/redLeaves"));

        //moji-activity-value
        routes.put("newlive/promotion", new RouteMeta("com.dradenix.newliveview.promotion.ui.PromotionActivity","newlive/promotion", "newlive/promotion"));

        //moji-activity-value
        routes.put("skinshop/skinSetting", new RouteMeta("com.dradenix.skinshop.SkinSettingActivity","skinshop/skinSetting", "skinshop/skinSetting"));

        //moji-activity-value
        routes.put("member/order", new RouteMeta("com.dradenix.member.MemberOrderActivity","member/order", "member/order"));

        //moji-activity-value
        routes.put("setting/feedback", new RouteMeta("com.dradenix.mjweather.setting.activity.FeedBackActivity","setting/feedback", "setting/feedback"));

        //moji-activity-value
        routes.put("newlive/cityWater", new RouteMeta("com.dradenix.newliveview.category.CityWaterFallActivity","newlive/cityWater", "newlive/cityWater"));

        //moji-activity-value
        routes.put("newlive/pictureDetail", new RouteMeta("com.dradenix.newliveview.detail.PictureDetailActivity","newlive/pictureDetail", "newlive/pictureDetail"));

        //moji-activity-value
        routes.put("moji/sakura_subscribe", new RouteMeta("com.dradenix.sakura.SakuraSubscribeActivity","moji/sakura_subscribe", "moji/sakura_subscribe"));

        //moji-activity-value
        routes.put("sunstroke/main", new RouteMeta("com.dradenix.mjsunstroke.SunStrokeMainActivity","sunstroke/main", "sunstroke/main"));

        //moji-activity-value
        routes.put("short/time", new RouteMeta("com.dradenix.mjweather.shorttimedetail.ShortTimeCastActivity","short/time", "short/time"));

        //moji-activity-value
        routes.put("user/userCenter", new RouteMeta("com.dradenix.user.homepage.UserCenterActivity","user/userCenter", "user/userCenter"));

        //moji-activity-value
        routes.put("newlive/subjectList", new RouteMeta("com.dradenix.newliveview.subject.ui.SubjectListActivity","newlive/subjectList", "newlive/subjectList"));

        //moji-activity-value
        routes.put("moji/sakura_list", new RouteMeta("com.dradenix.sakura.SakuraListActivity","moji/sakura_list", "moji/sakura_list"));

        //moji-activity-value
        routes.put("sakura/detail", new RouteMeta("com.dradenix.sakura.detail.SakuraDetailActivity","sakura/detail", "sakura/detail"));

        //moji-activity-value
        routes.put("postcard/orderlist", new RouteMeta("com.dradenix.postcard.ui.OrderListActivity","postcard/orderlist", "postcard/orderlist"));

        //moji-activity-value
        routes.put("newlive/wordMoment", new RouteMeta("com.dradenix.newliveview.category.WordMomentActivity","newlive/wordMoment", "newlive/wordMoment"));

        //moji-activity-value
        routes.put("forum/forumMain", new RouteMeta("com.dradenix.forum.ui.ForumMainActivity","forum/forumMain", "forum/forumMain"));

        //moji-activity-value
        routes.put("moji/sakura_country", new RouteMeta("com.dradenix.sakura.SakuraCountryActivity","moji/sakura_country", "moji/sakura_country"));

        //moji-activity-value
        routes.put("rainbow/rainbow", new RouteMeta("com.dradenix.rainbow.RainbowActivity","rainbow/rainbow", "rainbow/rainbow"));

        //moji-activity-value
        routes.put("login/userName", new RouteMeta("com.dradenix.mjweather.me.activity.LoginByUsernameActivity","login/userName", "login/userName"));

        //moji-activity-value
        routes.put("thunder/thunderStorm", new RouteMeta("com.dradenix.mjweather.thunderstorm.ThunderStormActivity","thunder/thunderStorm", "thunder/thunderStorm"));

        //moji-activity-value
        routes.put("user/certificate", new RouteMeta("com.dradenix.user.homepage.CertificateInstructionActivity","user/certificate", "user/certificate"));

        //moji-activity-value
        routes.put("typhoon/typhoonDetail", new RouteMeta("com.dradenix.mjweather.typhoon.TyphoonDetailActivity","typhoon/typhoonDetail", "typhoon/typhoonDetail"));

        //moji-activity-value
        routes.put("message/msgCenter", new RouteMeta("com.dradenix.user.message.MsgCenterActivity","message/msgCenter", "message/msgCenter"));

        //moji-activity-value
        routes.put("newlive/categoryWater", new RouteMeta("com.dradenix.newliveview.category.CategoryWaterFallActivity","newlive/categoryWater", "newlive/categoryWater"));

        //moji-activity-value
        routes.put("feed/zakerRoot", new RouteMeta("com.dradenix.mjweather.feed.ZakerRootActivity","feed/zakerRoot", "feed/zakerRoot"));

        //moji-activity-value
        routes.put("postcard/index", new RouteMeta("com.dradenix.postcard.ui.PostCardIndexActivity","postcard/index", "postcard/index"));

        //moji-activity-value
        routes.put("credit/myCredit", new RouteMeta("com.dradenix.credit.MyCreditActivity","credit/myCredit", "credit/myCredit"));

        //moji-activity-value
        routes.put("feed/feedSubject", new RouteMeta("com.dradenix.mjweather.feed.FeedSubjectDetailActivity","feed/feedSubject", "feed/feedSubject"));

        //moji-activity-value
        routes.put("sakura/guide", new RouteMeta("com.dradenix.sakura.SakuraGuideActivity","sakura/guide", "sakura/guide"));

        //moji-activity-value
        routes.put("newlive/hotRecommend", new RouteMeta("com.dradenix.newliveview.category.HotRecommendActivity","newlive/hotRecommend", "newlive/hotRecommend"));

        //moji-activity-value
        routes.put("weather/alert", new RouteMeta("com.dradenix.mjweather.alert.WeatherAlertActivity","weather/alert", "weather/alert"));

        //moji-activity-value
        routes.put("member/main", new RouteMeta("com.dradenix.member.MemberMainActivity","member/main", "member/main"));

        //moji-activity-value
        routes.put("redleaves/leavesSubscribe", new RouteMeta("com.dradenix.redleaves.RedLeavesSubscribeGuideActivity","redleaves/leavesSubscribe", "redleaves/leavesSubscribe"));

        //moji-activity-value
        routes.put("index/index", new RouteMeta("com.dradenix.index.IndexActivity","index/index", "index/index"));

        //moji-activity-value
        routes.put("feed/detail", new RouteMeta("com.dradenix.mjweather.feed.FeedDetailsActivity","feed/detail", "feed/detail"));

        //moji-activity-value
        routes.put("newlive/subject", new RouteMeta("com.dradenix.newliveview.subject.ui.SubjectActivity","newlive/subject", "newlive/subject"));

        //moji-activity-value
        routes.put("avatar/shop", new RouteMeta("com.dradenix.mjweather.assshop.activity.AssistShopActivity","avatar/shop", "avatar/shop"));

        //moji-activity-value
        routes.put("newlive/dynamicHome", new RouteMeta("com.dradenix.newliveview.dynamic.DynamicHomeActivity","newlive/dynamicHome", "newlive/dynamicHome"));

        //moji-activity-value
        routes.put("activity/activityCenter", new RouteMeta("com.dradenix.mjweather.me.activity.ActivityCenterActivity","activity/activityCenter", "activity/activityCenter"));

        //moji-activity-value
        routes.put("mjappstore/appStore", new RouteMeta("com.dradenix.mjappstore.activity.AppStoreSelectorActivity","mjappstore/appStore", "mjappstore/appStore"));

        //moji-activity-value
        routes.put("member/questions", new RouteMeta("com.dradenix.member.info.MemberFrequentlyAskedQuestionsActivity","member/questions", "member/questions"));

        //moji-activity-value
        routes.put("redleaves/leavesDetail", new RouteMeta("com.dradenix.redleaves.RedLeavesDetailActivity","redleaves/leavesDetail", "redleaves/leavesDetail"));

        //moji-activity-value
        routes.put("forum/topic", new RouteMeta("com.dradenix.forum.ui.TopicActivity","forum/topic", "forum/topic"));

        //moji-activity-value
        routes.put("member/mycode", new RouteMeta("com.dradenix.member.MemberMyCodeActivity","member/mycode", "member/mycode"));

        //moji-activity-value
        routes.put("aqi/warn", new RouteMeta("com.dradenix.mjweather.aqi.AqiWarnActivity","aqi/warn", "aqi/warn"));

        //moji-activity-value
        routes.put("beta/betaActivity", new RouteMeta("com.dradenix.mjweather.setting.activity.InternalTestApplicationActivity","beta/betaActivity", "beta/betaActivity"));

        //moji-activity-value
        routes.put("weather/mainActivity", new RouteMeta("com.dradenix.mjweather.MainActivity","weather/mainActivity", "weather/mainActivity"));

        //moji-activity-value
        routes.put("message/commentInput2", new RouteMeta("com.dradenix.newliveview.comment.CommentInputActivity","message/commentInput2", "message/commentInput2"));

        //moji-activity-value
        routes.put("newlive/rank", new RouteMeta("com.dradenix.newliveview.rank.ui.RankActivity","newlive/rank", "newlive/rank"));
    }
}
