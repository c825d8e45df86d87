/*
 * Abstract base for an app store tab that fills a vertical list with app rows page by page and
 * shows a cycling banner pager above it. Subclasses supply the data through requestApps and
 * requestBanners, plus an optional header view and initData. onCreateView runs a fixed order:
 * inflate, initView, add the header, initEvents (status layout, scroll listener), then initData.
 * Paging state lives in lastToken, loading, allLoaded, contentHeight and checkedIcons; scroll
 * callbacks call loadMore, and clearList resets that state. Package receiver callbacks and
 * onResume re-run refreshItemStates, so each row's button follows install and download changes.
 */
package com.dradenix.mjappstore;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJFragment;
import com.dradenix.emotion.CityIndexControlView;
import com.dradenix.http.appmoji001.data.AppInfoResult;
import com.dradenix.http.appmoji001.data.TopBannerResult;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.mjappstore.activity.AppStoreDetailActivity;
import com.dradenix.mjappstore.activity.AppStoreSelectorActivity;
import com.dradenix.mjappstore.adapter.AppStoreCycleSlipPagerAdapter;
import com.dradenix.mjappstore.data.AppStoreHeaderData;
import com.dradenix.mjappstore.engine.AppUtil;
import com.dradenix.mjappstore.engine.AsyncStasticUtil;
import com.dradenix.mjappstore.engine.Downloader;
import com.dradenix.mjappstore.listener.ObtainAppBannerListener;
import com.dradenix.mjappstore.listener.ObtainAppLoaderListener;
import com.dradenix.mjappstore.receiver.AppStorePackageReceiver;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.scrollview.LazyScrollView;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewpager.CycleSlipViewPager;
import com.dradenix.webview.BrowserActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTabFragment extends MJFragment implements View.OnTouchListener, View.OnClickListener,
		LazyScrollView.OnScrollListener, AppStorePackageReceiver.IPackageInfoAction {
	private static final String TAG = BaseTabFragment.class.getSimpleName();

	/**
	 * Holds one inflated row per app, each tagged with its AppInfo; refreshItemStates finds rows
	 * through that tag.
	 */
	protected LinearLayout waterfallContainer;
	protected LinearLayout bottomProgress;
	protected LinearLayout bannerContainer;
	protected View headerView;
	/**
	 * header banner
	 */
	protected CycleSlipViewPager bannerPager;
	/**
	 * Built once in initView over headerDataList, so loadBanners only has to refill that shared
	 * list and notify the adapter.
	 */
	private AppStoreCycleSlipPagerAdapter bannerAdapter;
	/**
	 * The latest non-empty banner list from requestBanners; an empty or null result leaves the old
	 * value here.
	 */
	protected List<TopBannerResult.TopBannerInfo> banners;
	protected CityIndexControlView indexControl;
	protected RelativeLayout bannerWrapper;

	protected LazyScrollView scrollView;
	protected LayoutInflater inflater;
	/**
	 * 已加载条目的总高度
	 */
	protected int contentHeight;
	/**
	 * app显示的数量
	 */
	protected int appCount;
	/**
	 * True from the start of loadApps until either listener callback runs; loadMore, refresh and
	 * onScrollEnd return early while it is set, so at most one app request is in flight.
	 */
	protected boolean loading;
	/**
	 * Set when a page comes back as an empty, non-null list; onBottom and onScrollEnd then stop
	 * paging until clearList resets it.
	 */
	protected boolean allLoaded = false;
	protected int pageSize = 15;
	/**
	 * 展示模式
	 */
	protected int displayMode;
	/**
	 * Final because the banner adapter keeps this same list; it must be cleared and refilled in
	 * place, never replaced.
	 */
	protected final List<AppStoreHeaderData> headerDataList = new ArrayList<AppStoreHeaderData>();
	/**
	 * Paging cursor copied from the last app of each page; while it still holds its initial value
	 * no page has loaded, so no bottom spinner is shown and a null page counts as a failed first
	 * load.
	 */
	protected String lastToken = "0000-00-00";
	/**
	 * Captured in onCreate; onScrollEnd uses its screen height for the prefetch threshold.
	 */
	protected DisplayMetrics displayMetrics;
	/** 下载类别 **/
	protected int downloadCategory;
	/**
	 * 是否是第一次load数据
	 */
	public boolean isFirstLoad = false;
	/**
	 * 是否正在刷新
	 */
	public boolean isRefreshing = false;
	public boolean isHidden = false;
	protected MJMultipleStatusLayout statusLayout;
	/**
	 * 用于分页加载app防御重复item
	 */
	protected final Map<String, Boolean> checkedIcons = new HashMap<String, Boolean>();

	/**
	 * Implementations must end by calling onSuccess or onFailure on the listener, since only those
	 * clear loading; otherwise paging stops for good.
	 */
	protected abstract void requestApps(ObtainAppLoaderListener listener);

	/**
	 * Passing null or an empty list to onSuccess hides the whole banner area; onFailure keeps the
	 * current banners.
	 */
	protected abstract void requestBanners(ObtainAppBannerListener listener);

	/**
	 * Runs after initView, so the views are already bound; a null result adds nothing to
	 * bannerContainer.
	 */
	protected abstract View createHeaderView();

	/**
	 * Runs last in onCreateView, after the retry listener and scroll listener are set and the
	 * loading view is showing.
	 */
	protected abstract void initData();

	/**
	 * An entry in AppUtil.appStateMap for this appid overrides the server's softstate. For
	 * example, an app the server reports as 2 but with an entry of 4 shows as downloading.
	 */
	private int getAppState(AppInfoResult.AppInfo appinfo) {
		int state;
		HashMap<String, Integer> appStateMap = AppUtil.appStateMap;
		if (appStateMap.containsKey(appinfo.getAppid())) {
			state = appStateMap.get(appinfo.getAppid());
		} else {
			state = appinfo.getSoftstate();
		}
		return state;
	}

	/**
	 * Reads the selected tab of the live AppStoreSelectorActivity; falls back to category 1 when
	 * the instance or its tab list is missing or empty, or when the lookup throws.
	 */
	private int getCurrentCategoryId() {
		int categoryId = 1;
		try {
			if (AppStoreSelectorActivity.instance != null
					&& AppStoreSelectorActivity.instance.mTabHost != null
					&& AppStoreSelectorActivity.instance.mAppTabInfoList != null
					&& !AppStoreSelectorActivity.instance.mAppTabInfoList
							.isEmpty()) {
				int index = AppStoreSelectorActivity.instance.mTabHost
						.getCurrentTab();
				categoryId = AppStoreSelectorActivity.instance.mAppTabInfoList
						.get(index).getCategoryid();
			}
		} catch (Exception e) {
			MJLogger.e(TAG, e);
		}

		return categoryId;
	}

	/**
	 * 初始化组件
	 */
	private void initView(View contentView) {
		// ScrollView
		scrollView = (LazyScrollView) contentView
				.findViewById(R.id.lsv_appsotre_scroll);
		// container
		waterfallContainer = (LinearLayout) contentView
				.findViewById(R.id.appstore_waterfall_container);
		bottomProgress = (LinearLayout) contentView
				.findViewById(R.id.appstore_bottom_progress);
		// banner
		bannerContainer = (LinearLayout) contentView
				.findViewById(R.id.layout_banner_container);
		bannerContainer.setVisibility(View.VISIBLE);

		statusLayout = (MJMultipleStatusLayout) contentView
				.findViewById(R.id.status_layout);

		indexControl = (CityIndexControlView) contentView.findViewById(R.id.appstore_index_control);
		// Indicator spacing of 8 dp in pixels: at density 3.0 this is 24.
		indexControl.setInterval((int)(DeviceTool.getScreenDensity() * 8));
		indexControl.setVisibility(View.VISIBLE);

		bannerWrapper = (RelativeLayout) contentView.findViewById(R.id.realview_enter_wrapper);
		bannerWrapper.setVisibility(View.VISIBLE);

		bannerPager = (CycleSlipViewPager) contentView.findViewById(R.id.banner_viewpager);
		// The adapter receives headerDataList itself, so whatever loadBanners later clears and
		// adds is what the pager shows.
		bannerAdapter = new AppStoreCycleSlipPagerAdapter(headerDataList, bannerPager, indexControl);
		bannerPager.setAdapter(bannerAdapter);
	}

	/**
	 * Default row height of 82 dp in pixels (164 at density 2.0); subclasses may override it. It
	 * feeds only the contentHeight total used by onScrollEnd.
	 */
	protected float getItemHeight(AppInfoResult.AppInfo info) {
		// default
		return 82 * DeviceTool.getScreenDensity();
	}

	/**
	 * appCount is incremented before the name is set, so in displayMode 2 rows are numbered 1.,
	 * 2., … in insertion order across pages; clearList does not reset the count.
	 */
	public View createAppItemView(final AppInfoResult.AppInfo info) {
		appCount++;
		final View view = inflater.inflate(R.layout.item_appstroe_list, null);
		RemoteImageView iconView = (RemoteImageView) view
				.findViewById(R.id.riv_appstore_remote_image);
		// The button label comes from getAppState, the same source the click listener uses, so
		// label and action agree.
		updateButton(view, info);
		// The tag lets refreshItemStates re-resolve and redraw this row later.
		view.setTag(info);

		Button stateBtn = (Button) view.findViewById(R.id.btn_appstore_button);
		ButtonOnClickListener buttonOnClickListener = new ButtonOnClickListener(
				info, stateBtn);
		stateBtn.setOnClickListener(buttonOnClickListener);

		TextView appName = (TextView) view.findViewById(R.id.tv_app_name);
		appName.setMaxEms(6);
		if (displayMode == 2) {
			appName.setText(appCount + "." + info.getName());
		} else {
			appName.setText(info.getName());
		}
		TextView downLoadNum = (TextView) view
				.findViewById(R.id.tv_appstore_down_num);
		setDownloadNum(info.getDownload(), downLoadNum);

		TextView introduce = (TextView) view
				.findViewById(R.id.tv_appstore_description);
		TextView fileSize = (TextView) view
				.findViewById(R.id.tv_appstore_app_size);
		String desp = "";
		introduce.setMaxEms(11);
		desp = info.getDesc();
		introduce.setText(desp);
		// The size line is made visible only when a size string exists; otherwise it keeps its
		// layout default.
		if (!Utils.isEmptyOrNull(info.getSize())) {
			fileSize.setVisibility(View.VISIBLE);
			fileSize.setText(info.getSize() + "M");
		}

		String iconUrl = info.getIcon();
		iconView.setTag(iconUrl);
		Picasso.with(AppDelegate.getAppContext()).load(iconUrl).into(iconView);
		iconView.setBorder(true);
		iconView.setBkgFrameResID(R.drawable.skin_icon_bg);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The AppUtil.canClick guard drops rapid repeat taps, as in every click handler
				// here.
				if (!AppUtil.canClick()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						AppStoreDetailActivity.class);
				intent.putExtra("appid", info.getAppid());
				intent.putExtra("appName", info.getName());
				intent.putExtra("downLoadCategory", downloadCategory);
				intent.putExtra("formRelativeApp", false);
				startActivityForResult(intent, 2);
			}
		});
		return view;
	}

	protected void loadMore() {
		if (loading) {
			return;
		}
		// On the first page the status layout's loading view already covers the screen, so the
		// bottom spinner is shown only for later pages.
		if (!"0000-00-00".equals(lastToken)) {
			showBottomProgress();
		}
		loadApps();
	}

	/**
	 * INVISIBLE rather than GONE, so the spinner keeps its space below the list.
	 */
	protected void hideBottomProgress() {
		if (bottomProgress != null) {
			bottomProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 加载app列表
	 */
	private void loadApps() {
		// Set before the request so a scroll event during the call cannot start a second one.
		loading = true;
		requestApps(new ObtainAppLoaderListener() {

			@Override
			public void onSuccess(List<AppInfoResult.AppInfo> apps) {
				loading = false;

				hideBottomProgress();

				if (statusLayout != null) {
					statusLayout.showContent();
				}

				if (apps != null && !apps.isEmpty()) {
					for (int i = 0; i < apps.size(); i++) {
						MJLogger.debug("chao", "appin3FOL:"
								+ apps.get(i).getPkgName());
						// Entries without appid, package name or a nonzero versioncode are
						// skipped, as is every entry once the fragment is detached.
						if (!Utils.isEmptyOrNull(apps.get(i).getAppid())
								&& getActivity() != null
								&& apps.get(i).getVersioncode() != 0
								&& !Utils.isEmptyOrNull(apps.get(i)
										.getPkgName())) { // 过滤不是有效信息的
															// item
							AppUtil.resolveSoftState(getActivity(),
									apps.get(i));
							addAppItem(apps, i);
						}
					}
					// The cursor comes from the last entry even when that entry was filtered out,
					// so paging still moves forward.
					lastToken = apps.get(apps.size() - 1).getToken();
				}

				// A null page before any page has loaded is treated as a failed first load. A null
				// page later changes nothing, so the next scroll tries the same cursor again.
				if (apps == null && "0000-00-00".equals(lastToken)) {
					// 网络加载失败
					appCount = 0;
					statusLayout.showLoadingView();
				} else if (apps != null && apps.isEmpty()) {
					allLoaded = true;
				}
			}

			@Override
			public void onFailure(Exception e) {
				// Only the flag is cleared; the status layout and list stay as they are, and
				// scrolling retries.
				loading = false;
			}
		});
	}

	/**
	 * contentHeight grows on every call, including rows skipped below as duplicates.
	 */
	private void addAppItem(List<AppInfoResult.AppInfo> appinfoList, int i) {
		contentHeight += getItemHeight(appinfoList.get(i));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Rows are laid out at a fixed 82 dp, whatever getItemHeight returns.
		params.height = (int) (82 * DeviceTool.getScreenDensity());
		MJLogger.debug("chao", "appi2nFOL:" + appinfoList.size());
		// Deduplicates rows across pages by icon URL; the first app with a given URL wins until
		// clearList empties the map.
		if (!checkedIcons.containsKey(appinfoList.get(i).getIcon())) {
			checkedIcons.put(appinfoList.get(i).getIcon(), true);
			View view = createAppItemView(appinfoList.get(i));
			waterfallContainer.addView(view, params);
			MJLogger.debug("chao", "appinFOL:" + appinfoList.size());
		}
	}

	/**
	 * Has no null check, unlike hideBottomProgress, so initView must have run first.
	 */
	public void showBottomProgress() {
		bottomProgress.setVisibility(View.VISIBLE);
	}

	protected void refresh() {

		if (loading) {
			return;
		}

		// Without a network it shows the no-network state and does not touch the list or the
		// banners.
		if (!DeviceTool.isNetworkAvailable()) {
			statusLayout.showNoNetwork();
			return;
		}

		if (!"0000-00-00".equals(lastToken)) {
			showBottomProgress();
		}

		// Apps and banners are requested together; banners are fetched only here, never by
		// loadMore.
		loadApps();
		final long now = System.currentTimeMillis();

		loadBanners();
	}

	private void loadBanners() {
		requestBanners(new ObtainAppBannerListener() {

			@Override
			public void onFailure(Exception e) {
				// When network error, use the old data
			}

			@Override
			public void onSuccess(final List<TopBannerResult.TopBannerInfo> apps) {
				// A non-empty result rebuilds the banner pages; anything else hides the banner
				// block in the else branch.
				if (apps != null && !apps.isEmpty()) {
					banners = apps;
					// Cleared before the loop refills it, because the adapter reads this same
					// list.
					headerDataList.clear();

					if (indexControl != null) {
						// The indicator is hidden while pages are rebuilt and shown again once the
						// count is known.
						indexControl.setVisibility(View.INVISIBLE);
					}
					if (bannerWrapper != null) {
						bannerWrapper.setVisibility(View.VISIBLE);
					}
					if (bannerPager != null) {
						bannerPager.setAdapter(bannerAdapter);
					}

					final int bannerCount = banners.size();
					// Banner width is the screen width less 10 dp: 1080 px at density 3.0 gives
					// 1050.
					final float width = DeviceTool.getScreenWidth()
							- (10 * DeviceTool.getScreenDensity());
					try {
						for (int i = 0; i < bannerCount; i++) {
							RemoteImageView bannerView = new RemoteImageView(
									getActivity());
							bannerView.setBorder(true);
							bannerView
									.setBkgFrameResID(R.drawable.skin_banner_mask);
							bannerView.setIsTouchClickable(false);

							// set click event
							final int index = i;
							bannerView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!AppUtil.canClick()) {
										return;
									}
									// Type "1" opens the link in the in-app browser; type "2"
									// treats linkurl as an appid and opens the detail screen.
									// Other types open nothing, but the click statistic below is
									// still sent.
									String type = apps.get(index).type;
									if ("1".equals(type)) {
										Intent intent = new Intent(
												getActivity(),
												BrowserActivity.class);
										intent.putExtra("title",
												apps.get(index).adname);
										intent.putExtra("target_url",
												apps.get(index).linkurl);
										getActivity().startActivity(intent);
									} else if ("2".equals(type)) {
										Intent intent = new Intent(
												getActivity(),
												AppStoreDetailActivity.class);
										intent.putExtra("appid",
												apps.get(index).linkurl);
										intent.putExtra("appName",
												apps.get(index).adname);
										intent.putExtra("downLoadCategory",
												apps.get(index).categoryid);
										intent.putExtra("formRelativeApp", false);
										getActivity().startActivity(intent);
									}
									AsyncStasticUtil.sendBannerClick(apps.get(index).id,
											apps.get(index).adname,
											downloadCategory, apps.get(index).categoryid);
								}
							});

							// Only URLs starting with "http" become pages, so headerDataList can
							// hold fewer pages than bannerCount.
							if (apps.get(i).imgurl.startsWith("http")) {
								RequestCreator creator = Picasso
										.with(AppDelegate.getAppContext())
										.load(apps.get(i).imgurl);
								// Height keeps the banner's aspect ratio: width 1050 with a
								// 750x300 banner gives 1050 / 750 * 300 = 420.
								creator.resize(
										(int) width,
										(int) (width / apps.get(i).width * apps
												.get(i).height));
								creator.into(bannerView);

								headerDataList.add(new AppStoreHeaderData(
										bannerView));
							}
						}

						// The pager height always comes from the first banner's ratio, even if
						// that banner was skipped above.
						bannerPager
								.setHeight((int) (width / apps.get(0).width * apps
										.get(0).height));
						bannerAdapter.notifyDataSetChanged();
						// With more than one page, the pager starts at a multiple of the page
						// count far from zero, e.g. 3 pages gives 3000.
						if (headerDataList.size() > 1) {
							bannerPager.setCurrentItem(headerDataList.size() * 1000, false);
						}
						if (indexControl != null) {
							indexControl.setVisibility(View.VISIBLE);
							// The indicator uses bannerCount, not the number of pages actually
							// added.
							indexControl.setIndex(bannerCount, 0);
						}
						// Auto-cycling restarts after each rebuild; onDestroy stops it.
						bannerAdapter.startAutoCycle(5000);
					} 
					catch (Exception e) {
						MJLogger.debug(TAG, e.getMessage());
						MJLogger.debug(TAG, "error");
					}
				} else {
					// With nothing to show, the wrapper is removed from layout and the pager loses
					// its adapter.
					if (bannerWrapper != null) {
						bannerWrapper.setVisibility(View.GONE);
					}
					if (bannerPager != null) {
						bannerPager.setAdapter(null);
					}
					if (indexControl != null) {
						indexControl.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Walks every row, re-resolves its state from the tagged AppInfo and redraws its button;
	 * called from onResume and each package receiver callback.
	 */
	public void refreshItemStates() {
		if (waterfallContainer == null)
			return;
		for (int i = 0; i < waterfallContainer.getChildCount(); i++) {
			View v = waterfallContainer.getChildAt(i);
			Object tag = v.getTag();
			if (tag != null && tag instanceof AppInfoResult.AppInfo) {
				AppInfoResult.AppInfo model = (AppInfoResult.AppInfo) tag;
				AppUtil.resolveSoftState(getActivity(), model);
				updateButton(v, model);
			}
		}
	}

	/**
	 * 重新加载数据
	 */
	public void reload() {
		// Clears first, then refresh; if a request is still in flight, refresh returns early and
		// the list stays empty until the next load.
		clearList();
		refresh();
	}

	/**
	 * Hook run after reload when the user taps retry.
	 */
	protected void onRetry() {

	}

	/**
	 * Resets paging state for a fresh first page; appCount and the banners are left unchanged.
	 */
	public void clearList() {
		if (waterfallContainer != null) {
			waterfallContainer.removeAllViews();
		}
		pageSize = 10;
		lastToken = "0000-00-00";
		contentHeight = 0;
		allLoaded = false;
		checkedIcons.clear();
	}

	/**
	 * State codes outside 1 to 5 leave the button exactly as it was.
	 */
	protected void updateButton(View view, AppInfoResult.AppInfo appInfo) {
		Button stateBtn = (Button) view.findViewById(R.id.btn_appstore_button);
		int stateCode = getAppState(appInfo);
		// 状态: 1打开 2下载 3更新 4下载中 5安装
		if (stateCode == 5) {
			stateBtn.setText(AppUtil.getStringRes(R.string.install));
			stateBtn.setClickable(true);
			stateBtn.setEnabled(true);
			stateBtn.setBackgroundResource(R.drawable.common_btn_blue_selector);
		} else if (stateCode == 4) {
			stateBtn.setText(AppUtil.getStringRes(R.string.app_downloading));
			stateBtn.setClickable(false);
			stateBtn.setEnabled(false);
			stateBtn.setBackgroundResource(R.drawable.common_btn_gray);
		} else if (stateCode == 3) {
			stateBtn.setText(AppUtil.getStringRes(R.string.update));
			stateBtn.setClickable(true);
			stateBtn.setEnabled(true);
			stateBtn.setBackgroundResource(R.drawable.common_btn_red_selector);
		} else if (stateCode == 1) {
			stateBtn.setText(AppUtil.getStringRes(R.string.open));
			stateBtn.setClickable(true);
			stateBtn.setEnabled(true);
			stateBtn.setBackgroundResource(R.drawable.common_btn_blue_selector);
		} else if (stateCode == 2) {
			stateBtn.setText(AppUtil.getStringRes(R.string.download));
			stateBtn.setClickable(true);
			stateBtn.setEnabled(true);
			stateBtn.setBackgroundResource(R.drawable.common_btn_green_selector);
		}
	}

	/**
	 * 设置app的下载量
	 */
	protected void setDownloadNum(String numString, TextView textView) {
		// Counts of 10000 or more are shown in units of 万, truncated: 123456 gives 12. Text that
		// is not a number is logged and the label text stays unchanged; either way the view is
		// made visible.
		if (!Utils.isEmptyOrNull(numString)) {
			try {
				int number = Integer.parseInt(numString);
				if (number >= 10000) {
					int div = number / 10000;
					if (textView != null) {
						textView.setText(div + "万"
								+ getResources().getString(R.string.appstore_down_num));
					}
				} else {
					if (textView != null) {
						textView.setText(numString
								+ getResources().getString(R.string.appstore_down_num));
					}
				}
			} catch (Exception e) {
				MJLogger.error(TAG, e.getMessage());
			}
		}

		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	/************** ScrollView Listener **************/
	@Override
	public void onScroll(MotionEvent values) {
	}

	@Override
	public void onBottom() {
		if (!allLoaded) {
			loadMore();
		}
	}

	@Override
	public void onTop() {
	}

	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {
	}

	@Override
	public void onScrollStart() {
	}

	/**
	 * Prefetches when less than two screen heights of estimated content remain. With contentHeight
	 * 8200 and screen height 1920, scrollY 4000 leaves 4200 (no load) and scrollY 4500 leaves 3700
	 * (load).
	 */
	@Override
	public void onScrollEnd() {
		int bottomHeight = contentHeight - scrollView.getScrollY();
		int nearHeight = 2*displayMetrics.heightPixels;
		if (bottomHeight < nearHeight && !allLoaded && !loading) {
			loadMore();
		}
	}
	
	@Override
	public void onScrollEndDelay() {
		
	}

	@Override
	public void onDown(MotionEvent values) {
	}

	/**
	 * Acts on the state getAppState gives at click time: download or update start a download, open
	 * launches the app, downloading shows a toast, and install opens the cached apk.
	 */
	private class ButtonOnClickListener implements View.OnClickListener {
		private final AppInfoResult.AppInfo appinfo;

		public ButtonOnClickListener(AppInfoResult.AppInfo info, Button stateBtn) {
			appinfo = info;
		}

		@Override
		public void onClick(View v) {
			if (!AppUtil.canClick()) {
				return;
			}
			// This uses getAppState, the same state as the label updateButton shows; the map check
			// below keeps a second download from starting while one is tracked.
			int appStateCode = getAppState(appinfo);

			if (appStateCode == 2) {
				// Skips the download when appStateMap already tracks this appid, so a second tap
				// cannot queue a duplicate.
				if (!AppUtil.appStateMap.containsKey(appinfo.getAppid())) {
					Downloader.getInstance(AppDelegate.getAppContext()).
					download(true, 0, 1, appinfo.getLinkurl(),
							appinfo.getPkgName(), appinfo.getAppid(),
							appinfo.getName(), downloadCategory,
							appinfo.getVersioncode(), null, 1);
				}
			} else if (appStateCode == 1) {
				String pkgName = appinfo.getPkgName();
				if (!Utils.isEmptyOrNull(pkgName)) {
					AppUtil.launchApp(getActivity(),
							pkgName);
				}
			} else if (appStateCode == 3) {
				// Same tracked-download check as the download branch.
				if (!AppUtil.appStateMap.containsKey(appinfo.getAppid())) {
					Downloader.getInstance(AppDelegate.getAppContext()).
					download(true, 0, 1, appinfo.getLinkurl(),
							appinfo.getPkgName(), appinfo.getAppid(),
							appinfo.getName(), downloadCategory,
							appinfo.getVersioncode(), null, 1);
				}
			} else if (appStateCode == 4) {
				ToastTool.showStringRes(R.string.rc_downloading);
			} else if (appStateCode == 5) {
				// The cached apk name is the package name followed by the appid and ".apk"; the
				// installer opens only if that file is in the cache.
				String downloadPath = appinfo.getPkgName() + appinfo.getAppid()
						+ ".apk";
				if (downloadPath != null) {
					if (AppUtil.hasApkInCache(getActivity(),
							downloadPath)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The NEW_TASK flag is set before the view intent is handed to FileTool
						// and started.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						FileTool.setCacheFileIntentData(intent,
								downloadPath);
						getActivity().startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored for onScrollEnd's screen-height threshold.
		displayMetrics = getResources().getDisplayMetrics();
		float scale = getResources().getDisplayMetrics().density;
		contentHeight = (int) (0 * scale);
		// Registers for package events, which call back into onInstalled, onDownloadFinish and
		// onDownloading; onDestroy unregisters.
		AppStorePackageReceiver.register(getActivity(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View contentView = inflater.inflate(
				R.layout.layout_appstore_base_fragment, container, false);
		// Kept for createAppItemView, which inflates every row with it.
		this.inflater = inflater;
		initView(contentView);
		headerView = createHeaderView();
		if (headerView != null) {
			bannerContainer.addView(headerView);
		}
		initEvents();
		initData();
		return contentView;
	}

	private void initEvents() {
		// The category is read once, at view creation, and then passed to downloads, detail
		// screens and banner statistics.
		downloadCategory = getCurrentCategoryId();
		// The loading view stays up until the first successful page calls showContent.
		statusLayout.showLoadingView();
		statusLayout
				.setOnRetryClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!AppUtil.canClick()) {
							return;
						}
						// Retry shows the loading view again, reloads from the first page, then
						// calls the onRetry hook.
						statusLayout.showLoadingView();
						reload();
						onRetry();
					}
				});
		scrollView.getView();
		// The fragment itself receives the scroll callbacks that drive paging.
		scrollView.setOnScrollListener(this);

		/**
		 * 动画
		 */
		initAnimations();
	}

	private void initAnimations() {
		AnimationUtils.loadAnimation(getActivity(), R.anim.appstore_ad_left_in);
		AnimationUtils.loadAnimation(getActivity(), R.anim.appstore_ad_left_out);
		AnimationUtils.loadAnimation(getActivity(), R.anim.appstore_ad_right_in);
		AnimationUtils.loadAnimation(getActivity(), R.anim.appstore_ad_right_out);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onInstalled() {
		refreshItemStates();
	}

	@Override
	public void onDownloadFinish() {
		refreshItemStates();
	}

	@Override
	public void onDownloading() {
		refreshItemStates();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshItemStates();
	}
	
	@Override
	public void onSizeChanged() {
		// Re-lays out the list when the receiver reports a size change.
		waterfallContainer.requestLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, then stops banner auto-cycling.
		AppStorePackageReceiver.unregister(getActivity(), null);
		if (bannerAdapter != null) {
			bannerAdapter.stopAutoCycle();
		}
	}
}
