/*
 * Shows a two-column waterfall of user photos for one city or for the device's position, fetched
 * one page at a time. initData calls loadData, which picks a mode. A fixed city from the intent
 * loads pictures straight away. Location mode starts a location fix, and its callbacks go through
 * updateArea before loadPictures runs. loadPictures shares the loading flag, loadGeneration and
 * pageCursor with its callbacks: a refresh replaces the adapter's data and a load-more appends to
 * it. In location mode the title opens a menu that switches sortType between 0 and 1 and reloads.
 * Praises update the tapped picture and are broadcast on the bus, and praise events from other
 * screens update matching pictures here.
 */
package com.dradenix.newliveview.category;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.bus.Bus;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.helper.MJTipHelper;
import com.dradenix.http.snsforum.ClickPraiseRequest;
import com.dradenix.http.snsforum.NearLiveRequest;
import com.dradenix.http.snsforum.entity.ClickPraiseResult;
import com.dradenix.http.snsforum.entity.NearLiveResult;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjweather.ipc.view.CommonPopupWindow;
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.base.LiveViewPrefer;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.base.view.WaterFallItemDecoration;
import com.dradenix.newliveview.camera.activity.EditLableActivity;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.novice.guide.GuideShowManager;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.prelollipop.ActivityTransitionLauncher;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.garvenia.area.AddAreaActivity;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity that also receives clicks from the take-photo button and title, and location
 * results from MJLocationManager through onLocateSuccess and onLocateError.
 */
@Router
public class NearLiveActivity extends BaseLiveViewActivity implements View.OnClickListener, MJLocationListener {

    /**
     * Intent extra keys read on every loadData call; a city id above 0 with a non-empty name pins
     * the screen to that city unless it is already the current city.
     */
    public static final String KEY_CITY_ID = "key_city_id";
    public static final String KEY_CITY_NAME = "key_city_name";

    /**
     * Page size sent with every NearLiveRequest, for both refresh and load-more.
     */
    public static final int PAGE_LENGTH = 20;

    private MJTitleBar titleBar;
    private SwipeRefreshLayout refreshLayout;
    private MJMultipleStatusLayout statusLayout;
    private RecyclerView waterfallView;
    private NearLiveAdapter adapter;
    private TextView cityView, titleView;
    private ImageView arrowView;
    private View takePhotoView, titleContainer, popBgView;
    private CommonPopupWindow popupWindow;

    /**
     * cityId and cityName come from the intent extras or from updateArea; latitude and longitude
     * are set only from a location fix and are reset to 0.0 when updateArea falls back to the
     * saved area.
     */
    private int cityId;
    private String cityName;
    private double latitude, longitude;
    /**
     * Request kinds sent to the server and compared by the callbacks: 0 replaces the list and 1
     * appends to it. The statistics event reports them as "0" and "1" the same way.
     */
    private int refreshType = 0, loadMoreType = 1;
    /**
     * True from the moment a request is sent until its own callback ends; while it is set,
     * loadPictures returns without sending anything.
     */
    private boolean loading = false;
    /**
     * Each request captures this value when it is sent. A sort switch increments it, so callbacks
     * from older requests see a mismatch and return without touching the views or the loading
     * flag.
     */
    private int loadGeneration = 0;
    /**
     * Taken from the last response that had at least one picture and sent with the next request;
     * empty or failed responses leave it unchanged.
     */
    private String pageCursor;
    private boolean isLocationMode = true; // 当前是否处于定位状态（"最新""附近"切换）
    private int sortType = 0; // 0:最新 1:附近
    /**
     * Created lazily by the first startLocation call and reused after that; onDestroy stops it.
     */
    private MJLocationManager locationManager;

    /**
     * Set only from a refresh response that carries a non-empty URL; the help action does nothing
     * until then.
     */
    private String nearbyH5Url;

    /**
     * Limits the guide statistics event to once per activity instance, while guidePrefence limits
     * the guide animation to once across launches.
     */
    private boolean guideShown = false; // 是否展示过"最新"、"附近"的引导
    private UserGuidePrefence guidePrefence;

    // 记录页面进入时间
    private long pageStartTime;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_near_live);
    }

    /**
     * First load always uses the default sort, 0.
     */
    @Override
    protected void initData() {
        loadData(sortType);
    }

    /**
     * Uses the views and adapter created in initView, so it must run after initView.
     */
    @Override
    protected void bindListeners() {
        // The help action is hidden until titleBar.showActions is called after a refresh that
        // returned a help URL.
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.activity_choice_certificate_help) {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(nearbyH5Url)) {
                    // 进入WEB页
                    GlobalUtils.openWebView(NearLiveActivity.this, "", nearbyH5Url);
                    // 点击帮助
                    EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_MOMENT_QUESTION_CLICK);
                }
            }
        });

        adapter.setOnUserHandleListener(new NearLiveAdapter.OnUserHandleListener() {
            @Override
            public void onPictureClick(View sharedElement, int position, int bannerListSize) {
                // The thumbnail list is rebuilt from the adapter's current pictures on every tap,
                // so pages appended since the last tap are included and the position indexes into
                // this list.
                ArrayList<ThumbPictureItem> thumbList = buildThumbList();
                openPictureDetail(sharedElement, position, thumbList, bannerListSize);
            }

            @Override
            public void onPraiseClick(WaterFallPraiseView praiseView, WaterFallPicture picture) {
                mPraiseView = praiseView;
                mPraisePicture = picture;
                if (AccountProvider.getInstance().isLoggedIn()) {
                    // An already-praised picture only shows a tip and sends no request.
                    if (praiseView.isPraised()) {
                        praiseView.showAlreadyPraisedTip();
                    } else {
                        praise(praiseView, picture);
                    }
                } else {
                    // 进入登录页
                    AccountProvider.getInstance().startLoginActivityForResult(NearLiveActivity.this, 109);
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "2");
                }
            }

            @Override
            public void onFooterClick() {
            }
        });

        // Pull-to-refresh asks for the first page with the current sort; if a request is already
        // loading, it is dropped.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPictures(refreshType, sortType);
            }
        });

        // Checks for load-more only when scrolling stops, not on every scroll frame.
        waterfallView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) waterfallView.getLayoutManager();
                    if (layoutManager != null) {
                        int lastVisibleItems[];
                        // The array has two slots because initView gives the layout manager two
                        // spans; the larger of the two column positions is the lowest fully
                        // visible item.
                        lastVisibleItems = layoutManager.findLastCompletelyVisibleItemPositions(new int[2]);
                        int lastVisibleItem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);
                        // 触发加载更多
                        if (lastVisibleItem >= adapter.getItemCount() - 3 && adapter.canLoadMore()) {
                            loadPictures(loadMoreType, sortType);
                        }
                    }
                }
            }
        });

        // Retry runs the whole mode decision again, which re-reads the intent extras;
        // Utils.canClick filters rapid repeated taps.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.canClick()) {
                    return;
                }
                loadData(sortType);
            }
        });

        takePhotoView.setBackgroundDrawable(new MJStateDrawable(R.drawable.fragment_tab_newliveview_takephoto, 1));
        takePhotoView.setOnClickListener(this);
        // The title container reacts only in location mode, because onClick checks isLocationMode.
        titleContainer.setOnClickListener(this);
    }

    /**
     * Creates the adapter here so that bindListeners, which runs later, can attach its listeners.
     */
    @Override
    protected void initView() {
        titleBar = (MJTitleBar) findViewById(R.id.title_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_pull_to_refresh);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        cityView = (TextView) findViewById(R.id.tv_city);
        takePhotoView = findViewById(R.id.iv_take_photo);
        waterfallView = (RecyclerView) findViewById(R.id.rv_pic_waterfall);
        waterfallView.addItemDecoration(new WaterFallItemDecoration());
        // Two vertical columns; the scroll listener's two-slot array depends on this span count.
        waterfallView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new NearLiveAdapter(this);
        waterfallView.setAdapter(adapter);
        popBgView = findViewById(R.id.v_pop_bg);

        // 顶部标题样式
        View customTitleView = getLayoutInflater().inflate(R.layout.layout_near_live_title, null);
        titleView = (TextView) customTitleView.findViewById(R.id.tv_title);
        arrowView = (ImageView) customTitleView.findViewById(R.id.iv_arrow);
        titleContainer = customTitleView.findViewById(R.id.v_title);
        titleBar.setCustomTitleView(customTitleView);
    }

    /**
     * 加载数据
     *
     * @param sortType 0:最新 1:附近
     */
    private void loadData(int sortType) {
        // Without a network nothing else runs: the mode, city and title stay as they were.
        if (!DeviceTool.isNetworkConnected()) {
            statusLayout.showNoNetworkView();
            return;
        }
        // The parameter sortType only chooses the title text below; the requests read the field
        // this.sortType, which every caller passes in unchanged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cityId = bundle.getInt(KEY_CITY_ID, 0);
            cityName = bundle.getString(KEY_CITY_NAME, "");
        }
        // Four outcomes: a different intent city loads that city without weather or distance; an
        // intent city equal to the current city, or no intent city while a location area exists,
        // starts location mode; otherwise the saved current area is used with coordinates 0.0.
        if (cityId > 0 && !TextUtils.isEmpty(cityName)) {
            if (MJAreaManager.getCurrentCityId() != cityId) {
                adapter.setShowWeather(false);
                adapter.setShowDistance(false);
                isLocationMode = false;
                cityView.setText(cityName);
                if (cityId > 0) {
                    loadPictures(refreshType, this.sortType);
                } else {
                    statusLayout.showError();
                }
            } else {
                // In location mode no request is sent here; the location callbacks call
                // loadPictures once a result arrives.
                startLocation();
            }
        } else if (MJAreaManager.hasLocationArea()) {
            startLocation();
        } else {
            adapter.setShowWeather(false);
            adapter.setShowDistance(false);
            isLocationMode = false;
            AreaInfo areaInfo = updateArea(null);
            // updateArea(null) returns the saved current area or null, so a missing area or one
            // with city id 0 ends in the error view.
            if (areaInfo != null && areaInfo.cityId > 0) {
                loadPictures(refreshType, this.sortType);
            } else {
                statusLayout.showError();
            }
        }
        // startLocation sets isLocationMode synchronously, so this check already reflects the
        // branch chosen above.
        if (isLocationMode) {
            titleView.setText(sortType == 0 ? DeviceTool.getStringById(R.string.near_moment_new) : DeviceTool.getStringById(R.string.near_moment_near));
            arrowView.setVisibility(View.VISIBLE);
            arrowView.setImageResource(R.drawable.ic_close);
            // 逛吧引导文案
            if (!guideShown) {
                EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_MOMENT_GUIDE);
                guideShown = true;
            }
            // 逛吧引导动画
            if (!guidePrefence.isNewLiveViewNearlive()) {
                GuideShowManager.showNewLiveNearLiveGuide(NearLiveActivity.this);
                guidePrefence.markNewLiveViewNearliveShown();
            }
        } else {
            titleView.setText(DeviceTool.getStringById(R.string.near_moment));
            arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * type is refreshType or loadMoreType and selects both the request kind and how the callbacks
     * apply the result.
     */
    private void loadPictures(final int type, int sortType) {
        // 统计最新和加载更多
        EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_MOMENT_LOAD, type == refreshType ? "0" : "1");

        // With no network, a refresh shows the no-network view, while a load-more keeps the list
        // and sets footer state 5, the same state used when a load-more request fails.
        if (!DeviceTool.isNetworkConnected()) {
            if (type == refreshType) {
                statusLayout.showNoNetworkView();
            } else if (type == loadMoreType) {
                statusLayout.showContentView();
                adapter.setFooterState(5);
            }
            return;
        }

        // 切换为"加载中"状态
        if (adapter.isEmpty()) {
            statusLayout.showLoadingView();
        }

        if (loading) {
            return;
        }
        loading = true;
        final int generation = loadGeneration;

        // Only one request is current at a time: "loading" is set before the call and cleared in
        // both onSuccess and onFailed, and a sort switch abandons the one in flight. A pull-to-refresh or scroll that lands while a request is in
        // flight is dropped, not queued, though the loading view may still be shown above if the
        // adapter is empty.
        new NearLiveRequest(cityId, latitude, longitude, type, PAGE_LENGTH, pageCursor, sortType).execute(new MJHttpCallback<NearLiveResult>() {
            @Override
            protected void onSuccess(NearLiveResult result) {
                // A sort switch happened after this request was sent; its result is dropped
                // without clearing loading, which the switch already cleared.
                if (generation != loadGeneration) {
                    return;
                }
                // A null result or null picture list shows the empty view, just like an empty
                // refresh.
                if (result != null && result.picture_list != null) {
                    // 不为空，说明有数据，切换为内容布局
                    statusLayout.showContentView();
                    // A non-empty page advances the cursor. A refresh replaces banners and
                    // pictures, a load-more appends pictures only, and is_more above 0 tells the
                    // adapter whether more pages exist.
                    if (result.picture_list.size() > 0) {
                        pageCursor = result.page_cursor;
                        if (type == refreshType) {
                            adapter.updateData(result.banner_list, result.picture_list, (result.is_more > 0));
                        } else {
                            adapter.addPictures(result.picture_list, (result.is_more > 0));
                        }
                    } else {
                        // An empty page keeps the old cursor; on refresh it shows the empty view,
                        // and on load-more it sets footer state 4.
                        if (type == refreshType) {
                            showEmptyView();
                        } else {
                            adapter.setFooterState(4);
                        }
                    }

                    // 显示右上角帮助
                    if (type == refreshType && !TextUtils.isEmpty(result.nearby_h5_url)) {
                        titleBar.showActions();
                        nearbyH5Url = result.nearby_h5_url;
                        // 看到逛吧帮助
                        EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_MOMENT_QUESTION);
                    }
                } else {
                    showEmptyView();
                }
                // Both callbacks stop the refresh spinner and clear loading so the next pull or
                // scroll can send a request.
                refreshLayout.onRefreshComplete();
                loading = false;
            }

            @Override
            protected void onFailed(MJException e) {
                if (generation != loadGeneration) {
                    return;
                }
                // A failed load-more keeps the pictures already shown and marks the footer with
                // state 5; a failed refresh replaces everything with the error view.
                if (type == loadMoreType) {
                    statusLayout.showContentView();
                    adapter.setFooterState(5);
                } else {
                    statusLayout.showError();
                }
                refreshLayout.onRefreshComplete();
                loading = false;
            }
        });
    }

    /**
     * Empty-state view whose button opens the camera, with rapid repeated taps filtered out.
     */
    private void showEmptyView() {
        statusLayout.showStatusAction(R.drawable.view_icon_empty_no_picture,
                DeviceTool.getStringById(R.string.no_upload_picture),
                "",
                DeviceTool.getStringById(R.string.upload_picture_at_once),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.canClick()) {
                            openCamera();
                        }
                    }
                }
        );
    }

    /**
     * Sets up the adapter for location mode, then asks for a fix; the result comes back through
     * this activity's MJLocationListener methods.
     */
    private void startLocation() {
        // The weather header is shown only when the current area's weather has short-forecast
        // text; distance is always shown in this mode.
        Weather currentWeather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        adapter.setWeather(currentWeather);
        boolean hasShortData = hasShortForecast(currentWeather);
        adapter.setShowWeather(hasShortData);
        isLocationMode = true;
        adapter.setShowDistance(true);

        if (locationManager == null) {
            locationManager = new MJLocationManager();
        }
        locationManager.startLocation(WeatherProvider.getContext(), MJLocationSource.MOJI_LOCATION, this);
    }

    /**
     * 当前城市是否有短时预报数据
     */
    private boolean hasShortForecast(Weather curWeather) {
        if (curWeather != null && curWeather.mDetail != null && curWeather.mDetail.mShortData != null) {
            if (!TextUtils.isEmpty(curWeather.mDetail.mShortData.banner) || !TextUtils.isEmpty(curWeather.mDetail.mShortData.content)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivered on the main thread; this subscription is registered in onCreate and removed in
     * onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPraiseEvent(PraiseEvent praiseEvent) {
        if (praiseEvent == null) {
            return;
        }
        // Events tagged "type_near_live" are posted by praise() in this class, which has already
        // updated its picture, so counting them again would add the praise twice.
        if ("type_near_live".equals(praiseEvent.message)) {
            return;
        }
        List<WaterFallPicture> waterFallPictures = adapter.getPictures();
        for (WaterFallPicture picture : waterFallPictures) {
            // Every picture with the praised id is updated. Example: an event with praiseId 42 and
            // a picture with id 42 and praise_num 7 gives 42 - 42 == 0, so praise_num becomes 8
            // and is_praise becomes true.
            if (picture.id - praiseEvent.praiseId == 0) {// 修改已点赞的图片
                picture.praise_num = picture.praise_num + 1;
                picture.is_praise = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends a praise for the picture's id. A successful response updates the count, the view and
     * the animation locally, then logs the event, broadcasts a PraiseEvent and completes the daily
     * praise credit task. A non-OK response shows the server's message, or a fallback string if
     * the message is empty. A null result or a failed request shows nothing.
     */
    public void praise(final WaterFallPraiseView praiseView, final WaterFallPicture picture) {
        if (picture == null) {
            return;
        }

        new ClickPraiseRequest(picture.id, 0).execute(new MJBaseHttpCallback<ClickPraiseResult>() {
            @Override
            protected void onSuccess(ClickPraiseResult result) {
                if (result != null) {
                    if (result.OK()) {
                        picture.praise_num = picture.praise_num + 1;
                        praiseView.setPraiseNum(picture.praise_num);
                        picture.is_praise = true;
                        praiseView.playPraiseAnimation();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("property3", picture.id);
                        } catch (JSONException e) {
                        }
                        EventManager.getInstance().logEventWithJson(EVENT_TAG.NEWLIVEVIEW_MOMENT_PRAISE, picture.id + "", jsonObject);
                        // The "type_near_live" tag lets refreshPraiseEvent in this activity skip
                        // the event while other subscribers apply it.
                        Bus.getInstance().post(new PraiseEvent(picture.id, "type_near_live"));
                        CreditTaskHelper.completeTask(NearLiveActivity.this, CreditTaskType.DAILY_PRAISE, null, false);
                    } else {
                        if (TextUtils.isEmpty(result.getDesc())) {
                            ToastTool.showStringRes(R.string.sns_id_null);
                        } else {
                            ToastTool.showMessage(result.getDesc());
                        }
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    /**
     * Copies id, path (as url), width and height from each adapter picture in order, so adapter
     * picture positions index the same entries in the result.
     */
    private ArrayList<ThumbPictureItem> buildThumbList() {
        List<WaterFallPicture> waterFallPictures = adapter.getPictures();
        ArrayList<ThumbPictureItem> pictures = new ArrayList<>();
        for (WaterFallPicture picture : waterFallPictures) {
            ThumbPictureItem thumbPicturePictureItem = new ThumbPictureItem();
            thumbPicturePictureItem.id = picture.id;
            thumbPicturePictureItem.url = picture.path;
            thumbPicturePictureItem.width = picture.width;
            thumbPicturePictureItem.height = picture.height;
            pictures.add(thumbPicturePictureItem);
        }
        return pictures;
    }

    private void openPictureDetail(View sharedElement, final int position, ArrayList<ThumbPictureItem> pictures, int bannerListSize) {
        // Positions outside the thumbnail list are ignored, so nothing is opened and no event is
        // logged.
        if (position < 0 || position >= pictures.size()) {
            return;
        }

        // 某个图片被点击
        EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_MOMENT_PIC_CLICK);
        Intent itt = new Intent(this, PictureDetailActivity.class);
        // The detail screen receives the whole thumbnail list and the starting position under
        // these two keys.
        Bundle bundle = new Bundle(5);
        bundle.putParcelableArrayList("extra_data_thumb_picture_list", pictures);
        bundle.putInt("extra_data_target_position", position);
        itt.putExtras(bundle);
        // The tapped picture's URL is used as the image for the shared-element transition from the
        // tapped view, with the image captured in legacy mode.
        String transitionName = pictures.get(position).url;
        ActivityTransitionLauncher launcher = ActivityTransitionLauncher.from(this);
        launcher.setSourceView(sharedElement);
        launcher.setImageUrl(transitionName);
        launcher.setLegacyMode();
        launcher.setCaptureImage(true);
        launcher.start(itt);
    }

    /**
     * 更新定位信息
     */
    private AreaInfo updateArea(MJLocation location) {
        AreaInfo mCurAreaInfo = new AreaInfo();
        if (location != null && location.getMJCityID() > 0) {
            mCurAreaInfo.cityId = location.getMJCityID();
            mCurAreaInfo.cityName = location.getMJCityName();
            mCurAreaInfo.isLocation = true;
            mCurAreaInfo.streetName = location.getStreet();
            mCurAreaInfo.timestamp = "" + (System.currentTimeMillis());
            cityId = location.getMJCityID();
            // The displayed name is the built address rather than the plain city name returned by
            // the fix.
            cityName = buildAddress(location);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            mCurAreaInfo = MJAreaManager.getCurrentArea();
            if (mCurAreaInfo != null) {
                cityId = mCurAreaInfo.cityId;
                cityName = mCurAreaInfo.cityName;
            }
            latitude = 0.0d;
            longitude = 0.0d;
        }
        cityView.setText(cityName);
        return mCurAreaInfo;
    }

    /**
     * 构建当前地址
     */
    private String buildAddress(MJLocation location) {
        StringBuilder builder = new StringBuilder();
        if (location == null) {
            return builder.toString();
        }
        String province = location.getProvince();
        String city = location.getCity();
        String district = location.getDistrict();
        String aoiName = location.getAoiName();

        if (!TextUtils.isEmpty(province)) {
            builder.append(province);
            // 如果直辖市也拼接则重复
            if (!province.equals(city) && !TextUtils.isEmpty(city)) {
                builder.append(city);
            }
        }
        if (!TextUtils.isEmpty(district)) {
            builder.append(district);
        }
        if (!TextUtils.isEmpty(aoiName)) {
            builder.append(aoiName);
        } else if (!TextUtils.isEmpty(location.getStreet())) {
            builder.append(location.getStreet());
        }
        return builder.toString();
    }

    /**
     * A fix with city id 0 still reaches loadPictures through the saved area fallback in
     * updateArea, when a saved area exists.
     */
    @Override
    public void onLocateSuccess(MJLocation location) {
        if (updateArea(location) != null) {
            loadPictures(refreshType, sortType);
        } else {
            statusLayout.showError();
        }
    }

    /**
     * With a network, a failed fix still uses whatever partial location it carries, falling back
     * to the saved area as in onLocateSuccess.
     */
    @Override
    public void onLocateError(MJLocation currentLocation) {
        if (!DeviceTool.isNetworkConnected()) {
            statusLayout.showNoNetworkView();
        } else if (updateArea(currentLocation) != null) {
            loadPictures(refreshType, sortType);
        } else {
            statusLayout.showError();
        }
    }

    @Override
    public void onOtherDataReady(MJLocation currentLocation) {
    }

    /**
     * Logs the page view and creates guidePrefence before super.onCreate runs; the bus
     * registration here pairs with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_MOMENT);
        guidePrefence = new UserGuidePrefence();
        super.onCreate(savedInstanceState);
        Bus.getInstance().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A caller that has just added the city as an attention city sets this extra to show a
            // success tip once on arrival.
            boolean isAdd = intent.getBooleanExtra("Key_is_add_attention_city", false);
            if (isAdd) {
                MJTipHelper.showSuccessTipRes(this, R.string.add_attention_city_success);
            }
        }
    }

    /**
     * Pauses the banner while the screen is hidden and logs how long it was visible since the last
     * onResume.
     */
    @Override
    protected void onPause() {
        if (adapter != null) {
            adapter.pauseBanner();
        }
        super.onPause();
        long pageStayDuration = System.currentTimeMillis() - this.pageStartTime;
        // 页面停留时长
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.NEWLIVEVIEW_MOMENT_DURATION, "", pageStayDuration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so each visible period is logged as a separate duration in
        // onPause.
        this.pageStartTime = System.currentTimeMillis();

        if (adapter != null) {
            // Rebinds every item when the screen returns, then restarts the banner.
            adapter.notifyDataSetChanged();
            adapter.resumeBanner();
        }
    }

    /**
     * Unregisters from the bus, cancels the adapter's picture loads and stops any location fix
     * still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
        if (adapter != null) {
            adapter.cancelPictureLoads();
        }
        if (locationManager != null) {
            locationManager.stopLocation();
        }
    }

    @Override
    public void onClick(View v) {
        // Utils.canClick filters rapid repeated taps for all branches below.
        if (!Utils.canClick()) {
            return;
        }
        int id = v.getId();
        // Opens the area search with request code 200 and source 17, using the area module's
        // bottom-in animation.
        if (id == R.id.tv_city_change) {
            Intent addAreaIntent = new Intent(NearLiveActivity.this, AddAreaActivity.class);
            addAreaIntent.putExtra("request_from", 17);// 标记来源
            startActivityForResult(addAreaIntent, 200);
            overridePendingTransition(com.garvenia.area.R.anim.open_activity_bottom_in, com.garvenia.area.R.anim.anim_empty_instead);
            // 从人气团搜索地点
            EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_MOMENT_SEARCH_CLICK);
        } else if (id == R.id.iv_take_photo) {
            openCamera();
            // 来自逛吧页
            EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_MOMENT_CAMERA);
        } else if (id == R.id.v_title && isLocationMode) {
            showSortMenu();
            // 点击"最新"引导
            EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_MOMENT_GUIDE_CLICK);
        }
    }

    /**
     * 展示"最新","附近"切换菜单
     */
    private void showSortMenu() {
        if (popupWindow == null) {
            popupWindow = new CommonPopupWindow(this);
            popupWindow.setContainerWidth(DeviceTool.dp2px(175));
            popupWindow.setContainerBackground(R.drawable.common_popup_window_background);
            popupWindow.applyAnimation(R.style.CommonPopAnimation);
            popupWindow.setSelectedTextColor(DeviceTool.getColorById(R.color.c_323232));
            popupWindow.setNormalTextColor(DeviceTool.getColorById(R.color.c_999999));
            popupWindow.setActionListener(popWindowListener);
        }

        popupWindow.setMenuItems(DeviceTool.getStringById(R.string._new), DeviceTool.getStringById(R.string.near));
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showMenuCentered(titleBar, DeviceTool.dp2px(10), sortType);
        }
    }

    private CommonPopupWindow.PopWindowActionListener popWindowListener = new CommonPopupWindow.PopWindowActionListener() {

        @Override
        public void onMenuItemClick(String title, int index) {
            // The choice is matched by title text, not by index; choosing the sort that is already
            // active returns without reloading.
            if (DeviceTool.getStringById(R.string._new).equals(title)) {
                if (sortType == 0) {
                    return;
                } else {
                    sortType = 0;
                }
            } else if (DeviceTool.getStringById(R.string.near).equals(title)) {
                if (sortType == 1) {
                    return;
                } else {
                    sortType = 1;
                }
            }

            titleView.setText(sortType == 0 ? DeviceTool.getStringById(R.string.near_moment_new) : DeviceTool.getStringById(R.string.near_moment_near));
            // The data is cleared before reloading so that adapter.isEmpty() is true and
            // loadPictures shows the loading view. The pageCursor is not reset here.
            adapter.reset();
            // Bumping the generation makes any request still in flight discard its result, and
            // clearing loading lets the new request start at once instead of being dropped.
            loadGeneration++;
            loading = false;
            statusLayout.showLoadingView();
            loadData(sortType);
            // 统计最新和附近
            EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_MOMENT_GUIDE_TAB_CLICK, sortType == 0 ? "1" : "0");
        }

        @Override
        public void isShowing(boolean isShow) {
            // Dims the page and flips the title arrow while the menu is open.
            popBgView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            arrowView.setImageResource(isShow ? R.drawable.ic_expand : R.drawable.ic_close);
        }
    };

    private void openCamera() {
        // A stored limit of 0 is replaced with 3; the limit is passed to the photo picker as its
        // selection limit.
        int limit = LiveViewPrefer.getInstance().getMaxUploadCount();
        if (limit == 0) {
            limit = 3;
        }
        GalleryOptions.Builder galleryBuilder = new GalleryOptions.Builder();
        // Multiple selection with the gallery turned off; all crop values are passed as 0.
        galleryBuilder.single(false);
        galleryBuilder.limit(limit);
        galleryBuilder.useGallery(false);
        GalleryOptions galleryOptions = galleryBuilder.build();
        CropOptions.Builder cropBuilder = new CropOptions.Builder();
        cropBuilder.aspectX(0);
        cropBuilder.aspectY(0);
        cropBuilder.outputX(0);
        cropBuilder.outputY(0);
        CropOptions cropOptions = cropBuilder.build();
        PhotoActivity.takePhoto(this, DeviceTool.getStringById(R.string.please_select), galleryOptions, cropOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The area search result is received here, but nothing is done with it.
        if (requestCode == 200 && data != null) {

        } else if (requestCode == PhotoActivity.REQUEST_CODE) {
            // Selected photos are forwarded to the label editor under "extra_data", and this
            // activity finishes, so returning from the editor does not come back to this list.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList resultList = data.getParcelableArrayListExtra("result_extra_data");
                Intent intent = new Intent(this, EditLableActivity.class);
                intent.putParcelableArrayListExtra("extra_data", resultList);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == 109) {
            // Request code 109 comes from the login prompt in onPraiseClick; only the success
            // event is logged here.
            if (AccountProvider.getInstance().isLoggedIn()) {
                // 登录成功
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "2");
            }
        }
    }

    private WaterFallPraiseView mPraiseView;
    private WaterFallPicture mPraisePicture;
}
