/*
 * Shows the allergy index page for one city. The activity builds five section controls, works out
 * which city to show, asks AllergyMainPresenter for data and passes the results into the sections
 * through the presenter callbacks. The city id from the intent is kept in the static mCityId,
 * where 0 means the location city, and working out the location city through its weather data
 * overwrites that id. The scroll position drives the fade of the second title bar, and the share
 * action captures the two top sections as a picture. initViews must run before initData, and the
 * map section receives the activity's lifecycle calls only if its creation did not fail.
 */
package com.dradenix.mjallergy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.allergy.bean.AllergyArticleBean;
import com.dradenix.http.allergy.bean.AllergyMainBean;
import com.dradenix.mjallergy.presenter.AllergyMainPresenter;
import com.dradenix.mjallergy.viewcontrol.AllergyArticleView;
import com.dradenix.mjallergy.viewcontrol.AllergyChangeForcastView;
import com.dradenix.mjallergy.viewcontrol.AllergyMapView;
import com.dradenix.mjallergy.viewcontrol.AllergyPieForcastView;
import com.dradenix.mjallergy.viewcontrol.AllergyTwoDayForcastView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.router.annotation.Router;
import com.dradenix.scrollview.ScrollViewWithListener;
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
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.viewcontrol.IViewControl;
import com.dradenix.viewcontrol.MJViewControl;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pad.aqi.cnemc.com.mjallergymodule.R;

/**
 * 过敏指数详细数据页
 */
@Router
public class MJAllergyMainActivity extends MJActivity implements MJPresenter.ICallback, AllergyMainPresenter.MainCallback, View.OnClickListener {

    /**
     * Fade distance in pixels, converted once from 50dp; titleBar becomes fully opaque once the
     * scroll offset passes it.
     */
    private static final int dpScrollThreshold = DeviceTool.dpToPx(50f);
    private AllergyTwoDayForcastView twoDayForcastView;
    private AllergyChangeForcastView changeForcastView;
    private AllergyPieForcastView pieForcastView;
    private AllergyMapView mapView;
    private AllergyArticleView articleView;
    private MJTitleBar titleBar;
    private MJMultipleStatusLayout statusLayout;
    /**
     * Every section control in creation order; onDestroy walks this list, so a map control that
     * failed to build is removed from it.
     */
    private List<MJViewControl> viewControls = new ArrayList<>();
    private LinearLayout containerLayout;
    /**
     * Static, so the value is shared by every instance of this activity. 0 selects the location
     * city, and applyWeatherCity replaces it with the resolved id, so a later retry goes straight
     * to the given-city branch of loadAllergyByCity.
     */
    public static long mCityId = 0L;
    private AllergyMainPresenter presenter;
    private ScrollViewWithListener scrollView;
    private Weather weather;
    /**
     * Area the data was loaded for; onSuccess copies its city name into the result and hands it to
     * the change section. It stays null when a given city id matches no known area.
     */
    private AreaInfo areaInfo;
    /**
     * Holds only the two-day and change sections, and is the view captured into the share picture.
     */
    private LinearLayout shareContainer;

    /**
     * 根据距离顶部的位置改变titlebar的显示状态和透明度
     *
     * @param top scrollview距离顶部的位置
     */
    private void updateTitleAlpha(int top) {
        // An offset of 0 or less removes the second title bar entirely.
        if (top <= 0) {
            titleBar.setVisibility(View.GONE);
        } else if (top > dpScrollThreshold) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setAlpha(1f);
        } else {
            //titleBar随着scrollView位置的变化进行透明度的变化
            titleBar.setVisibility(View.VISIBLE);
            // The cast keeps the division fractional; on a screen where 50dp is 150px, an offset
            // of 75 gives alpha 0.5.
            titleBar.setAlpha((float) top / dpScrollThreshold);
        }
    }

    /**
     * 分享过敏指数
     */
    private void shareAllergyImage() {
        // Continues only when Utils.isFastClick() returns true; otherwise the tap is dropped.
        if (!Utils.isFastClick()) {
            return;
        }
        // The two-day section has data only after a successful load, and its description becomes
        // the share text, so without it a toast reports failure.
        if (twoDayForcastView.getData() == null) {
            Toast.makeText(this, R.string.share_content_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final MJThirdShareManager shareManager = new MJThirdShareManager(this, null);
        // The picture always goes to the same file, Allergy.png in the "share" files folder, so
        // each share overwrites the previous one.
        final String imgPath = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").getAbsolutePath() + File.separator + "Allergy.png";
        ShareContentConfig.Builder builder = new ShareContentConfig
                .Builder(twoDayForcastView.getData().mDescription, twoDayForcastView.getData().mDescription);
        builder.localImagePath(imgPath);
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.QQ, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.WB, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        // Each listed channel gets a picture, and the message channel is taken out.
        builder.removeShareType(ShareChannelType.MESSAGE);
        ShareContentConfig shareContentConfig = builder.build();
        // The share starts before the picture exists; the background task below tells the manager
        // through prepareSuccess whether the file was written.
        shareManager.doShare(ShareFromType.Allergy, shareContentConfig, true);
        // The view is captured on the calling UI thread; only writing the file moves to the IO
        // thread.
        final Bitmap shareBitmap = ShareImageManager.captureViewRgb565(shareContainer, shareContainer.getWidth(), shareContainer.getHeight(), true);
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                boolean saveSuccess = false;
                // A missing or recycled bitmap skips the save and reports failure.
                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    ShareImageControl imgControl = new ShareImageControl(shareBitmap, R.color.white, null, true, imgPath);
                    saveSuccess = ShareImageManager.saveShareImage(MJAllergyMainActivity.this, imgControl);
                }
                shareManager.prepareSuccess(saveSuccess);
            }
        }, ThreadType.IO_THREAD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allergy_main);
        // Views come first because initData reads statusLayout and, through refreshAllergyData,
        // titleBar.
        initViews(savedInstanceState);
        initData();
    }

    private void initData() {
        presenter = new AllergyMainPresenter(this);
        // A missing extra gives 0, which selects the location city; the event records "0" for that
        // case and "1" for a given city.
        mCityId = getIntent().getIntExtra("city_id", 0);
        if (mCityId == 0) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.ALLERGY_LIST_SHOW, "0");
        } else {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.ALLERGY_LIST_SHOW, "1");
        }
        // The status layout's retry button calls onClick, which reloads.
        statusLayout.setOnRetryClickListener(this);
        refreshAllergyData();
    }


    private void loadAllergyByCity(long cityId) {
        // cityId为0，使用定位城市
        if (cityId == 0) {
            // Tries the location area first, then the current area, and otherwise shows the empty
            // state; any exception on this path also ends in the empty state and is logged.
            try {
                areaInfo = MJAreaManager.getLocationArea();
                if (areaInfo != null) {
                    weather = WeatherProvider.getInstance().getWeather(areaInfo);
                    // If the weather or its detail is null, nothing is requested and the empty
                    // state is shown.
                    applyWeatherCity(weather);
                } else {
                    areaInfo = MJAreaManager.getCurrentArea();
                    if (areaInfo != null) {
                        weather = WeatherProvider.getInstance().getWeather(areaInfo);
                        applyWeatherCity(weather);
                    } else {
                        statusLayout.showEmpty();
                    }
                }
            } catch (Exception e) {
                statusLayout.showEmpty();
                MJLogger.e("MJAllergyMainActivity", e);
            }
        } else {
            //查看指定城市地址信息
            areaInfo = MJAreaManager.getAreaByCityId((int) cityId);
            // 根据cityId，找不到对应的有效地址
            if (areaInfo == null) {
                // 查看定位中保存的地址
                AreaInfo locationArea = MJAreaManager.getLocationArea();

                // 对比cityId是否和传参相同
                if (locationArea != null && locationArea.cityId == cityId) {
                    // Falls back to the saved location area only when its cityId equals the
                    // requested one; otherwise areaInfo stays null.
                    areaInfo = locationArea;
                }
            }
            // Data is requested for the given id even when no area was found, in which case
            // onSuccess leaves the result's city name untouched.
            presenter.loadAllergyData(cityId);
        }
    }

    private void applyWeatherCity(Weather weather) {
        if (weather != null && weather.mDetail != null) {
            // A non-zero pCityId wins over mCityId; for example pCityId 0 and mCityId 101 loads
            // city 101.
            if (weather.mDetail.pCityId != 0) {
                mCityId = weather.mDetail.pCityId;
            } else {
                mCityId = weather.mDetail.mCityId;
            }
            presenter.loadAllergyData(mCityId);
        } else {
            statusLayout.showEmpty();
        }
    }

    private void initViews(Bundle savedInstanceState) {
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        // Both title bars get the same title and share action. titleBar1, with the white icon, is
        // never hidden here, while titleBar, with the black icon, is the one that updateTitleAlpha
        // shows and fades.
        MJTitleBar titleBar1 = (MJTitleBar) findViewById(R.id.allergy_title_bar1);
        titleBar1.setTitleText(R.string.allergy_main_title);
        titleBar = (MJTitleBar) findViewById(R.id.allergy_title_bar2);
        titleBar.setTitleText(R.string.allergy_main_title);
        titleBar1.addAction(new MJTitleBar.ActionIcon(R.drawable.share_white) {
            @Override
            public void onClick(View v) {
                shareAllergyImage();
                EventManager.getInstance().onEvent(EVENT_TAG.ALLERGY_SHARE_CLICK);
            }
        });
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_black) {
            @Override
            public void onClick(View v) {
                shareAllergyImage();
                EventManager.getInstance().onEvent(EVENT_TAG.ALLERGY_SHARE_CLICK);
            }
        });
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        shareContainer = findViewById(R.id.ll_share_container);
        scrollView = (ScrollViewWithListener) findViewById(R.id.allergy_scroller_container);
        // Each scroll reports the top offset to updateTitleAlpha.
        scrollView.setOnScrollListener(new ScrollViewWithListener.OnScrollListener() {
            @Override
            public void onScroll(int top) {
                updateTitleAlpha(top);
            }
        });

        twoDayForcastView = new AllergyTwoDayForcastView(this);
        changeForcastView = new AllergyChangeForcastView(this);
        pieForcastView = new AllergyPieForcastView(this);
        mapView = new AllergyMapView(this);
        articleView = new AllergyArticleView(this);

        viewControls.add(twoDayForcastView);
        viewControls.add(changeForcastView);
        viewControls.add(pieForcastView);
        viewControls.add(mapView);
        viewControls.add(articleView);

        // Only these two sections go into shareContainer, so they alone appear in the shared
        // picture; the others go into containerLayout.
        shareContainer.addView(twoDayForcastView.createView());
        shareContainer.addView(changeForcastView.createView());

        containerLayout.addView(pieForcastView.createView());

        // Map creation may throw. The page then continues without a map: mapView becomes null and
        // is dropped from viewControls, so lifecycle forwarding and onDestroy skip it.
        try {
            View view = mapView.createView();
            containerLayout.addView(view);
        } catch (Throwable e) {
            MJLogger.e("MJAllergyMainActivity", e);
            viewControls.remove(mapView);
            mapView = null;
        }

        containerLayout.addView(articleView.createView());

        // The map gets the saved state only after all sections are in the layout.
        if (mapView != null) {
            mapView.initMap(savedInstanceState);
        }
    }

    /**
     * 重新加载
     */
    private void refreshAllergyData() {
        // Without network no request is made; the no-network view's listener is this activity, so
        // its tap retries through onClick.
        if (DeviceTool.isNetworkAvailable()) {
            statusLayout.showLoadingView();
            loadAllergyByCity(mCityId);
        } else {
            statusLayout.showNoNetworkListener(this);
            //没网络时直接显示titleBar
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setAlpha(1f);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // This and the lifecycle methods below forward to the map only when the map section was
        // created.
        if (mapView != null) {
            mapView.onMapLowMemory();
        }
    }

    @Override
    public void onSuccess(AllergyMainBean result) {
        // Code 0 fills the sections. Code -1 shows the no-data state for the city with the title
        // bar visible. A null result or any other code shows the error state.
        if (result != null && result.getCode() == 0) {
            //隐藏titleBar并回到顶部
            titleBar.setVisibility(View.GONE);
            scrollView.scrollTo(0, 0);
            statusLayout.showContentView();
            // the response has no city name: it is the city the data was asked for
            if (areaInfo != null) {
                result.cityName = areaInfo.cityName;
            }
            twoDayForcastView.fillData(result);
            // The change section gets the area before its data; the article section is filled
            // separately, by onArticleSuccess.
            changeForcastView.setAreaInfo(areaInfo);
            changeForcastView.fillData(result);
            pieForcastView.fillData(result);
            if (mapView != null) {
                mapView.fillData(result);
            }
        } else if (result != null && result.getCode() == -1) {
            statusLayout.showStatusView(com.dradenix.widget.R.drawable.view_icon_empty, "很遗憾", "您所在的城市还没有过敏的数据");
            titleBar.setVisibility(View.VISIBLE);
        } else {
            statusLayout.showError();
        }
    }

    @Override
    public void onFail() {
        statusLayout.showError();
    }

    @Override
    public void onClick(View v) {
        refreshAllergyData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only containerLayout is emptied here; each control still in the list then gets
        // onDestroy, and the list is cleared.
        containerLayout.clearFocus();
        containerLayout.removeAllViews();
        for (IViewControl viewControl : viewControls) {
            viewControl.onDestroy();
        }
        viewControls.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.saveMapState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onMapStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStopMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onMapPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onMapResume();
        }
    }

    @Override
    public void onArticleSuccess(AllergyArticleBean result) {
        // The article section is hidden for a null result, a non-zero code, or a missing or empty
        // article list.
        if (result == null || result.getCode() != 0 || result.article_list == null || result.article_list.size() <= 0) {
            articleView.hideView();
        } else {
            articleView.showView();
            articleView.fillData(result);
        }
    }

    @Override
    public void onArticleFailed() {
        // A failed article request hides only the article section; the rest of the page is
        // unaffected.
        articleView.hideView();
    }
}
