/*
 * A dialog-style screen that shows one avatar's details: a background image, a swipeable banner of
 * card images, the name and description, an optional validity line, and a download or update
 * control with a round progress bar. onCreate runs the layout, view lookup, click binding and data
 * loading in that order. initData depends on the views from initView, and reads the AvatarInfo
 * passed in the intent. Download clicks go through AvatarStateControl, whose listener changes the
 * shared avatarInfo status and progress. Each change then goes through refreshViewState, which
 * redraws the control and posts an AvatarStateChangedEvent on the default EventBus.
 */
package com.dradenix.mjweather.assshop.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarAssistInfo;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.data.AvatarSuitAdInfo;
import com.dradenix.mjad.avatar.network.AvatarDownloadStatisticsRequestCallback;
import com.dradenix.mjad.common.db.AdSuitAvatrDBManager;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.adapter.AssistSlipPagerAdapter;
import com.dradenix.mjweather.assshop.control.AvatarStateControl;
import com.dradenix.mjweather.assshop.data.AssistHeaderData;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.assshop.event.AvatarStateChangedEvent;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.assshop.view.AssistIndexControlView;
import com.dradenix.mjweather.assshop.view.AssistSlipViewPager;
import com.dradenix.mjweather.assshop.view.RoundProgressBar;
import com.dradenix.mjweather.assshop.voice.task.TrailVoiceDownTask;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AvatarDialogActivity extends MJActivity implements View.OnClickListener {
	private AvatarViewHolder viewHolder;
	 private TextView nameView;
	 private TextView detailsView;
	private ImageView bannerBackground;
	private AssistSlipViewPager bannerPager;
	private AssistIndexControlView indexControl;
	/**
	 * The adapter built in initView holds this same list, so pages appended later appear after
	 * notifyDataSetChanged.
	 */
	private final List<AssistHeaderData> bannerList = new ArrayList<>();
	private AssistSlipPagerAdapter pagerAdapter;
	private MJMultipleStatusLayout statusLayout;
	/**
	 * This is the only avatar state; initData fills it and the download callbacks change its
	 * status and progress in place.
	 */
	private AvatarInfo avatarInfo;
	private TextView validTimeView;
	private ColorDrawable defaultDrawable;

	/**
	 * Called from initData and again from the status layout's retry button. Nothing happens when
	 * avatarInfo is null or has no bkurl. Otherwise the loading view stays up until Picasso
	 * reports success (show content) or failure.
	 */
	private void loadBackground() {
		if (avatarInfo == null) {
			return;
		}
		if (!TextUtils.isEmpty(avatarInfo.bkurl)) {
			statusLayout.showLoadingView();
			Picasso.with(AvatarDialogActivity.this).load(avatarInfo.bkurl)
					.into(bannerBackground,
							new Callback.EmptyCallback() {
								@Override
								public void onError() {
									super.onError();
									boolean networkConnect = DeviceTool
											.isConnected();
									// A failed load picks its status view by connectivity: offline
									// shows the network-unavailable view, online shows the
									// no-network view. Both hide the icon.
									if (!networkConnect) {
										statusLayout
												.showNetworkUnavailableListener(null);
									} else {
										statusLayout
												.showNoNetworkListener(null);
									}
									statusLayout.setIconVisible(false);
								}

								@Override
								public void onSuccess() {
									super.onSuccess();
									statusLayout.showContentView();
								}
							});
		}
	}

	/**
	 * Each URL gets its own inflated banner layout, with a Picasso load that uses the shared
	 * placeholder. Each call appends, so calling it twice with the same array leaves every image
	 * in the list twice.
	 */
	private void addBanners(String[] imgArray) {
		for (String element : imgArray) {
			RelativeLayout bannerLayout = (RelativeLayout) LayoutInflater
					.from(this)
					.inflate(R.layout.banner_avatar_shop, null);
			ImageView imageView = (ImageView) bannerLayout
					.findViewById(R.id.iv_avs_banner);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			RequestCreator load = Picasso.with(this).load(element);
			load.placeholder(getDefaultDrawable());
			load.into(imageView);
			bannerList.add(new AssistHeaderData(bannerLayout));
		}
	}

	/**
	 * Runs after every download callback. It repeats the visibility rules from initData, and also
	 * tells listeners elsewhere about the new state. It reads avatarInfo without a null check; its
	 * only callers are reached inside onClick's non-null branch.
	 */
	private void refreshViewState() {
		if (AVATAR_STATUS.AVATAR_STATE_DOWNLOADING == avatarInfo.status) {
			viewHolder.statusButton.setVisibility(View.GONE);
			viewHolder.downloadLayout.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			// The progress value is read against the maximum of 1000 set in initView.
			viewHolder.progressBar.setProgress(avatarInfo.progress);
		} else {
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.statusButton.setVisibility(View.GONE);
			viewHolder.downloadLayout.setVisibility(View.VISIBLE);
		}
		applyViewState(viewHolder, avatarInfo);
		EventBus.getDefault().post(
				new AvatarStateChangedEvent(avatarInfo, 1));
	}

	/**
	 * A new AvatarStateControl is built on each call, so it always reflects the current data.
	 */
	private void applyViewState(AvatarViewHolder viewHolder, AvatarInfo data) {
		AvatarStateControl control = new AvatarStateControl(data, this);
		control.setViewState(viewHolder);
	}

	protected void setContentLayout() {
		setContentView(R.layout.dialog_avatar_detail);
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 after finishing turns off the exit transition animation.
		overridePendingTransition(0, 0);
	}

	/**
	 * The placeholder is created on first use and then shared by every banner image.
	 */
	public Drawable getDefaultDrawable() {
		if (defaultDrawable == null) {
			defaultDrawable = new ColorDrawable(0xFFF2F4F8);
		}
		return defaultDrawable;
	}

	protected void initData() {
		Intent intent = getIntent();
		if(intent != null) {
			// The bundle extra and the serialized AvatarInfo inside it use the same key.
			Bundle data = intent.getBundleExtra("avatar_dialog_data");
			if(data != null) {
				avatarInfo = (AvatarInfo) data.getSerializable("avatar_dialog_data");
			}
		}
		if (avatarInfo != null) {
			loadBackground();
			if (!TextUtils.isEmpty(avatarInfo.cardurl)) {
				String[] imgArray;
				// For example, "a,b" becomes two URLs and "a" becomes a one-element array. A
				// cardurl of just "," splits to an empty array, which leaves bannerList empty.
				if (avatarInfo.cardurl.contains(",")) {
					imgArray = avatarInfo.cardurl.split(",");
				} else {
					imgArray = new String[] { avatarInfo.cardurl };
				}
				addBanners(imgArray);
				// The indicator is sized before any duplication, so two images still show two
				// dots.
				indexControl.setPages(bannerList.size(), 0);
				// With exactly two banners the pages are added twice; the adapter keeps the real count
				if (bannerList.size() == 2) {
					pagerAdapter.setRealCount(2);
					addBanners(imgArray);
				}
				MJLogger.d("AvatarDialogActivity", "mBannerList.size() = "+ bannerList.size());
				pagerAdapter.notifyDataSetChanged();
				if (bannerList.size() > 1) {
					indexControl.setVisibility(View.VISIBLE);
					// The start index is a multiple of the list size; with 3 banners it is item
					// 3000.
					bannerPager.setCurrentItem(bannerList.size() * 1000, false);

				} else {
					indexControl.setVisibility(View.GONE);
				}
				// An empty list (for example from a cardurl of ",") hides the whole status layout.
				if (bannerList.size() > 0) {
					statusLayout.setVisibility(View.VISIBLE);
				} else {
					statusLayout.setVisibility(View.GONE);
				}
				// Auto-scroll starts whenever cardurl is non-empty, even with one banner or none.
				pagerAdapter.startAutoScroll(8000);
			}

			// An empty endDate draws the validity text in gray; otherwise it uses the rank color.
			if (!TextUtils.isEmpty(avatarInfo.cardValidTimeDetails)) {
				if (TextUtils.isEmpty(avatarInfo.endDate)) {
					validTimeView.setTextColor(DeviceTool
							.getColorById(
									R.color.gray_50p));
				} else {
					validTimeView.setTextColor(DeviceTool
							.getColorById(
									R.color.avatar_rank_color));
				}
				validTimeView.setVisibility(View.VISIBLE);
				validTimeView.setText(DeviceTool
						.getStringById(R.string.avatar_use_time)
						+ avatarInfo.cardValidTimeDetails);
			} else {
				validTimeView.setVisibility(View.GONE);
			}
			nameView.setText(avatarInfo.name);
			detailsView.setText(avatarInfo.details);
			// These are the same visibility rules as refreshViewState, but no state-changed event
			// is posted on first display.
			if (AVATAR_STATUS.AVATAR_STATE_DOWNLOADING ==
					avatarInfo.status) {
				viewHolder.statusButton.setVisibility(View.GONE);
				viewHolder.downloadLayout.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setProgress(avatarInfo.progress);
			} else {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.statusButton.setVisibility(View.GONE);
				viewHolder.downloadLayout.setVisibility(View.VISIBLE);
			}
			applyViewState(viewHolder, avatarInfo);
			// The trial voice is fetched on an IO thread only when it is not cached and a trialUrl
			// exists.
			if (!avatarInfo.getStat().isTrailMP3Cached()
					&& !TextUtils.isEmpty(avatarInfo.trialUrl)) {
				new TrailVoiceDownTask(avatarInfo).execute(ThreadType.IO_THREAD,
						new Void[0]);
			}
		}
	}

	/**
	 * Must run before initData, which writes to every view found here.
	 */
	protected void initView() {
		bannerBackground = (ImageView) findViewById(R.id.iv_dialog_banner_bg);
		bannerPager = (AssistSlipViewPager) findViewById(R.id.dialog_banner_viewpager);
		indexControl = (AssistIndexControlView) findViewById(R.id.as_dialog_banner_index_control);
		indexControl.setViewWidth((int) DeviceTool.getDimension(R.dimen.as_dialog_width));
		pagerAdapter = new AssistSlipPagerAdapter(bannerList, bannerPager,
				indexControl);
		bannerPager.setAdapter(pagerAdapter);
		nameView = (TextView) findViewById(R.id.tv_avatar_dialog_name);
		detailsView = (TextView) findViewById(R.id.tv_avatar_dialog_content);
		viewHolder = new AvatarViewHolder();
		viewHolder.downloadLayout = (FrameLayout) findViewById(R.id.ll_avatar_downlad);
		viewHolder.statusButton = (TextView) findViewById(R.id.tv_avatar_download);
		viewHolder.voiceTrialView = (ImageView) findViewById(R.id.iv_voice_trial);
		viewHolder.progressBar = (RoundProgressBar) findViewById(R.id.rpb_round_progress);
		// Progress values from the download listener are shown against this maximum of 1000.
		viewHolder.progressBar.setMax(1000);
		validTimeView = (TextView) findViewById(R.id.tv_avatar_dialog_life);
		statusLayout = (MJMultipleStatusLayout) findViewById(R.id.msl_avatar_shop);
		statusLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBackground();
			}
		});
		findViewById(R.id.load_fail);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId != R.id.iv_voice_trial) {
			if (viewId == R.id.ll_avatar_downlad
					|| viewId == R.id.tv_avatar_download) {
				if (avatarInfo != null) {
					AvatarStateControl control = new AvatarStateControl(
							avatarInfo, this);
					boolean isGiftAvatarValid = DateFormatTool.isInDateRange(
							avatarInfo.strartDate, avatarInfo.endDate);
					// An ad-type avatar outside its start and end dates only gets a toast. The
					// "ad_suit_avatar" marker in strartDate skips this date check.
					if (avatarInfo.type == AVATAR_DATA_TYPE.AVATAR_TYPE_AD.id
							&& !"ad_suit_avatar".equals(avatarInfo.strartDate)
							&& !isGiftAvatarValid) {
						ToastTool.showToast(R.string.avatar_ad_isnot_intime);
					} else {
						control.handleButtonClick(new AvatarDownloadTask.OnDownLoadListener() {
							@Override
							public void onCancel() {
								// A cancel during an update goes back to UPDATE, so the installed
								// version still counts; any other cancel goes to UNDOWNLOAD.
								if (avatarInfo.status == AVATAR_STATUS.AVATAR_STATE_UPDATING) {
									avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UPDATE;
								} else {
									avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
								}
								refreshViewState();
							}

							@Override
							public void onComplete(boolean success) {
								if (success) {
									avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
									try {
										// The download statistics report ignores its result, and
										// any exception it throws is only logged, so it cannot
										// change the outcome of the download.
										new MojiAdRequest(
												AppDelegate.getAppContext())
												.sendAvatarDownloadStatistics(new AvatarDownloadStatisticsRequestCallback() {
													@Override
													public void onFailure(
															ERROR_CODE errorCode, String errorMsg) {
													}

													@Override
													public void onResult(
															AvatarAssistInfo assistInfo, String url) {
													}
												});
									} catch (Exception e) {
										MJLogger.e("AvatarDialogActivity", e);
									}
									//赠送的avatar，点击下载完成后，将endDate置为""
									if ("ad_suit_avatar".equals(avatarInfo.strartDate)) {
										AdSuitAvatrDBManager adSuitAvatarManager = new AdSuitAvatrDBManager(
												AppDelegate.getAppContext());
										AvatarSuitAdInfo suitAvatarInfo = adSuitAvatarManager.getSuitAdInfo();
										if(suitAvatarInfo != null && suitAvatarInfo.avatarInfo != null){
											suitAvatarInfo.avatarInfo.endDate = "";
										}
										adSuitAvatarManager.updateSuitAdInfo(0,suitAvatarInfo);
									}
								} else if (avatarInfo.status == AVATAR_STATUS.AVATAR_STATE_UPDATING) {
									avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UPDATE;
								} else {
									avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
								}
								refreshViewState();
							}

							@Override
							public void onProgress(float progress) {
								// The fractional part of the float progress is dropped; for
								// example, 512.9 is stored as 512.
								avatarInfo.progress = (int) progress;
								refreshViewState();
							}
						});
						// Redraws right after handleButtonClick, so any status the control set
						// shows before the first callback.
						refreshViewState();
					}
				}
			}
		} else {
			// Logs a click event with the voiceId, then sets the animation and selector drawables
			// before playback starts on the trial view.
			EventManager.getInstance().onEvent(EVENT_TAG.VOICE_TRY_CLICK,
					String.valueOf(avatarInfo.voiceId));
			WeatherAvatarUtil.getInstance().setTrialAnimRes(
					R.drawable.voice_shop_trail_anim);
			WeatherAvatarUtil.getInstance().setTrialSelectorRes(
					R.drawable.voice_shop_trail_selector);
			WeatherAvatarUtil.getInstance()
					.playTrialVoice(avatarInfo.voiceId, viewHolder.voiceTrialView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must exist before listeners are bound, and both before initData
		// fills them.
		super.onCreate(savedInstanceState);
		setContentLayout();
		initView();
		bindClickListeners();
		initData();
	}

	/**
	 * All three views send their clicks to this activity's onClick, which tells them apart by view
	 * id.
	 */
	protected void bindClickListeners() {
		viewHolder.downloadLayout.setOnClickListener(this);
		viewHolder.statusButton.setOnClickListener(this);
		viewHolder.voiceTrialView.setOnClickListener(this);
	}


}
