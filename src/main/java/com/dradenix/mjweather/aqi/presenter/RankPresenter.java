/*
 * Presenter for the city AQI ranking screen. initFromIntent must run first, because it reads the
 * area and publish time that requestRankData and the share text rely on. Once rank data loads, the
 * index of the current city is found and the list is filled scrolled near that city. shareRank
 * renders the visible rows and the title bar into a share image through ShareImageTask. It also
 * builds share text from the worst and best cities in the view's sorted list and hands both to a
 * share manager that is created only once.
 */
package com.dradenix.mjweather.aqi.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.weather.entity.CityRankEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.AqiRankActivity;
import com.dradenix.mjweather.aqi.view.IRankView;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 排行榜的Preseter
 */
public class RankPresenter extends BaseAqiPresenter<IRankView> {


	/**
	 * 要传入的城市信息
	 */
	private AreaInfo areaInfo;


	/**
	 * 城市排行数据
	 */
	List<CityRankEntity.ResultBean> cityRankList;

	/**
	 * 当前城市的排名
	 */
	private int currentCityIndex = -1;



	/**
	 * Milliseconds read from the Intent, 0 when the extra is absent; used in the title and in the
	 * share text.
	 */
	private long publishTime;

	/**
	 * The view passed in is typed as IRankView so mView exposes the rank-specific calls.
	 */
	public RankPresenter(IRankView ir) {
		super(ir);
	}


	/**
	 * 从界面获取排行列表
	 *
	 * @return 排行列表
	 */
	private List<CityRankEntity.ResultBean> getRankList() {
		// Reads the list held by the view rather than cityRankList, so the share text follows the
		// view's order.
		return mView.getAqiSortList();
	}

	/**
	 * 获取空气质量最好的三个城市的名称
	 *
	 * @return 名称集合
	 */
	private String getTopThreeCityNames() {
		// Takes the first three entries, joins them with an enumeration comma and ends the third
		// with a semicolon; the list needs at least three entries.
		List<CityRankEntity.ResultBean> emptyList = getRankList();
		StringBuffer sb = new StringBuffer("");
		if (emptyList != null) {
			for (int i = 0; i < 3; i++) {
				if (i == 2) {
					sb.append(emptyList.get(i).city_name + "；");
				} else {
					sb.append(emptyList.get(i).city_name + "、");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 返回每次条目转换成图片
	 */
	private Bitmap renderViewToBitmap(ListView lv, View view) {
		// The row is measured at the list's exact width and at the fixed rank row height, then
		// laid out at the origin. A row built by getView without being attached has no size until
		// this is done.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY);

		int itemHeight = (int) AppDelegate.getAppContext().getResources().getDimension(R.dimen.aqi_rank_item_height);

		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY);

		view.measure(widthMeasureSpec, heightMeasureSpec);
		view.layout(0, 0, view.getMeasuredWidth(), itemHeight);
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// The returned bitmap is the row's drawing cache, so it is valid only until that cache is
		// destroyed.
		return view.getDrawingCache();
	}

	/**
	 * 获取空气质量最差的10个城市名称
	 *
	 * @return 名称集合
	 */
	private String getBottomCityNames() {
		StringBuffer sb = new StringBuffer("");
		List<CityRankEntity.ResultBean> emptyList = getRankList();
		if (emptyList != null) {
			// Walks backward from the last entry over ten entries and needs at least ten of them.
			// For a 25-entry list, i runs from 24 down to 15, and index 15 (size - 10) ends with a
			// semicolon.
			for (int i = emptyList.size() - 1; i > emptyList.size() - 11; i--) {
				if (i == emptyList.size() - 10) {
					sb.append(emptyList.get(i).city_name + "；");
				} else {
					sb.append(emptyList.get(i).city_name + "、");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 构建分享布局并保存截取当前listview的图片
	 * 组装分享消息体text
	 *
	 * @return 分享消息体
	 */
	private ShareContentConfig buildShareConfig(final ListView lv, final MJTitleBar titleBar) {
		ListAdapter adapter = lv.getAdapter();
		int startPosition = lv.getFirstVisiblePosition();
		int endPosition = lv.getLastVisiblePosition();
		List<ShareImageManager.BitmapCompose> bitmaps = new ArrayList<>();

		// Renders rows from the first visible position up to, but not including, the last visible
		// position. Each getView call builds a fresh row because convertView is null.
		for (int i = startPosition; i < endPosition; i++) {
			View itemView = adapter.getView(i, null, lv);
			Bitmap bitmapMarker = renderViewToBitmap(lv, itemView);
			bitmaps.add(ShareImageManager.BitmapCompose.create(bitmapMarker));
			MJLogger.i("BaseAqiPresenter", "add  " + i + " bitmapMarker height" + bitmapMarker.getHeight());

		}

		// Every share writes to the same fixed file under the app's share directory.
		String imgPath = FileTool.getFilesDirOrDefault(getContext(), "share").getAbsolutePath() + "/picture_weather_aqi_rank.png";
		BaseAqiPresenter.ShareImageTask shareImageTask = new ShareImageTask(imgPath, "", titleBar, bitmaps);

		// The caches are cleared only after the task finishes, because the composed bitmaps come
		// from those caches.
		shareImageTask.setFinishListener(new OnImageDealFinish() {
			@Override
			public void onFinish() {
				clearDrawingCaches(lv, titleBar);
			}
		});
		// The task runs asynchronously, so the config below is built and returned before the image
		// file is written; the task reports readiness through shareManager.setImageReady.
		shareImageTask.execute(ThreadType.CPU_THREAD);

		String text = null;
		// Any exception while the text is assembled is logged, and text keeps whatever was
		// appended up to that point; it stays null if the first lookup failed.
		try {
			text = Utils.getString(R.string.aqi_sort_share_head);
			if (lv.getAdapter().getCount() > 0) {
				text += Utils.getString(R.string.aqi_sort_share_worst);
				text += getBottomCityNames();
				text += Utils.getString(R.string.aqi_sort_share_best);
				text += getTopThreeCityNames();
				// The publish time is formatted as month, day and hour:minute, followed by the
				// publish label.
				text += DateFormatTool.formatDate(new Date(publishTime), "M月d日 HH:mm") + Utils.getString(R.string.publish) + "。   ";

			} else {
				//数据为空的
				ToastTool.showMessage(Utils.getString(R.string.aqi_sort_share_noinfo));
			}

		} catch (Exception e) {
			MJLogger.e("BaseAqiPresenter", e);
		}

		String title =  Utils.getString(R.string.aqi_sort);
		ShareContentConfig.Builder builder = new ShareContentConfig.Builder(title, text);
		builder.shareUrl("http://share.example/pm25/rank/html/index.php");
		builder.localImagePath(imgPath);
		// A picture type is set here only for the WeChat friend channel.
		builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
		return builder.build();
	}


	/**
	 * 判断是否有城市信息，没有就弹出toast
	 */
	private boolean isAreaInfoMissing() {
		if (areaInfo == null) {
			ToastTool.showMessage("请传递城市");
			return true;
		}
		return false;
	}

	/**
	 * 清除缓存
	 */
	public void destroyViewCache(View view) {
		if (view != null) {
			view.destroyDrawingCache();
		}
	}

	/**
	 * 请求数据，解析成对应的bean集合
	 */
	public void requestRankData() {
		// Without an area, the request is skipped and a toast is shown.
		if (isAreaInfoMissing()) {
			return;
		}
		mView.showLoading(1000);

		mApi.getAqiRank(
				areaInfo.cityId, new
				SimpleHttpHttpCallback<CityRankEntity>(this) {
					@Override
					protected void onConvertNotUI(CityRankEntity cityRankEntity) {
						super.onConvertNotUI(cityRankEntity);
						// The first entry flagged as the current city sets currentCityIndex and,
						// for a located area, is marked as located. If no entry is flagged, the
						// index stays -1.
						cityRankList = cityRankEntity.result;
						int length = cityRankList.size();
						for (int index = 0; index < length; index++) {
							final CityRankEntity.ResultBean tmpEntity = cityRankList.get(index);
							if (tmpEntity.is_currentCity == 1) {
								currentCityIndex = index;
								if (areaInfo.isLocation)
									tmpEntity.is_located = true;
								break;
							}
						}
					}

					@Override
					protected void onDataReceived(CityRankEntity result) {
						mView.hideLoading(new ILoadingCallback() {
							@Override
							public void onLoadingHidden() {
								// The list scrolls to two rows above the current city: index 7
								// selects 5, index 1 selects 1, and -1 (no current city) is passed
								// through as -1.
								int selection = currentCityIndex;
								if (currentCityIndex - 2 >= 0) {
									selection = currentCityIndex - 2;
								}
								mView.fillRankList(cityRankList, selection);
							}
						});
					}
				}
		);
	}

	/**
	 * 从intent获取areaInfo,和发布时间
	 * 设置控件title
	 */
	public void initFromIntent(Intent intent) {
		// Both values come from fixed extra keys, and the title shows the publish hour and minute
		// followed by the publish label.
		areaInfo = intent.getParcelableExtra("AREA");
		publishTime = intent.getLongExtra("PUBLISH_TIME", 0);
		boolean isLocation = areaInfo.isLocation;
		String publishStr = DateFormatTool.formatHourMinute(publishTime);
		String publishTimeTitle = publishStr.concat(" ").concat(Utils.getString(R.string.publish));
		mView.fillTitleView(publishTimeTitle, isLocation);
	}

	/**
	 * 根据listview的父view
	 * 遍历所有条目，分别清除缓存
	 */
	public void clearDrawingCaches(ListView lv, MJTitleBar titleBar) {
		titleBar.destroyDrawingCache();
		View lr = lv.getRootView();
		lr.destroyDrawingCache();
		ListAdapter adapter = lv.getAdapter();
		// Uses the same visible row range as buildShareConfig.
		int startPosition = lv.getFirstVisiblePosition();
		int endPosition = lv.getLastVisiblePosition();
		for (int i = startPosition; i < endPosition; i++) {
			View view = adapter.getView(i, null, lv);
			destroyViewCache(view);
		}
	}

	/**
	 * 分享前先组装分享体，
	 * shareManager只要new一次就行
	 */
	public void shareRank(ListView lv, MJTitleBar titleBar) {
		// The share manager is created once and then reused; getContext must be an AqiRankActivity
		// for this cast.
		if (shareManager == null) {
			shareManager = new MJThirdShareManager(((AqiRankActivity) getContext()), null);
		}

		//构建分享url、内容
		ShareContentConfig shareContentConfig = buildShareConfig(lv, titleBar);
		shareManager.doShare(ShareFromType.AqiSortAct, shareContentConfig, true);
	}

}
