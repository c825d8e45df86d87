/*
 * Shows one advertising video page inside the vertical video pager: it plays the item's video,
 * shows praise and comment counts, and can show a download prompt that opens the app download
 * through the presenter. onAttach creates the VideoPlayer before onCreateView calls createView on
 * it, and registers for EventBus events that onDetach unregisters. onCreateView reads the item
 * from the arguments and builds the view once, caching rootView, and later calls reuse it. Praise
 * requests go through VideoWatchPresenter, which reports back through onPraiseSuccess or
 * onPraiseFailed. onResume stamps startTime, and onPause turns it into a viewing duration that is
 * logged and sent with CostLogRequest.
 */
package com.dradenix.tab.video.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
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
 * 广告落地页，下载
 */
public class VideoWatchADFragment extends MJFragment implements View.OnClickListener, VideoPlayer.OnTouchVideoListener, VideoWatchPresenter.VideoWatchCallBack {
	/**
	 * Grandparent fragment, taken in onCreateView; when it is hidden, the resume and pause stats
	 * and the onStart and onStop play and pause are skipped.
	 */
	private Fragment parentPageFragment;
	private VideoPlayer videoPlayer;
	private View rootView;
	private View playerView;
	/**
	 * Target height in pixels for a portrait video shown in landscape, derived from the portrait
	 * screen width minus DeviceTool.cachedPixelValue.
	 */
	private float screenHeight;
	/**
	 * Width that keeps the video's aspect ratio at screenHeight; for example, 1000 px height and a
	 * 720x1280 video give 1000 / 1280 * 720 = 562.5, cast to 562 when used.
	 */
	private float videoWidth;
	private VideoWatchPresenter presenter;
	private LinearLayout playerContainer;
	private TextView seeDetailsView;
	private TextView descView;
	private ImageView praiseButton;
	private TextView praiseNumView;
	private ImageView commentButton;
	private TextView commentNumView;
	private VideoListResult.VideoItem videoItem;
	/**
	 * Decides which pages play the delayed download animation: indexes 2, 5, 8 and so on.
	 */
	private int itemIndex;                   // 在列表中的位置
	private boolean fromCompetition;
	private TextView downloadDescView;       // 文案
	private LottieAnimationView downloadAnimationView;  // 特效

	/**
	 * Set in onResume and stays 0 until the first resume, so onPause reports nothing before then.
	 */
	private long startTime;

	@Override
	public void onPraiseSuccess(VideoPraiseResult praiseResult, float x, float y) {
		videoItem.is_praise = true;
		videoItem.praise_num = praiseResult.praise_num;
		praiseButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.mjvideotab_praise_btn));
		praiseNumView.setText(GlobalUtils.formatNumber(praiseResult.praise_num));
		if (x != 0 && y != 0) {
			presenter.showPraiseAnimation((ViewGroup) rootView, x, y);
		} else {
			presenter.showCenterPraiseAnimation((ViewGroup) rootView);
		}
		// Tells other listeners the new count for this video id, so list pages can update without
		// reloading.
		Bus.getInstance().post(new VideoPraiseEvent(videoItem.video_id, praiseResult.praise_num));
		EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_DETAIL_PRAISE, "", videoItem.video_id);
	}

	@Override
	public void onPraiseFailed(int errorCode, @NonNull String message) {
		ToastTool.showMessage(message);
	}

	@Override
	public void onVideoTouch(VideoPlayer videoPlayer, MotionEvent event) {
		if (!AccountProvider.getInstance().isLoggedIn()) {
			return;
		}
		if (videoItem.is_praise) {
			presenter.showPraiseAnimation((ViewGroup) rootView, event.getX(), event.getY());
		} else {
			presenter.praiseVideo(videoItem.video_id, event.getX(), event.getY());
		}
	}

	@Override
	public boolean isPageActive() {
		return this.isAdded();
	}

	@Override
	public Context getHostContext() {
		return getContext();
	}

	@Override
	public void onPlayStateChange(VideoPlayer videoPlayer, boolean autoPlay) {
		if (autoPlay) {
			videoPlayer.play();
		} else {
			videoPlayer.pause();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code onClick passes when it opens login; the success event is sent
		// only if the user is now logged in.
		if (requestCode == 101 && AccountProvider.getInstance().isLoggedIn()) {
			EventManager.getInstance().onEvent(EVENT_TAG.SMALL_VIDEO_DETAIL_LOGIN_SUCCESS);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The player outlives view recreation; on a later attach it resumes playback unless
		// VideoManager handles auto play.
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
		// Ignores the click according to Utils.isFastClick.
		if (!Utils.isFastClick()) {
			return;
		}
		int id = v.getId();
		// Logged-out users are sent to login instead of praising; a praised video only shows a tip
		// because praise is one-way here.
		if (id == R.id.btn_praise || id == R.id.tv_praise_num) {
			if (AccountProvider.getInstance().isLoggedIn()) {
				if (videoItem.is_praise) {
					ToastTool.showStringRes(R.string.already_praised_tip);
				} else {
					presenter.praiseVideo(videoItem.video_id, 0.0F, 0.0F);
				}
			} else {
				AccountProvider.getInstance().startLoginActivityForResultFromFragment(this, 101);
				EventManager.getInstance().onEvent(EVENT_TAG.SMALL_VIDEO_DETAIL_LOGIN_SHOW);
			}
		} else if (id == R.id.tv_comment_num || id == R.id.btn_comment) {
			Intent intent = new Intent(getActivity(), VideoCommentActivity.class);
			intent.putExtra("key_id", videoItem.video_id);
			startActivity(intent);
			EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_CLICK, videoItem.video_id + "");
		} else if (id == R.id.tv_see_details) {
			presenter.openDownloadApp(videoItem);
			EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_GUIDE_MORE_CLICK, "1");
		} else if (id == R.id.btn_download_animation || id == R.id.tv_download_desc) {
			presenter.openDownloadApp(videoItem);
			EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_DETAIL_DOWNLOAD_CLICK, videoItem.video_type + "", videoItem.video_id);
		}
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The whole setup runs only on the first call; later calls reuse rootView and go straight
		// to the animation and network dialog steps below.
		if (rootView == null) {
			presenter = new VideoWatchPresenter(this);
			Bundle bundle = getArguments();
			if (bundle != null) {
				videoItem = bundle.getParcelable("extra_data_item");
				itemIndex = bundle.getInt("extra_data_index");
				fromCompetition = bundle.getBoolean("extra_data_from_compet");
			}
			rootView = inflater.inflate(R.layout.mjvideotab_fragment_video_watch_ad, container, false);
			if (videoItem == null) {
				// Without an item only the bare layout is returned, with no player, listeners or
				// stats.
				return rootView;
			}
			screenHeight = DeviceTool.getPortraitWidth() - DeviceTool.cachedPixelValue;
			videoWidth = screenHeight / videoItem.video_height * videoItem.video_width;
			seeDetailsView = rootView.findViewById(R.id.tv_see_details);
			descView = rootView.findViewById(R.id.tv_describe);
			TextView tagView = rootView.findViewById(R.id.tv_property_tag);
			downloadAnimationView = rootView.findViewById(R.id.btn_download_animation);
			downloadDescView = rootView.findViewById(R.id.tv_download_desc);
			praiseButton = rootView.findViewById(R.id.btn_praise);
			praiseNumView = rootView.findViewById(R.id.tv_praise_num);
			commentButton = rootView.findViewById(R.id.btn_comment);
			commentNumView = rootView.findViewById(R.id.tv_comment_num);
			playerView = videoPlayer.createView();
			playerContainer = rootView.findViewById(R.id.video_player_container_ad);
			// A portrait video in landscape gets a fixed size from videoWidth and screenHeight;
			// every other case fills the container.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && videoItem.video_width < videoItem.video_height) {
				playerContainer.addView(playerView, 0, new ViewGroup.LayoutParams((int) videoWidth, (int) screenHeight));
			} else {
				playerContainer.addView(playerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			videoPlayer.loadVideo(videoItem.video_h5_url, videoItem.cover_url);
			// Skips one level, because this fragment's parent is the pager host and the page whose
			// hidden state matters is one above it.
			parentPageFragment = getParentFragment() == null ? null : getParentFragment().getParentFragment();
			praiseButton.setOnClickListener(this);
			praiseNumView.setOnClickListener(this);
			commentButton.setOnClickListener(this);
			commentNumView.setOnClickListener(this);
			seeDetailsView.setOnClickListener(this);
			videoPlayer.setTouchListener(this);
			if (videoItem.is_praise) {
				praiseButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.mjvideotab_praise_btn));
			} else {
				praiseButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.mjvideotab_un_praise_btn));
			}
			commentButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.mjvideotab_un_comment_btn));
			descView.setText(videoItem.video_desc);
			praiseNumView.setText(GlobalUtils.formatNumber(videoItem.praise_num));
			commentNumView.setText(GlobalUtils.formatNumber(videoItem.comment_num));
			// The download prompt is shown only on KitKat or later and only when show_flag is 1;
			// otherwise both views are GONE and take no clicks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && videoItem.show_flag == 1) {
				downloadAnimationView.setVisibility(View.VISIBLE);
				downloadDescView.setVisibility(View.VISIBLE);
				downloadAnimationView.setOnClickListener(this);
				downloadDescView.setOnClickListener(this);
				downloadDescView.setText(videoItem.download_words);
			} else {
				downloadAnimationView.setVisibility(View.GONE);
				downloadDescView.setVisibility(View.GONE);
			}
			// Items opened from the competition list get a detail request through the presenter.
			if (fromCompetition) {
				presenter.requestVideoDetail(videoItem);
			}
		}
		// Runs on every view creation, so a page that is rebuilt plays the delayed download
		// animation again.
		if (videoItem.show_flag == 1 && (itemIndex + 1) % 3 == 0) {
			presenter.playDelayedAnimation(downloadAnimationView);
		}
		presenter.animateBackgroundColor(seeDetailsView);
		// With no network neither dialog is shown; on Wi-Fi the voice dialog is used, otherwise
		// the not-Wi-Fi dialog.
		if (DeviceTool.isNetworkAvailable()) {
			if (DeviceTool.isWifiNetwork()) {
				presenter.showVoiceDialog(videoPlayer, videoItem);
			} else {
				presenter.showNotWifiDialog(videoPlayer, videoItem);
			}
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public void onOrientationChange(int orientation) {
		super.onOrientationChange(orientation);
		if (videoItem != null) {
			if (rootView != null) {
				if (playerView != null) {
					ViewGroup.LayoutParams params = playerView.getLayoutParams();
					// Same sizing rule as onCreateView; the existing LayoutParams object is edited
					// in place.
					if (orientation == Configuration.ORIENTATION_LANDSCAPE && videoItem.video_width < videoItem.video_height) {
						params.width = (int) videoWidth;
						params.height = (int) screenHeight;
					} else {
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
						params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (parentPageFragment != null && parentPageFragment.isHidden()) {
			return;
		}
		// Duration runs from the last onResume; for example, a resume at 10000 ms and a pause at
		// 25000 ms give 15000 ms, which is sent both to the cost log and as a duration event.
		if (startTime != 0) {
			long duration = System.currentTimeMillis() - startTime;
			String netType = DeviceTool.getNetworkType();
			String uid = AccountProvider.getInstance().getAccountKey();
			new CostLogRequest(videoItem.video_h5_url, duration, netType, uid).execute();
			EventManager.getInstance().onEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_DURATION, videoItem.video_type + "", duration, videoItem.video_id);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (parentPageFragment != null && parentPageFragment.isHidden()) {
			return;
		}
		// Show events fire on each visible resume; the detail-show event is only for items opened
		// from the competition list.
		EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_GUIDE_SHOW, "1");
		if (fromCompetition) {
			EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_TOP_SELECTED_DETAIL_SHOW, videoItem.type + "", videoItem.video_id);
		}
		EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_DETAIL_DOWNLOAD_SHOW, videoItem.video_type + "", videoItem.video_id);
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only pages nested in a parent page control playback here, and only while that page is
		// visible and VideoManager is not auto playing.
		if (parentPageFragment == null) {
			return;
		}
		if (parentPageFragment.isHidden()) {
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
		// Mirrors onStart: playback pauses only for a visible nested page.
		if (parentPageFragment == null) {
			return;
		}
		if (parentPageFragment.isHidden()) {
			return;
		}
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
	}

	@Subscribe
	public void onCommentEvent(VideoCommentEvent event) {
		// only the video shown here takes the new count
		if (videoItem == null || event.videoId != videoItem.video_id) {
			return;
		}
		int commentCount = event.commentCount;
		videoItem.comment_num = commentCount;
		commentNumView.setText(GlobalUtils.formatNumber(commentCount));
	}

	@Subscribe
	public void onVideoStateEvent(VideoStateEvent event) {
		if (videoPlayer == null) {
			return;
		}
		// State 4 reloads the current video, state 1 pauses, and state 2 plays and shows the
		// network dialog unless auto play is on; other values are ignored.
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
			if (DeviceTool.isNetworkAvailable()) {
				if (DeviceTool.isWifiNetwork()) {
					presenter.showVoiceDialog(videoPlayer, videoItem);
				} else {
					presenter.showNotWifiDialog(videoPlayer, videoItem);
				}
			}
		}
	}
}
