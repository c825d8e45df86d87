/*
 * Hosts a feed channel screen. It inflates the root layout, hands it to a FeedChannelProxy and
 * loads the channel named in the launch intent; a result for request code 10 switches channels. It
 * also ties video playback to the lifecycle: a back press goes to the player first, resume
 * continues playback, and pause releases all videos and reports the time since the last resume.
 * rootView is set in readIntentParams and channelProxy in initView, so initView and initData
 * depend on running after them.
 */
package com.dradenix.mjweather.feed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

@Router
public class ZakerRootActivity extends FeedBaseFragmentActivity {
    /**
     * Extra keys read from the launch intent; the first two are also read from the request-code-10
     * result.
     */
    public static final String TARGET_CHANNEL_CATEGORYID = "target_channel_categoryid";
    public static final String TARGET_CHANNEL_CATEGORY_NAME = "target_channel_category_name";
    public static final String HOMEPAGE_FEED_ENTRY_REDDOT = "homepage_feed_entry_reddot";
    private View rootView;
    private FeedChannelProxy channelProxy;
    private long resumeTime;

    @Override
    protected void readIntentParams() {
        setImmersive(true);
        // Inflated with no parent and kept in rootView so initView can pass it to the proxy.
        setContentView(rootView = LayoutInflater.from(this).inflate(R.layout.activity_zaker_root, null));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Defaults used when there is no intent; getStringExtra can still return null when that
        // extra is absent.
        int category_id = 0;
        String category_name = "";
        int reddot = 0;
        if (intent != null) {
            category_id = intent.getIntExtra(TARGET_CHANNEL_CATEGORYID, 0);
            category_name = intent.getStringExtra(TARGET_CHANNEL_CATEGORY_NAME);
            reddot = intent.getIntExtra(HOMEPAGE_FEED_ENTRY_REDDOT, 0);
        }
        channelProxy.loadWithType(category_id, category_name, reddot);
    }

    @Override
    protected void initView() {
        channelProxy = new FeedChannelProxy(this, getSupportFragmentManager(), AdCommonInterface.AdPosition.POS_FEED_STREAM_INFORMATION);
        channelProxy.onViewCreated(rootView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 10 and non-null data loads a channel, through load with
        // no red-dot value; every other result is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 10:
                        if (data == null) {
                            return;
                        }
                        int category_id = data.getIntExtra(TARGET_CHANNEL_CATEGORYID, 0);
                        String category_name = data.getStringExtra(TARGET_CHANNEL_CATEGORY_NAME);
                        channelProxy.load(category_id, category_name);
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Any exception from the player or the default back handling is logged and swallowed, so
        // that press then does nothing.
        try {
            if (this.handleVideoPlayback(true)) {
                return;
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            MJLogger.e("video", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        channelProxy.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Milliseconds since the last onResume; for example, resume at 1000 and pause at 6000
        // reports 5000.
        long onceDuration = (System.currentTimeMillis() - resumeTime);
        EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDS_CATEGORYL_DURATION, "2", onceDuration);
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        this.handleVideoPlayback(false);
    }

    /**
     * With isBack set, the return value of JCVideoPlayer.backPress decides whether the back press is
     * consumed. Otherwise JCVideoPlayer.goOnPlayOnResume is called and false is returned.
     */
    private boolean handleVideoPlayback(boolean isBack) {
        if (isBack) {
            return JCVideoPlayer.backPress();
        } else {
            JCVideoPlayer.goOnPlayOnResume();
            return false;
        }
    }
}
