/*
 * Shows one short-video page: a player plus author nickname, description, praise and comment
 * counts and an optional download prompt for a single item read from the fragment arguments. The
 * view is built once in onCreateView and cached, and the player it embeds must already exist from
 * onAttach. Network calls, dialogs and animations go to VideoWatchPresenter, which reports back
 * through the VideoWatchCallBack methods here. Playback is started and paused from onStart/onStop,
 * gated on the grandparent fragment's visibility and the auto-play setting, and from
 * VideoStateEvent posts, received between the EventBus register in onAttach and the unregister in
 * onDetach. Time on the page runs from onResume to onPause and is sent through CostLogRequest.
 */
package com.dradenix.tab.video.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJFragment;
import com.dradenix.bus.Bus;
import com.dradenix.http.videotab.CostLogRequest;
import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.http.videotab.entity.VideoPraiseResult;
import com.dradenix.lottie.LottieAnimationView;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tab.video.R;
import com.dradenix.tab.video.VideoManager;
import com.dradenix.tab.video.VideoPlayer;
import com.dradenix.tab.video.event.VideoCommentEvent;
import com.dradenix.tab.video.event.VideoPraiseEvent;
import com.dradenix.tab.video.event.VideoStateEvent;
import com.dradenix.tab.video.presenter.VideoWatchPresenter;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as click handler for the overlay buttons, touch listener on the player surface and
 * callback target for the presenter.
 */
public class VideoWatchFragment extends MJFragment implements View.OnClickListener,
        VideoPlayer.OnTouchVideoListener, VideoWatchPresenter.VideoWatchCallBack {
    /**
     * Non-null once onCreateView has inflated the layout; later onCreateView calls reuse it
     * instead of rebuilding.
     */
    private View contentView;
    private View playerView;
    /**
     * Created on the first onAttach and kept across later attaches, so the same player survives
     * detach and re-attach.
     */
    private VideoPlayer videoPlayer;
    private VideoListResult.VideoItem videoItem;
    private LottieAnimationView downloadAnimation;
    private ImageView nickIcon;
    private TextView nickText;
    private TextView descriptionText;
    private TextView downloadDescText;
    private ImageView praiseButton;
    private ImageView commentButton;
    private TextView praiseNumText;
    private TextView commentNumText;
    /**
     * Position of this page in the list, used to pick every third page for the delayed download
     * animation.
     */
    private int itemIndex;
    private boolean fromCompetition;
    /**
     * Fixed player size used only for a portrait video shown in landscape; computed once in
     * onCreateView.
     */
    private float playerWidth;
    private float playerHeight;
    /**
     * The parent's parent fragment, or null when there is no parent; while it is hidden, the
     * lifecycle callbacks skip playback and logging.
     */
    private Fragment hostFragment;
    private LinearLayout playerContainer;
    private VideoWatchPresenter watchPresenter;
    /**
     * Stays 0 until the first onResume; onPause logs a duration only when it is non-zero.
     */
    private long pageStartTime;

    @Override
    public void onPraiseFailed(int errorCode, @NonNull String errorMsg) {
        ToastTool.showMessage(errorMsg);
    }

    @Override
    public void onVideoTouch(VideoPlayer player, MotionEvent event) {
        if (AccountProvider.getInstance().isLoggedIn()) {
            if (videoItem.is_praise) {
                watchPresenter.showPraiseAnimation((ViewGroup) contentView, event.getX(), event
                        .getY());
            } else {
                watchPresenter.praiseVideo(videoItem.video_id, event.getX(), event.getY());
            }
        }
    }

    @Override
    public boolean isPageActive() {
        return isAdded();
    }

    @Override
    public Context getHostContext() {
        return this.getContext();
    }

    @Override
    public void onPlayStateChange(VideoPlayer player, boolean isPlaying) {
        if (isPlaying) {
            player.play();
        } else {
            player.pause();
        }
    }

    @Override
    public void onPraiseSuccess(VideoPraiseResult result, float touchX, float touchY) {
        videoItem.is_praise = true;
        videoItem.praise_num = result.praise_num;
        praiseButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.mjvideotab_praise_btn));
        praiseNumText.setText(GlobalUtils.formatCount(result.praise_num));
        // onClick requests praise with (0, 0), so zero coordinates select the centered animation;
        // a real touch landing exactly on x 0 or y 0 also takes this branch.
        if (touchX == 0 || touchY == 0) {
            watchPresenter.showCenterPraiseAnimation((ViewGroup) contentView);
        } else {
            watchPresenter.showPraiseAnimation((ViewGroup) contentView, touchX, touchY);
        }
        // Tells other screens the new count through Bus, separate from the EventBus used by this
        // fragment's own subscribers.
        Bus.getInstance().post(new VideoPraiseEvent(videoItem.video_id, result.praise_num));
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_PRAISE, "", videoItem.video_id);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (AccountProvider.getInstance().isLoggedIn()) {
                    EventManager.getInstance().recordEvent(EVENT_TAG.SMALL_VIDEO_DETAIL_LOGIN_SUCCESS);
                }
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(context);
        } else {
            if (!VideoManager.getInstance().isAutoPlay()) {
                videoPlayer.play();
            }
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // A click proceeds only when Utils.isFastClick returns true.
        if (!Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // The praise icon and its count share one handler; an already praised video only gets a
        // toast.
        if (id == R.id.btn_praise || id == R.id.tv_praise_num) {
            if (AccountProvider.getInstance().isLoggedIn()) {
                if (videoItem.is_praise) {
                    ToastTool.showStringRes(R.string.already_praised_tip);
                } else {
                    watchPresenter.praiseVideo(videoItem.video_id, 0, 0);
                }
            } else {
                // Uses request code 101 so the result is handled in onActivityResult.
                AccountProvider.getInstance().startLoginActivityForResultFromFragment
                        (VideoWatchFragment.this, 101);
                EventManager.getInstance().recordEvent(EVENT_TAG.SMALL_VIDEO_DETAIL_LOGIN_SHOW);
            }
        } else if (id == R.id.btn_comment || id == R.id.tv_comment_num) {
            // The comment page receives the video id under "key_id"; any updated count comes back
            // as a VideoCommentEvent.
            Intent intent = new Intent(getActivity(), VideoCommentActivity.class);
            intent.putExtra("key_id", videoItem.video_id);
            startActivity(intent);
            EventManager.getInstance().logEventWithParams(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_CLICK, "" + videoItem
                    .video_id);
        } else if (id == R.id.tv_nick) {
            watchPresenter.showDownloadDialog(videoItem);
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_AUTHOR_CLICK, "0", videoItem
                    .video_id);
        } else if (id == R.id.iv_nick) {
            watchPresenter.showDownloadDialog(videoItem);
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_AUTHOR_CLICK, "1", videoItem
                    .video_id);
        } else if (id == R.id.btn_download_animation || id == R.id.tv_download_desc) {
            // Only reachable when the download views got listeners, which onCreateView attaches
            // only when the prompt is shown.
            watchPresenter.openDownloadApp(videoItem);
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_DOWNLOAD_CLICK, videoItem
                    .video_type + "", videoItem.video_id);
        }

    }

    @Subscribe
    public void onCommentEvent(VideoCommentEvent event) {
        videoItem.comment_num = event.commentCount;
        commentNumText.setText(GlobalUtils.formatCount(videoItem.comment_num));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Everything in this block runs once per cached view; later calls fall through to the code
        // below.
        if (contentView == null) {
            this.watchPresenter = new VideoWatchPresenter(this);
            Bundle bundle = getArguments();
            if (bundle != null) {
                videoItem = bundle.getParcelable("extra_data_item");
                itemIndex = bundle.getInt("extra_data_index");
                fromCompetition = bundle.getBoolean("extra_data_from_compet");
            }
            contentView = inflater.inflate(R.layout.mjvideotab_fragment_video_watch, container,
                    false);
            // Without an item the bare layout is returned with nothing bound; other callbacks
            // check videoItem for null.
            if (videoItem == null) {
                return contentView;
            }
            // Portrait width minus status bar gives the usable height in landscape. Example: width
            // 1080 and bar 72 give playerHeight 1008; a 720x1280 video then gets width 1008 / 1280
            // * 720 = 567, using float division.
            int height = (DeviceTool.getPortraitWidth() - DeviceTool.getStatusBarHeight());
            playerHeight = height;
            playerWidth = playerHeight / videoItem.video_height * videoItem.video_width;
            nickText = contentView.findViewById(R.id.tv_nick);
            nickIcon = contentView.findViewById(R.id.iv_nick);
            descriptionText = contentView.findViewById(R.id.tv_describe);
            downloadAnimation = contentView.findViewById(R.id.btn_download_animation);
            downloadDescText = contentView.findViewById(R.id.tv_download_desc);
            praiseButton = contentView.findViewById(R.id.btn_praise);
            praiseNumText = contentView.findViewById(R.id.tv_praise_num);
            commentButton = contentView.findViewById(R.id.btn_comment);
            commentNumText = contentView.findViewById(R.id.tv_comment_num);

            // Inserted at index 0, ahead of the children already in the container.
            playerView = videoPlayer.createView();
            playerContainer = contentView.findViewById(R.id.video_player_container);
            // orientation is inherited, not declared here. A portrait video in landscape gets the
            // fixed computed size and anything else fills the container, the same rule
            // onOrientationChange applies.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && videoItem.video_width <
                    videoItem.video_height) {
                playerContainer.addView(playerView, 0, new ViewGroup.LayoutParams((int) playerWidth,
                        (int) playerHeight));
            } else {
                playerContainer.addView(playerView, 0, new ViewGroup.LayoutParams(ViewGroup
                        .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            videoPlayer.loadVideo(videoItem.video_h5_url, videoItem.cover_url);
            // Resolves to null when there is no parent fragment, which makes onStart and onStop
            // skip playback control.
            hostFragment = getParentFragment() == null ? null : getParentFragment()
                    .getParentFragment();
            praiseButton.setOnClickListener(this);
            praiseNumText.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            commentNumText.setOnClickListener(this);
            videoPlayer.setTouchListener(this);
            if (videoItem.is_praise) {
                praiseButton.setBackgroundDrawable(new MJStateDrawable(R.drawable
                        .mjvideotab_praise_btn));
            } else {
                praiseButton.setBackgroundDrawable(new MJStateDrawable(R.drawable
                        .mjvideotab_un_praise_btn));
            }
            commentButton.setBackgroundDrawable(new MJStateDrawable(R.drawable
                    .mjvideotab_un_comment_btn));
            descriptionText.setText(videoItem.video_desc);
            praiseNumText.setText(GlobalUtils.formatCount(videoItem.praise_num));
            commentNumText.setText(GlobalUtils.formatCount(videoItem.comment_num));

            // The download prompt needs KitKat or newer and show_flag 1; listeners are attached
            // only in that case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && videoItem.show_flag == 1) {
                downloadAnimation.setVisibility(View.VISIBLE);
                downloadDescText.setVisibility(View.VISIBLE);
                downloadAnimation.setOnClickListener(this);
                downloadDescText.setOnClickListener(this);
                downloadDescText.setText(videoItem.download_words);
            } else {
                downloadAnimation.setVisibility(View.GONE);
                downloadDescText.setVisibility(View.GONE);
            }
            // Below KitKat a toast says the Android version is too low for short-video playback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ToastTool.showMessage("您的android版本过低，不支持小视频播放");
            }
            // Without a nickname both the text and the icon are hidden and nothing about the
            // author is logged.
            if (!TextUtils.isEmpty(videoItem.auth_nick)) {
                nickText.setOnClickListener(this);
                nickText.setVisibility(View.VISIBLE);
                nickText.setText("@" + videoItem.auth_nick);
                EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_AUTHOR_SHOW, "", videoItem.video_id);
                // The icon is shown and clickable only in full-screen mode.
                if (VideoManager.getInstance().isFullScreen()) {
                    nickIcon.setOnClickListener(this);
                    nickIcon.setVisibility(View.VISIBLE);
                    EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_FOLLOW_SHOW, "", videoItem
                            .video_id);
                } else {
                    nickIcon.setVisibility(View.GONE);
                }
            } else {
                nickText.setVisibility(View.GONE);
                nickIcon.setVisibility(View.GONE);
            }
            // Items opened from the competition list request their detail as well.
            if (fromCompetition) {
                watchPresenter.requestVideoDetail(videoItem);

            }

        }
        // Runs on every onCreateView, including reuse of the cached view. When the arguments
        // carry no item, the animation is skipped. The
        // delayed download animation runs only on every third page, for index 2, 5, 8 and so on.
        if (videoItem != null && videoItem.show_flag == 1 && ((itemIndex + 1) % 3 == 0)) {
            watchPresenter.playDelayedAnimation(downloadAnimation);
        }
        // Runs on every onCreateView: on Wi-Fi the voice dialog, on another network the non-Wi-Fi
        // dialog, and with no network neither.
        if (DeviceTool.isNetworkAvailable()) {
            if (DeviceTool.isWifiNetwork()) {
                watchPresenter.showVoiceDialog(videoPlayer, videoItem);
            } else {
                watchPresenter.showNotWifiDialog(videoPlayer, videoItem);
            }
        }

        return contentView;
    }

    @Override
    public void onDetach() {
        // Pauses before unregistering so playback stops while the fragment leaves.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        if (videoItem == null || contentView == null || playerView == null) {
            return;
        }
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && videoItem.video_width <
                videoItem.video_height) {
            params.width = (int) playerWidth;
            params.height = (int) playerHeight;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // While the host is hidden nothing is logged; with no host, logging goes ahead.
        if (hostFragment != null && hostFragment.isHidden()) {
            return;
        }
        if (pageStartTime != 0) {
            // Time since the last onResume; the same value goes to CostLogRequest along with URL,
            // network type and account key, and to the duration event.
            long duration = System.currentTimeMillis() - pageStartTime;
            String networkType = DeviceTool.getNetworkType();
            String accountKey = AccountProvider.getInstance().getAccountKey();
            new CostLogRequest(videoItem.video_h5_url, duration, networkType, accountKey).execute();
            EventManager.getInstance().logEventWithDurationAndProperties(EVENT_TAG.SMALL_VIDEO_DETAIL_DURATION, videoItem.video_type + "",
                    duration, videoItem.video_id);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips pages without an item and pages whose host is hidden, so pageStartTime is set only
        // for visible pages.
        if (videoItem == null || (hostFragment != null && hostFragment.isHidden())) {
            return;
        }
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL, DeviceTool.getNetworkType(), videoItem
                .video_id);
        if (fromCompetition) {
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_TOP_SELECTED_DETAIL_SHOW, videoItem.type +
                    "", videoItem.video_id);
        }
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_DOWNLOAD_SHOW, videoItem.video_type + "",
                videoItem.video_id);
        // Set last, after the show events, marking the start of the span onPause measures.
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback starts only with a visible host and auto-play off; a missing host blocks it,
        // unlike onPause.
        if (hostFragment == null) {
            return;
        }
        if (hostFragment.isHidden()) {
            return;
        }
        if (VideoManager.getInstance().isAutoPlay()) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.play();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses under the same host conditions onStart uses to start playback.
        if (hostFragment == null) {
            return;
        }
        if (hostFragment.isHidden()) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Subscribe
    public void onVideoStateEvent(VideoStateEvent event) {
        if (videoPlayer == null) {
            return;
        }
        if (event.state == 4) {
            if (videoItem != null) {
                videoPlayer.loadVideo(videoItem.video_h5_url, videoItem.cover_url);
            }
        } else if (event.state == 1) {
            videoPlayer.pause();

        } else if (event.state == 2) {
            if (VideoManager.getInstance().isAutoPlay()) {
                return;
            }
            videoPlayer.play();
            // After playback starts, shows the same network-dependent dialog as onCreateView.
            if (DeviceTool.isNetworkAvailable()) {
                if (DeviceTool.isWifiNetwork()) {
                    watchPresenter.showVoiceDialog(videoPlayer, videoItem);
                } else {
                    watchPresenter.showNotWifiDialog(videoPlayer, videoItem);
                }
            }
        }
    }
}
