/*
 * Shows one promotion: the id from the intent drives a detail request whose result HeaderPresenter
 * renders in the header, while two tabs (hot and new pictures) fill a view pager. Pull-to-refresh
 * and the retry buttons call loadDetail(true), which after success also refreshes the picture tab
 * the user can see. The start and end times saved from the latest detail decide whether the camera
 * button opens the photo picker. Picked photos come back in onActivityResult and are passed on for
 * label editing with the promotion id and name. onResume and onPause resume and pause the header
 * count-down and log the time spent between them.
 */
package com.dradenix.newliveview.promotion.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.http.snsforum.PromotionDetailRequest;
import com.dradenix.http.snsforum.entity.PromotionDetailResult;
import com.dradenix.mjweather.ipc.view.IndicatorView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseFragment;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.base.LiveViewPrefer;
import com.dradenix.newliveview.base.TabPagerFragmentAdapter;
import com.dradenix.newliveview.camera.activity.EditLableActivity;
import com.dradenix.newliveview.picture.PictureFragment;
import com.dradenix.newliveview.picture.PromotionHotPictureFragment;
import com.dradenix.newliveview.picture.PromotionNewPictureFragment;
import com.dradenix.newliveview.promotion.presenter.HeaderPresenter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.viewpager.CeilViewPager;

import java.util.ArrayList;

@Router
public class PromotionActivity extends BaseLiveViewActivity implements View.OnClickListener {
    /**
     * Intent keys read in onCreate and initData.
     */
    public static final String KEY_IS_FROM_PROMOTION_LIST = "key_is_from_promotion_list";
    public static final String EXTRA_DATA_ACTIVITY_ID = "extra_data_activity_id";
    private MJTitleBar titleBar;
    private MJMultipleStatusLayout statusLayout;
    private ViewPager viewPager;

    private HeaderPresenter headerPresenter;
    private TabPagerFragmentAdapter pagerAdapter;
    /**
     * Shared with the pager adapter and keyed by tab position: 0 holds the hot tab and 1 the new
     * tab, in the order of the indicator's titles.
     */
    private final ArrayMap<Integer, BaseFragment> fragmentMap = new ArrayMap<>();

    private View openCameraView;

    private SwipeRefreshLayout refreshLayout;

    private long activityId;
    private String activityName;
    private long startTime;
    private long endTime;
    /**
     * Set in onResume and subtracted in onPause to get the time on screen.
     */
    private long resumeTime;
    private boolean fromPromotionList;
    /**
     * Only the first load swaps in the full loading view; later refreshes keep the current content
     * on screen.
     */
    private boolean firstLoad = true;

    private PictureFragment hotFragment;
    private PictureFragment newFragment;

    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retries count as updates, so a successful retry also refreshes the visible picture
            // tab.
            loadDetail(true);
        }
    };

    private HeaderPresenter.HeaderCallBack headerCallBack = new HeaderPresenter.HeaderCallBack() {
    };

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_layout);
        statusLayout = findViewById(R.id.root);
        viewPager = findViewById(R.id.viewpager);
        IndicatorView indicatorView = findViewById(R.id.v_indicator);
        indicatorView.setData(DeviceTool.getStringArray(R.array.picture_type));
        indicatorView.setViewPager(viewPager);
        openCameraView = findViewById(R.id.view_open_camera);
        refreshLayout = findViewById(R.id.v_pull_to_refresh);
    }

    /**
     * Set when a detail request is sent and cleared on success or on network failure; while it is
     * set, pull-to-refresh starts no new request.
     */
    private boolean loading;

    @Override
    protected void initData() {
        titleBar.setTitleText(R.string.live_promotion);
        openCameraView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loadDetail(true);
                }
            }
        });

        // A missing extra gives id 0, which is still used for the request and for the tab
        // fragments.
        activityId = getIntent().getLongExtra(EXTRA_DATA_ACTIVITY_ID, 0);

        ((CeilViewPager) viewPager).setReduceHeight(DeviceTool.getStatusBarHeightLegacy() + DeviceTool.dpToPx(84 + 46));
        pagerAdapter = new TabPagerFragmentAdapter(getSupportFragmentManager(), fragmentMap);
        viewPager.setAdapter(pagerAdapter);

        // The position arguments 0 and 1 match the keys these fragments get in fragmentMap.
        hotFragment = PromotionHotPictureFragment.newInstance(0, activityId, "cat_PictureFragment_hot");
        newFragment = PromotionNewPictureFragment.newInstance(1, activityId, "cat_PictureFragment_new");

        fragmentMap.put(0, hotFragment);
        fragmentMap.put(1, newFragment);

        // The adapter is told about the change only after both fragments are in the map it shares.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * isUpdate is false only for the first load from onCreate; refresh and retry pass true so that
     * the visible picture list reloads too.
     */
    private void loadDetail(final boolean isUpdate) {
        if (!DeviceTool.isNetworkAvailable()) {
            statusLayout.showNoNetworkListener(retryListener);
            refreshLayout.stopRefresh();
        }
        if (firstLoad) {
            firstLoad = false;
            statusLayout.showLoadingView();
        }
        MJToEntityRequest<PromotionDetailResult> request = new PromotionDetailRequest(activityId, 1);
        loading = true;
        request.enqueue(new MJHttpCallback<PromotionDetailResult>() {
            @Override
            protected void onResultFailure(IResult iResult) {
                super.onResultFailure(iResult);
                refreshLayout.stopRefresh();
                statusLayout.showEmptyView(R.string.promotion_does_not_exits);
            }

            @Override
            protected void onSuccess(PromotionDetailResult result) {
                // A null result leaves the screen and the refresh spinner as they are.
                if (result == null) {
                    return;
                }
                // Content is shown when the server marks the promotion as working or the page was
                // opened from the promotion list; otherwise a status-error page is shown and the
                // method returns before the refresh spinner is stopped.
                if (result.is_activity_work || fromPromotionList) {
                    PromotionDetailResult.Detail detail = result.activity_detail;
                    if (detail != null) {
                        activityName = detail.title;
                        startTime = result.activity_detail.start_time;
                        endTime = result.activity_detail.end_time;
                        // Once the end time has passed, the camera button is hidden and the
                        // pager's reduced height drops the extra 46dp that initData added.
                        if (endTime <= System.currentTimeMillis()) {
                            openCameraView.setVisibility(View.GONE);
                            ((CeilViewPager) viewPager).setReduceHeight(DeviceTool.getStatusBarHeightLegacy() + DeviceTool.dpToPx(84));
                        }
                    }
                    statusLayout.showContentView();
                    // bindAwardList runs after bindDetail, so an empty award list hides the
                    // provider link that bindDetail may have just shown.
                    headerPresenter.bindDetail(result.activity_detail);
                    headerPresenter.bindAwardList(result.award_list);
                    headerPresenter.bindWinPictures(result);
                    loading = false;
                    if (isUpdate) {
                        // Only a tab whose user-visible hint is set is refreshed; the other keeps
                        // its list until it is shown.
                        if (hotFragment != null && hotFragment.getUserVisibleHint()) {
                            hotFragment.refreshPictures();
                        }
                        if (newFragment != null && newFragment.getUserVisibleHint()) {
                            newFragment.refreshPictures();
                        }
                    }
                } else {
                    statusLayout.showStatusRes(R.drawable.view_icon_empty, R.string.very_pity, R.string.the_promotion_status_error);
                    return;
                }
                refreshLayout.stopRefresh();
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                refreshLayout.stopRefresh();
                // The network is checked again after a failure to choose between the no-network
                // page and the server-error page, both offering a retry.
                if (!DeviceTool.isNetworkAvailable()) {
                    statusLayout.showNoNetworkListener(retryListener);
                } else {
                    statusLayout.showErrorMessageListener(DeviceTool.getString(R.string.server_error), retryListener);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (headerPresenter != null) {
            headerPresenter.resumeCountDown();
        }
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_promotion);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before loadDetail, because the success handler uses it to decide whether to show
        // content.
        fromPromotionList = getIntent().getBooleanExtra(KEY_IS_FROM_PROMOTION_LIST, false);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_ACTIVITY, activityId + "");
        headerPresenter = new HeaderPresenter(this, headerCallBack);
        headerPresenter.setActivityId(activityId);
        // statusLayout must already be set by initView here, since the header views are looked up
        // beneath it.
        headerPresenter.initViews(statusLayout);
        loadDetail(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (headerPresenter != null) {
            headerPresenter.pauseCountDown();
        }
        // Milliseconds since the last onResume; resuming at t and pausing at t + 30000 logs 30000.
        long duration = System.currentTimeMillis() - resumeTime;
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.NEWLIVEVIEW_ACTIVITY_DURATION, activityId + "", duration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The chosen paths are forwarded to label editing along with the promotion id and name.
            case PhotoActivity.REQUEST_CODE:
                switch (resultCode) {
                    // Only RESULT_OK is handled, and data is read without a null check; other
                    // result codes do nothing.
                    case RESULT_OK:
                        ArrayList paths = data.getParcelableArrayListExtra("result_extra_data");
                        Intent intent = new Intent(this, EditLableActivity.class);
                        intent.putParcelableArrayListExtra("extra_data", paths);
                        intent.putExtra("extra_data_activity_id", activityId);
                        intent.putExtra("extra_data_activity_name", activityName);
                        startActivity(intent);
                        break;
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.view_open_camera) {
            if (Utils.isFastClick()) {
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_ACTIVITY_CAMERA_CLICK, activityId + "");
                // Before any detail has loaded, startTime and endTime are 0, so neither check
                // blocks and the picker opens. After loading, a tap before the start or after a
                // positive end time shows a toast instead.
                if (System.currentTimeMillis() < startTime) {
                    ToastTool.showStringResWithDuration(R.string.promotion_no_start, Toast.LENGTH_LONG);
                    return;
                }
                if (endTime > 0 && System.currentTimeMillis() > endTime) {
                    ToastTool.showStringResWithDuration(R.string.the_promotion_over, Toast.LENGTH_LONG);
                    return;
                }
                openCamera();
            }
        }
    }

    private void openCamera() {
        int photoLimit = LiveViewPrefer.getInstance().getPhotoLimit();
        // 0 means no limit configured, fall back to 3
        int limitPhotos = photoLimit == 0 ? 3 : photoLimit;
        GalleryOptions.Builder galleryBuilder = new GalleryOptions.Builder();
        // The picker allows the stored photo limit, for example 5, or 3 when the stored value is
        // 0.
        galleryBuilder.limit(limitPhotos);
        GalleryOptions galleryOptions = galleryBuilder.build();
        CropOptions.Builder cropBuilder = new CropOptions.Builder();
        cropBuilder.aspectX(0);
        cropBuilder.aspectY(0);
        cropBuilder.outputX(0);
        cropBuilder.outputY(0);
        CropOptions cropOptions = cropBuilder.build();
        PhotoActivity.takePhoto(this, DeviceTool.getString(R.string.please_select), galleryOptions, cropOptions);
    }

}
