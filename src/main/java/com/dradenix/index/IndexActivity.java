/*
 * Hosts three IndexFragment pages under a title from the start intent; a page is selected either
 * by swiping or by three radio buttons kept in step with the pager. onCreate reads the index type,
 * level, title and sense extras, logs the first view and show events, and then builds the pager.
 * The lifecycle methods tie together the current page's ad visibility, the video player and the
 * duration events. onResume records a start time that onPause and onStop measure against.
 */
package com.dradenix.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.base.ISwitchFrontAndBack;
import com.dradenix.base.MJActivity;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewpager.SimpleOnPageChangeListener;
import com.dradenix.viewpagerindicator.UnderlinePageIndicator;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态指数，全局列表页
 */
@Router
public class IndexActivity extends MJActivity implements ISwitchFrontAndBack {
    private IndexActivity activity;
    private String title;
    private RadioGroup radioGroup;
    private UnderlinePageIndicator indicator;
    private IndexPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private String indexType;
    private String level;
    /**
     * The extra key is index_type; start stores the index type under it and onCreate reads it
     * back.
     */
    public static final String INDEX_ID = "index_type";
    private JSONObject statsProperties;
    private long startTime;
    public static final String INDEX_SENSE = "sense";
    /**
     * Read from the INDEX_SENSE extra in onCreate, which start never sets; a missing extra makes
     * getStringExtra return null, which replaces this empty default.
     */
    private String sense = "";

    /**
     * Lets onResume skip the delayed banner exposure check the first time it runs after creation.
     */
    private boolean firstResume = true;

    private void initView() {
        MJTitleBar indexTitle = (MJTitleBar) findViewById(R.id.index_title);
        indexTitle.setTitleText(title);
        viewPager = (ViewPager) findViewById(R.id.viewpage);

        pagerAdapter = new IndexPagerAdapter(getSupportFragmentManager(), indexType, level, title, sense);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of two keeps every page's fragment alive whichever page is
        // shown.
        viewPager.setOffscreenPageLimit(2);

        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a page: today is 0, tomorrow is 1 and any other id is
                // 2. The event then gets pos + 1, so tomorrow reports "2".
                int pos;
                if (checkedId == R.id.today) {
                    pos = 0;
                } else if (checkedId == R.id.tomorrow) {
                    pos = 1;
                } else {
                    pos = 2;
                }
                viewPager.setCurrentItem(pos);
                reportIndexView(String.valueOf(pos + 1));
            }

        });
        // viewpager滑动时同步radioGroup的选中状态
        viewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the matching button fires the radio listener when the selection
                // changes, so swipes also report a view event.
                int checkedId;
                if (position == 0) {
                    checkedId = R.id.today;
                } else if (position == 1) {
                    checkedId = R.id.tomorrow;
                } else {
                    checkedId = R.id.tomorrow_after;
                }
                ((RadioButton) radioGroup.findViewById(checkedId)).setChecked(true);

                if (pagerAdapter != null && viewPager != null) {
                    try {
                        // The fragment is looked up again from getCurrentItem. Any exception from
                        // that lookup or from onPageSelected is swallowed, so it does not escape
                        // the listener.
                        IndexFragment item = pagerAdapter.getItem(viewPager.getCurrentItem());
                        item.onPageSelected(viewPager.getCurrentItem());
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        });
    }

    private void reportIndexView(String index) {
        EventManager.getInstance().logEventWithJson(EVENT_TAG.INDEX_VIEW_SHOW, index, statsProperties);
    }

    /**
     * 是否需要处理返回键
     *
     * @param needNotify 是否需要在视频播放时拦截返回键
     */
    private boolean handleVideoBack(boolean needNotify) {
        // With needNotify, the result of JCVideoPlayer.backPress() decides whether the back press is
        // consumed. Otherwise JCVideoPlayer.goOnPlayOnResume() is called and the result is always false.
        if (needNotify) {
            return JCVideoPlayer.backPress();
        }
        JCVideoPlayer.goOnPlayOnResume();
        return false;
    }

    /**
     * Only the type, title and level extras are set here; the sense extra is left out.
     */
    public static void start(Context context, String indexType, String indexLevel,
        String title) {
        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtra(INDEX_ID, indexType);
        intent.putExtra("title", title);
        intent.putExtra("level", indexLevel);
        context.startActivity(intent);
    }

    /**
     * 神策统计显示次数
     */
    public void StatisticShow() {
        // indexType has to be non-null here, since a switch on a null String throws
        // NullPointerException; other type codes log nothing.
        switch (indexType) {
            case "20"://穿衣
                EventManager.getInstance().logEvent(EVENT_TAG.INDEX_DRESS_SHOW);
                break;
            case "28"://钓鱼
                EventManager.getInstance().logEvent(EVENT_TAG.INDEX_FISH_SHOW);
                break;
            case "7"://防晒
                EventManager.getInstance().logEvent(EVENT_TAG.INDEX_FACE_SHOW);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Any exception from the video check or from the default back handling is caught and
        // dropped, which leaves the activity open.
        try {
            if (handleVideoBack(true)) {
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
        }
    }

    @Override
    public void onForeToBackground() {
    }

    /**
     * 回到前台时刷新数据和广告
     */
    @Override
    public void onBackToForeground() {
        // Does nothing until a page has become the primary item and set currentFragment.
        if (null != pagerAdapter) {
            IndexFragment fragment = pagerAdapter.currentFragment;
            if (null != fragment) {
                fragment.loadIndexAd();
                pagerAdapter.currentFragment.loadIndexData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_index);
        // Created before the intent check, so reportIndexView has an object to send even when no
        // type has been put into it.
        statsProperties = new JSONObject();

        final Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        indexType = intent.getStringExtra(INDEX_ID);
        title = intent.getStringExtra("title");
        level = intent.getStringExtra("level");
        sense = intent.getStringExtra(INDEX_SENSE);

        try {
            statsProperties.put("property1", indexType);
        } catch (JSONException e) {
            MJLogger.logException("IndexActivity", e);
        }

        // The first page's view is logged here because the radio listener only fires when the
        // selection changes.
        reportIndexView("1");

        StatisticShow();

        // Runs last because the pager adapter is built from the extras read above.
        initView();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter != null) {
            // Hides the ads on the shown page while the activity is paused; onResume turns them
            // back on.
            pagerAdapter.setCurrentVisible(false);
        }
        JCVideoPlayer.releaseAllVideos();
        // Logs the time since the last onResume, while onStop logs its own duration event against
        // the same start time.
        showTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each stay is measured from this resume; showTime and onStop subtract it from the current
        // time.
        startTime = System.currentTimeMillis();
        final IndexFragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (!firstResume && fragment != null) {
            // On later resumes, the shown page rechecks banner exposure after a 500 ms delay,
            // using the fragment captured at resume time.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.checkBannerExposure();
                }
            }, 500);
        }
        firstResume = false;
        if (pagerAdapter != null) {
            pagerAdapter.setCurrentVisible(true);
        }
        // Passing false resumes video playback through goOnPlayOnResume, and the result is
        // ignored.
        handleVideoBack(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        long currentTime = System.currentTimeMillis();
        long stayTime = currentTime - startTime;
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.WEATHER_INDEX_TIME, String.valueOf(indexType), stayTime);
    }

    /**
     * 神策埋点
     */
    public void showTime() {
        // For example, a resume at 1,000 ms and a pause at 13,000 ms logs 12,000 ms; other type
        // codes log nothing.
        long stayTime = System.currentTimeMillis() - startTime;
        switch (indexType) {
            case "20": //穿衣
                EventManager.getInstance().logEventWithDuration(EVENT_TAG.INDEX_DRESS_TIME, "", stayTime);
                break;
            case "28"://钓鱼
                EventManager.getInstance().logEventWithDuration(EVENT_TAG.INDEX_FISH_TIME, "", stayTime);
                break;
            case "7": //防晒
                EventManager.getInstance().logEventWithDuration(EVENT_TAG.INDEX_FACE_TIME, "", stayTime);
                break;

            default:
                break;
        }

    }

}
