/*
 * Static entry points that each build a single-component Guide, show it on an activity and record
 * it in a shared list, so dismissAll can remove every overlay with dismiss type 2. Each method
 * returns silently when its activity is null or finishing. Several write a UserGuidePrefence flag
 * after show so the guide counts as seen; some of them also read that flag first and skip showing,
 * while others leave that check to the caller. A few attach listeners that report statistics, save
 * a flag on dismissal or debounce reopening.
 */
package com.dradenix.novice.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.dradenix.novice.component.CollectionComponent;
import com.dradenix.novice.component.MainFeedComponent;
import com.dradenix.novice.component.NewLiveChannelManagerComponent;
import com.dradenix.novice.component.NewLiveNearLiveComponent;
import com.dradenix.novice.component.NewLiveRankComponent;
import com.dradenix.novice.component.PictureDetailCollectionComponent;
import com.dradenix.novice.component.PostCardBackgroundComponent;
import com.dradenix.novice.component.RedLeavesCityTipComponent;
import com.dradenix.novice.component.RedLeavesSubscribeComponent;
import com.dradenix.novice.component.TabVideoWatchComponent;
import com.dradenix.novice.component.WeatherMainPageComponent;
import com.dradenix.novice.component.WeatherMainRetryComponent;
import com.dradenix.novice.component.WeatherMainScrollComponent;
import com.dradenix.novice.component.WeatherShortComponent;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用引导的工具类
 *
 */
public class GuideShowManager {

    /**
     * Static, so it outlives any activity; each shown guide is appended, and only dismissAll
     * empties the list, so dismissed guides stay referenced until then.
     */
    private static List<Guide> guides = new ArrayList<>();
    // 上次关闭红叶城市引导的时间，用于防止短时间内重复弹出
    private static long lastDismissTime;

    //隐藏所有新手引导
    public static void dismissAll() {
        // Guides that are already dismissed return early inside Guide.dismiss, so only overlays
        // still attached are removed and notify their listeners, with type 2.
        for (Guide guide : guides) {
            if (guide != null) {
                // 2: 退出关闭
                guide.dismiss(2);
            }
        }
        // The list is cleared after the loop rather than during it, so the iteration never sees it
        // change.
        guides.clear();
    }

    /**
     * 展示图集收藏按钮的引导
     *
     * @param rect     收藏按钮的rect
     * @param activity 要显示引导图层的activity
     */
    public static void showCollectionGuide(Rect rect, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new CollectionComponent(rect));
        Guide build = builder.build();
        // The preference flag is written and the guide recorded even when show returned without
        // attaching the view.
        build.show(activity);
        //防止多次弹出
        new UserGuidePrefence().setCollectionGuide(true);
        guides.add(build);
    }

    /**
     * 展示主页feed的引导
     *
     * @param rect     页签的rect
     * @param activity 要显示引导图层的activity
     */
    public static Guide showMainFeedGuide(Rect rect, Activity activity) {
        // Returns null when the activity is unusable, so callers must check the result before
        // using it.
        Guide guide = null;
        if (activity == null || activity.isFinishing()) {
            return guide;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new MainFeedComponent(rect));
        // Same flow as the collection guide: the HOMEPAGE_FEED flag is set after show and the
        // guide is recorded.
        guide = builder.build();
        guide.show(activity);
        new UserGuidePrefence().setHomepageFeed(true);
        guides.add(guide);
        return guide;
    }

    /**
     * 错误重试的引导
     *
     * @param activity activity
     * @param anchorRect 锚点rect
     */
    public static void showWeatherMainRetryGuide(Activity activity, Rect anchorRect) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Writes no preference flag, so nothing here stops this overlay from appearing again on
        // the next call.
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new WeatherMainRetryComponent(anchorRect));
        Guide build = builder.build();
        build.show(activity);
        guides.add(build);
    }

    /**
     * 展示滚动的新手引导
     */
    public static void showWeatherMainScrollGuide(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new WeatherMainScrollComponent());
        Guide build = builder.build();
        // Registered after build but before show, so this listener receives onShown for this
        // showing; the dismiss type is logged as text, for example "1" after a touch or "2" from
        // dismissAll.
        build.addListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                EventManager.getInstance().onEvent(EVENT_TAG.GUIDE_SLIDE_SHOW);
            }

            @Override
            public void onDismissed(int dismissType) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.GUIDE_SLIDE_OPRATION, String.valueOf(dismissType));
            }
        });

        build.show(activity);
        //防止多次弹出。一次即可
        new UserGuidePrefence().setWeatherScroll(true);
        guides.add(build);
    }

    /**
     * 展示频道管理//开播管理的引导
     */
    public static void showNewLiveChannelManagerGuide(Activity activity, @StringRes int text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // text is a string resource id passed to the component, not literal text.
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new NewLiveChannelManagerComponent(text));
        Guide build = builder.build();
        build.show(activity);
        guides.add(build);
    }

    /**
     * 展示附近直播的引导
     */
    public static void showNewLiveNearLiveGuide(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Like the channel manager and rank guides, this one writes no flag here.
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new NewLiveNearLiveComponent());
        Guide build = builder.build();
        build.show(activity);
        guides.add(build);
    }

    /**
     * 展示图集收藏按钮的引导
     *
     * @param rect     收藏按钮的rect
     * @param activity 要显示引导图层的activity
     */
    public static void showPictureDetailCollectionGuide(Rect rect, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new PictureDetailCollectionComponent(rect));
        Guide build = builder.build();
        // Marks PICTURE_DETAIL_COLLECTION_COMMENT_CHANGE_GUIDE, not
        // PICTURE_DETAIL_COLLECTION_GUIDE, after showing.
        build.show(activity);
        //展示过了就设置为true
        new UserGuidePrefence().setPictureDetailCollectionCommentChangeGuide(true);
        guides.add(build);
    }

    /**
     * 展示明信片的引导
     */
    public static void showPostCardBackgroundGuide(Rect rect, Activity activity) {
        // The flag is read in the guard, so a guide already marked as seen is never rebuilt; the
        // same instance marks it after show.
        UserGuidePrefence guidePrefence = new UserGuidePrefence();
        if (activity == null || activity.isFinishing() || guidePrefence.isPostcardBackgroundGuide()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new PostCardBackgroundComponent(rect));
        Guide build = builder.build();
        build.show(activity);
        //展示过了就设置为true
        guidePrefence.setPostcardBackgroundGuide(true);
        guides.add(build);
    }

    /**
     * 显示直播排行的引导
     *
     */
    public static void showNewLiveRankGuide(Activity activity, int rank) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        // The rank value is passed to the component unchanged.
        builder.addComponent(new NewLiveRankComponent(rank));
        Guide build = builder.build();
        build.show(activity);
        guides.add(build);
    }

    /**
     * 展示显示REDLEAVES订阅的引导
     */
    public static void showRedLeavesSubscribeGuide(Rect rect, Activity activity) {
        UserGuidePrefence guidePrefence = new UserGuidePrefence();
        // Same once-only pattern: RED_LEAVES_SUBSCRIBE is checked in the guard and set right after
        // show.
        if (activity == null || activity.isFinishing() || guidePrefence.isRedLeavesSubscribe()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new RedLeavesSubscribeComponent(rect));
        Guide build = builder.build();
        build.show(activity);
        //保证只展示一次
        guidePrefence.setRedLeavesSubscribe(true);
        guides.add(build);
    }

    /**
     * 展示红叶城市选择的引导
     */
    public static void showRedLeavesCityTipGuide(Rect rect, int mainTabIndex, final Fragment fragment) {
        MJLogger.debug("showRedleaves", lastDismissTime + ":" + System.currentTimeMillis() + ":" + (System.currentTimeMillis() - lastDismissTime));
        // Debounce: a request within 300 ms of the last dismissal of this tip is dropped. Example:
        // dismissed at 10000 ms, a call at 10250 gives 250 <= 300 and returns, while a call at
        // 10301 shows the tip. lastDismissTime starts at 0, so the first call is never blocked.
        if (System.currentTimeMillis() - lastDismissTime <= 300) {
            return;
        }
        // Requires the fragment to be attached to a live activity, since that activity supplies
        // the container.
        if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new RedLeavesCityTipComponent(rect, mainTabIndex));
        Guide build = builder.build();
        build.addListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                MJLogger.debug("showRedleaves", "onShown ------ : " + System.currentTimeMillis());
            }

            @Override
            public void onDismissed(int dismissType) {
                MJLogger.debug("showRedleaves", "onDismiss : " + lastDismissTime);
                // Set on any dismissal, whether by touch or by dismissAll, which opens the 300 ms
                // window checked above.
                lastDismissTime = System.currentTimeMillis();
            }
        });
        build.show(fragment.getActivity());
        guides.add(build);
    }

    /**
     * 展示短时纠错的引导
     */
    public static void showWeatherShortGuide(Rect html, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new WeatherShortComponent(html));
        Guide build = builder.build();
        // Here the flag is saved only when the overlay is dismissed, not when it appears, so a
        // guide that is never closed leaves it false.
        build.addListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismissed(int dismissType) {
                //防止多次弹出
                new UserGuidePrefence().setWeatherCorrect(true);
            }
        });
        build.show(activity);
        guides.add(build);
    }

    /**
     * 展示小视频轻触按钮的引导
     */
    public static void showTabVideoWatchGuide(Rect rect, Activity activity) {
        // Checked and marked through the same preference instance, as in the postcard guide.
        UserGuidePrefence guidePrefence = new UserGuidePrefence();
        if (activity == null || activity.isFinishing() ||
                guidePrefence.isTabVideoWatchGuide()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new TabVideoWatchComponent(rect));
        Guide build = builder.build();
        build.show(activity);
        guidePrefence.setTabVideoWatchGuide(true);
        guides.add(build);
    }

    /**
     * 展示主页面的新手引导
     *
     * @param questionMarkRect 问号的rect
     * @param rightRect        右侧的引导区域
     * @param leftRect         左侧的引导区域
     * @param backGround       背景图
     * @param guideToDismiss   消除的guide
     * @return guide
     */
    public static Guide showWeatherMainPageGuide(Rect questionMarkRect, Rect rightRect, Rect leftRect, Bitmap backGround, Activity activity, Guide guideToDismiss) {
        // Returns null when skipped, including when the main page guide is already marked as
        // shown.
        Guide guide = null;
        UserGuidePrefence guidePrefence = new UserGuidePrefence();
        if (activity == null || activity.isFinishing() || guidePrefence.isMainPageGuideShowed()) {
            return guide;
        }
        // The previous overlay is removed with type 1, so its listeners treat it as a touch
        // dismissal before the new guide appears.
        if (guideToDismiss != null && !guideToDismiss.isDismissed()) {
            guideToDismiss.dismiss(1);
        }
        GuideBuilder builder = new GuideBuilder();
        builder.addComponent(new WeatherMainPageComponent(questionMarkRect, rightRect, leftRect, backGround));
        guide = builder.build();
        guide.show(activity);
        guidePrefence.setMainPageGuideShowed(true);
        guides.add(guide);
        return guide;
    }

}
