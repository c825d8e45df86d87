/*
 * Screen where the user reports the current weather and sees feedback statistics. onCreate runs
 * initView, which wires the title-bar share action and the scroll-to-end event, and then initData.
 * initData resolves the caller from the intent, loads the location area and cached weather, and
 * picks the main fragment. That fragment is has-photo or take-photo when the model reports a
 * recent correction, otherwise pick-weather. onResume calls requestData, whose presenter callback
 * onSuccess adds the percent and history fragments. Sharing captures the title bar and containers
 * as bitmaps and composes them on an IO thread into one PNG for the share manager.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.http.wcr.WeatherCorrectPercentResult;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectPercentModel;
import com.dradenix.mjweather.weathercorrect.newcorrect.NewCorrectHasPhotoFragment;
import com.dradenix.mjweather.weathercorrect.newcorrect.NewCorrectHistoryFragment;
import com.dradenix.mjweather.weathercorrect.newcorrect.NewCorrectPercentFragment;
import com.dradenix.mjweather.weathercorrect.newcorrect.NewCorrectPickWeatherFragment;
import com.dradenix.mjweather.weathercorrect.newcorrect.NewCorrectPresenter;
import com.dradenix.mjweather.weathercorrect.newcorrect.NewCorrectTakePhotoFragment;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.router.annotation.Router;
import com.dradenix.scrollview.ScrollViewMonitor;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.dorsaren.LinerLayoutWithWeatherBg;
import com.dradenix.dorsaren.MJSceneManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Router
public class WeatherNewCorrectActivity extends MJActivity implements NewCorrectPresenter.NewCorrectCallback {
	/**
	 * Intent extra key that holds a CALLER name. Fragment arguments reuse the same key but hold
	 * the numeric caller code instead.
	 */
	public final static String FROM = "from";
	/**
	 * Request code for the login screen opened before taking a photo; onActivityResult opens the
	 * camera if the login succeeded.
	 */
	public static final int REQUEST_CODE_TAKE_PHOTO_LOGIN = 100;
	private MJTitleBar titleBar;
	private NewCorrectPresenter presenter;
	private CALLER caller;
	private AreaInfo areaInfo;
	private WeatherCorrectModel model;
	private Weather weather;
	private FragmentManager fragmentManager;
	private NewCorrectPickWeatherFragment pickWeatherFragment;
	private NewCorrectPercentFragment percentFragment;
	private NewCorrectHistoryFragment historyFragment;
	private NewCorrectTakePhotoFragment takePhotoFragment;
	private NewCorrectHasPhotoFragment hasPhotoFragment;
	/**
	 * Holds the wid passed to replaceTakePhotoFragment; it is later forwarded as the second
	 * argument of publishPhotos.
	 */
	private int takePhotoCount;
	private DefaultPrefer defaultPrefer;
	private MJThirdShareManager shareManager;
	private ProcessPrefer processPrefer;
	private ScrollViewMonitor scrollView;
	private FrameLayout fragmentContainer;
	private FrameLayout percentContainer;
	private FrameLayout historyContainer;
	private MJDialog loadingDialog;
	/**
	 * Debounce flag: set when the bottom is reached and cleared 1 s later, so the slide-to-end
	 * event fires at most once per second.
	 */
	private boolean slideEndReported;
	private void initView() {
		titleBar = findViewById(R.id.wc_new_title_bar);
		titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_selector) {
			@Override
			public void onClick(View arg0) {
				// 点击分享
				shareScreenshot();
			}
		});
		LinerLayoutWithWeatherBg mWeatherCorrectRootView = findViewById(R.id.wc_root_view);
		scrollView = findViewById(R.id.live_ObservableScrollView);
		scrollView.setOnScrollListener(new ScrollViewMonitor.OnScrollListener() {
			@Override
			public void onScrollStopped() {

			}

			@Override
			public void onScroll(int scrollY) {
				View view = scrollView.getChildAt(0);
				// Content height minus the bottom edge of the viewport. For example, content 2000,
				// viewport 800 and scrollY 1200 give 0, which means the bottom is reached. Only an
				// exact zero counts.
				int diff = (view.getHeight() - (scrollView.getHeight() + scrollY));
				if (0 == diff) {
					if (!slideEndReported){
						slideEndReported = true;
						EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_NEWDETAIL_SLIDETOEND);
						scrollView.postDelayed(new Runnable() {
							@Override
							public void run() {
								slideEndReported = false;
							}
						},1000);
					}
				}
			}
		});
		fragmentContainer = findViewById(R.id.fragment_container);
		percentContainer = findViewById(R.id.fragment_percent_container);
		historyContainer = findViewById(R.id.fragment_history_container);
	}

	/**
	 * Passes the enum name as a string; parseCaller turns it back into a CALLER with valueOf.
	 */
	public static void open(Context context, CALLER from) {
		Intent intent = new Intent(context, WeatherNewCorrectActivity.class);
		intent.putExtra(FROM, from.name());
		context.startActivity(intent);
	}

	/**
	 * getCallerCode maps each value except UNKNOWN to a statistics code.
	 */
	public enum CALLER {
		UNKNOWN,
		MAIN_PAGE,
		ACTIVITY,
		CONDITION,
		FEED_BACK,
		SHORT,
		PUSH,
		FEED_BUBBLE
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_new_correct_and_detail);

		// initView must run first because initData writes the location title into titleBar.
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_TAKE_PHOTO_LOGIN) {
			// On return from login, checks the login state again. If logged in, it opens the
			// camera through the take-photo fragment and records "1"; otherwise it records "2".
			if (processPrefer.isLogin()) {
				if (takePhotoFragment != null) {
					takePhotoFragment.openCamera();
				}
				EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "10");
				EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_NEWDETAIL_CAMERA_LOGINBACK,"1");
			} else {
				EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_NEWDETAIL_CAMERA_LOGINBACK,"2");
			}
		} else if (123 == requestCode && RESULT_OK == resultCode) {  // 处理用户提交天气发图的时候
			ArrayList calendars = data.getParcelableArrayListExtra("result_extra_data");
			if (calendars == null || calendars.isEmpty()) {
				return;
			}
			EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_NEWDETAIL_PICTURE_SUBMIT,getCallerCode());
			if (takePhotoFragment != null) {
				takePhotoFragment.publishPhotos(calendars, takePhotoCount);
			}
		}
	}

	private void initData() {
		defaultPrefer = new DefaultPrefer();
		// Parsed first because getCallerCode, used below for fragment arguments and events,
		// switches on caller.
		caller = parseCaller();
		String locationName = UIHelper.getLocationName(AppDelegate.getAppContext());
		UIHelper.setLocationTitle(titleBar, locationName);
		presenter = new NewCorrectPresenter(this);
		areaInfo = MJAreaManager.getLocationArea();
		// Without a location area, the method returns here: weather, processPrefer, model and
		// fragmentManager stay unset and no fragment is added.
		if (null == areaInfo) {
			return;
		}
		weather = WeatherProvider.getInstance().getWeather(areaInfo);
		// Push entries request a fresh weather update; its result reaches only the pick-weather
		// fragment.
		if(caller == CALLER.PUSH) {
			requestWeatherUpdate();
		}
		processPrefer = new ProcessPrefer();
		if (processPrefer.isLogin()) {
			EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_NEWDETAIL_SHOW,"0");
		}else {
			EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_NEWDETAIL_SHOW,"1");
		}

		model = new WeatherCorrectModel(AppDelegate.getAppContext());


		fragmentManager = getSupportFragmentManager();

		// Looks the fragment up by tag first, so a fragment the FragmentManager restored after
		// recreation is not added a second time.
		pickWeatherFragment = (NewCorrectPickWeatherFragment) fragmentManager.findFragmentByTag("NewCorrectPickWeatherFragment");
		// After a recent correction, the has-photo fragment is shown if a feedback photo exists,
		// else the take-photo fragment for the model's wid. Without a recent correction, the
		// pick-weather fragment is shown.
		if (model.isRecentlyCorrected()) {
			if(defaultPrefer.isHaveFeedbackPhoto()){
				replaceHasPhotoFragment();
			}
			else {
				replaceTakePhotoFragment(model.getNewCorrectWid());
			}
		} else {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (pickWeatherFragment == null) {
				pickWeatherFragment = new NewCorrectPickWeatherFragment();
				Bundle bundle = new Bundle(2);
				bundle.putString(FROM, getCallerCode());
				pickWeatherFragment.setArguments(bundle);
				transaction.replace(R.id.fragment_container, pickWeatherFragment,
						"NewCorrectPickWeatherFragment");
				// Uses plain commit here, whereas the replacements made from later callbacks use
				// commitAllowingStateLoss, which does not throw if the state has already been
				// saved.
				transaction.commit();
			}
		}
		EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_NEW_SHOW,getCallerCode());
	}

	private void requestWeatherUpdate() {
		//强制更新天气数据
		if (weather!=null){
			// Marks the cached Weather for a forced update before asking the updater.
			weather.setForceUpdate(true);
		}

		WeatherUpdater updater = new WeatherUpdater();
		updater.updateWeather(areaInfo, new WeatherUpdateListener() {

			@Override
			public void onWeatherUpdated(AreaInfo aArea, Weather aWeather) {
				// The updated weather is forwarded only when it has a detail part and the
				// pick-weather fragment exists; location updates and failures are ignored.
				if ((aWeather != null) && (aWeather.mDetail != null)) {
					if(pickWeatherFragment != null){
						MJLogger.info("WeatherNewCorrectActivity","open correct fail by weather null");
						pickWeatherFragment.refreshWeather(aWeather);
					}
				}
			}

			@Override
			public void onLocationUpdated(AreaInfo aArea, MJLocation aLocation) {
			}

			@Override
			public void onUpdateFailed(AreaInfo aArea, Result result) {
			}
		});
	}

	private void shareScreenshot() {
		// Proceeds only when isFastClick returns true; any other click is dropped.
		if (!Utils.isFastClick()) {
			return;
		}
		try {
			// Hides the back icon and the first action so they are not in the capture; the finally
			// block shows them again even when capturing fails.
			titleBar.hideBackIcon();
			titleBar.hideAction(0);
			Bitmap shareTitle = ShareImageManager.captureView(titleBar, titleBar.getWidth(), titleBar.getHeight(), true);
			Bitmap pickWeatherBitmap = ShareImageManager.captureView(fragmentContainer,
					fragmentContainer.getWidth(), fragmentContainer.getHeight(), true);
			Bitmap percentBitmap;
			Bitmap historyBitmap;
			String path = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").getAbsolutePath() + File.separator + "new_weather_correct.png";
			shareManager = new MJThirdShareManager(this, null);
			// The percent and history containers are captured only when their fragments were added
			// to this activity.
			if (percentFragment != null ) {
				percentBitmap = ShareImageManager.captureView(percentContainer, percentContainer.getWidth(), percentContainer.getHeight(), true);
			} else {
				percentBitmap = null;
			}
			if (historyFragment != null) {
				historyBitmap = ShareImageManager.captureView(historyContainer, historyContainer.getWidth(), historyContainer.getHeight(), true);
			} else {
				historyBitmap = null;
			}
			// Picks the bitmap set: both extra sections, percent only, or, in the last branch,
			// history only or neither.
			if (null != historyBitmap && null != percentBitmap) {
				shareBitmaps(path, shareTitle, pickWeatherBitmap, percentBitmap, historyBitmap);
			} else if (null != percentBitmap) {
				shareBitmaps(path, shareTitle, pickWeatherBitmap, percentBitmap);
			} else {
				shareBitmaps(path, shareTitle, pickWeatherBitmap, historyBitmap);
			}
			// Both the title and the text are the literal "天气反馈". The config points at path, which
			// shareBitmaps writes asynchronously; prepareSuccess from that task later reports
			// whether the file was saved.
			ShareContentConfig.Builder builder = new ShareContentConfig.Builder("天气反馈", "天气反馈");
			builder.localImagePath(path);
			builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.PIC);
			builder.putShareType(ShareChannelType.QQ, ShareContentType.PIC);
			builder.putShareType(ShareChannelType.WB, ShareContentType.PIC);
			builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
			builder.addChannel(ShareChannelType.MESSAGE);
			ShareContentConfig config = builder.build();
			shareManager.doShare(ShareFromType.NewCorrect, config, true);
		} catch (Exception | OutOfMemoryError e) {
			MJLogger.e("WeatherNewCorrectActivity", e);
			Toast.makeText(this, R.string.share_content_failed, Toast.LENGTH_SHORT).show();
		} finally {
			titleBar.showBackIcon();
			titleBar.showAction(0);
		}
	}

	/**
	 * Runs on an IO thread. Wraps each bitmap in order, title first, and composes them into one
	 * image over the current scene background. It then saves the image to path and reports the
	 * outcome to the shareManager created in shareScreenshot.
	 */
	private void shareBitmaps(final String path, final Bitmap... bitmaps) {
		MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
			@Override
			public void run() {
				List<ShareImageManager.BitmapCompose> composes = new ArrayList<>();
				for (Bitmap bitmap : bitmaps) {
					composes.add(ShareImageManager.BitmapCompose.create(bitmap));
				}
				ShareImageControl control = new ShareImageControl(
						ShareImageManager.composeBitmaps(composes),
						MJSceneManager.getInstance().getSceneBackground(),
						false,
						path
				);
				boolean isSucc = ShareImageManager.saveShareImage(WeatherNewCorrectActivity.this, control);
				shareManager.prepareSuccess(isSucc);
			}
		}, ThreadType.IO_THREAD);
	}
	/**
	 * Statistics code for the caller; for example, PUSH gives "2". UNKNOWN matches no case and
	 * yields the empty string.
	 */
	private String getCallerCode(){
		String code = "";
		switch (caller) {
			case MAIN_PAGE:
				code = "4";
				break;
			case ACTIVITY:
				code = "6";
				break;
			case CONDITION:
				code = "0";
				break;
			case FEED_BACK:
				code = "5";
				break;
			case SHORT:
				code = "1";
				break;
			case FEED_BUBBLE:
				code = "3";
				break;
			case PUSH:
				code = "2";
				break;
		}
		return code;
	}

	/**
	 * 延时 1.5s 请求数据
	 */
	public void delayRequest() {
		// new Handler() binds to the looper of the calling thread, so this must be called on a
		// thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestData();
			}
		}, 1500);
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onFail(int aResultCode, String aMessage) {

	}

	public String getTemperature(int temp, boolean isNight) {
		return UNIT_TEMP.getValueStringByCurrentUnitTemp(temp, isNight);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the percentages every time the screen resumes, including the first time after
		// onCreate.
		requestData();
	}

	@Override
	public void onSuccess(ArrayList<WeatherCorrectPercentModel.PercentModel> result, WeatherCorrectPercentResult statistics) {
		// The percent fragment is attempted before the null check, so it can appear even when no
		// statistics arrived.
		replacePercentFragment(result);
		if (null == statistics) {
			return;
		}
		// History is shown if any one holds: a nonzero feedback time, a non-empty location, a
		// logged-in account, or a positive correction countdown. An existing history fragment is
		// updated through showStats instead of being added again.
		if (statistics.feedback_time != 0 ||
				!TextUtils.isEmpty(statistics.location) ||
				AccountProvider.getInstance().isLoggedIn() ||
				model.getCorrectCountdown() > 0) {
			historyFragment = (NewCorrectHistoryFragment) fragmentManager.findFragmentByTag("NewCorrectHistoryFragment");
			if (historyFragment == null) {
				historyFragment = new NewCorrectHistoryFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("WeatherCorrectPercentResult", statistics);
				bundle.putString(FROM, getCallerCode());
				historyFragment.setArguments(bundle);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.fragment_history_container, historyFragment, "NewCorrectHistoryFragment");
				transaction.commitAllowingStateLoss();
			} else {
				historyFragment.showStats(statistics);
			}
		}
	}

	public void requestData() {
		// Needs cached weather with a current condition and an area; otherwise nothing is
		// requested and no callback follows.
		if(weather != null && weather.mDetail != null && weather.mDetail.mCondition != null && areaInfo != null) {
			presenter.loadCorrectPercent(areaInfo.cityId, weather.mDetail.mCondition.mIcon);
		}
	}

	/**
	 * Adds the percent fragment once, and only while the correction countdown is positive. A
	 * fragment that already exists is not given the new result.
	 */
	public void replacePercentFragment(ArrayList<WeatherCorrectPercentModel.PercentModel> result) {
		percentFragment = (NewCorrectPercentFragment) fragmentManager.findFragmentByTag("NewCorrectPercentFragment");
		if (percentFragment == null) {
			if (model.getCorrectCountdown() <= 0) {
				return;
			}
			percentFragment = new NewCorrectPercentFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("PercentModelList", result);
			percentFragment.setArguments(bundle);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_percent_container, percentFragment, "NewCorrectPercentFragment");
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Dismisses any loading dialog and stores wid for later publishPhotos. An existing fragment
	 * with this tag is reused without a new transaction.
	 */
	public void replaceTakePhotoFragment(int wid) {
		dismissLoading();
		takePhotoCount = wid;
		takePhotoFragment = (NewCorrectTakePhotoFragment) fragmentManager.findFragmentByTag("NewCorrectTakePhotoFragment");
		if (takePhotoFragment == null) {
			takePhotoFragment = new NewCorrectTakePhotoFragment();
			Bundle bundle = new Bundle(2);
			bundle.putString(FROM, getCallerCode());
			takePhotoFragment.setArguments(bundle);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_container, takePhotoFragment, "NewCorrectTakePhotoFragment");
			transaction.commitAllowingStateLoss();
		}
	}
	public void replaceHasPhotoFragment() {
		hasPhotoFragment = (NewCorrectHasPhotoFragment) fragmentManager.findFragmentByTag("NewCorrectHasPhotoFragment");
		if (hasPhotoFragment == null) {
			hasPhotoFragment = new NewCorrectHasPhotoFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_container, hasPhotoFragment, "NewCorrectHasPhotoFragment");
			transaction.commitAllowingStateLoss();
		}
	}
	/**
	 * Each call builds a new dialog and overwrites loadingDialog, so dismissLoading closes only
	 * the most recent one.
	 */
	public void showLoading(String content) {
		MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(this);
		builder.setLoadingMessage(content);
		builder.setCancelable(true);
		builder.setShowBackground(false);
		builder.setCanceledOnTouchOutside(false);
		loadingDialog = builder.build();
		loadingDialog.show();
	}
	/**
	 * Upper-cases the FROM extra before valueOf, so "push" gives PUSH. A missing extra or an
	 * unknown name gives UNKNOWN.
	 */
	private CALLER parseCaller() {
		String from = getIntent().getStringExtra(FROM);
		CALLER aCaller;
		if (from == null) {
			aCaller = CALLER.UNKNOWN;
		} else {
			try {
				aCaller = CALLER.valueOf(from.toUpperCase());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				aCaller = CALLER.UNKNOWN;
			}
		}
		return aCaller;
	}
}
