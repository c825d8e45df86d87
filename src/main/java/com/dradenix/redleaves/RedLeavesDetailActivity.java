/*
 * Shows the detail screen for one red-leaves viewing spot: it reads the attraction id, city id and
 * location flag from the launching intent, asks RedLeavesDetailPresenter to load the detail, and
 * fills the views from the response through the RedLeavesDetailCallback methods. The loaded
 * RLDetailResponse is kept in detail, and the share action, the subscribe toggle and the VIP
 * button all read it and do nothing useful while it is still null. Subscribing is allowed only for
 * logged-in VIP users; others are sent to the VIP page, and onStart re-checks that state each time
 * the screen comes back. A login event reloads the detail with the same three request values.
 */
package com.dradenix.redleaves;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.dradenix.base.ScenesLocationMapFragment;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.http.redleaves.RLSubscribeRequest;
import com.dradenix.http.redleaves.RLUnSubscribeRequest;
import com.dradenix.http.redleaves.entity.RLDetailResponse;
import com.dradenix.http.redleaves.entity.RLSubscribeResult;
import com.dradenix.http.redleaves.entity.RLUnSubscribeResult;
import com.dradenix.http.redleaves.entity.Spot;
import com.dradenix.member.MojiVipManage;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.redleaves.callback.RedLeavesDetailCallback;
import com.dradenix.redleaves.control.RedLeavesFeedbackViewControl;
import com.dradenix.redleaves.event.SubscribeEvent;
import com.dradenix.redleaves.presenter.RedLeavesDetailPresenter;
import com.dradenix.redleaves.view.RedLeavesStatusView;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.annotation.Router;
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
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 赏枫详情
 */
@Router
public class RedLeavesDetailActivity extends LeafBaseActivity implements RedLeavesDetailCallback, View.OnClickListener {


    /**
     * Intent extra key for the attraction id, written by start and read back in onCreate.
     */
    public static final String ATTRACTION_ID = "attraction_id";
    private MJMultipleStatusLayout statusLayout;
    private MJTitleBar titleBar;
    private ImageView spotImage;
    private TextView spotName;
    private TextView distanceText;
    private TextView bestTimeText;
    private TextView lookTimeText;
    private TextView introduceLabel;
    private TextView introduceContent;
    private TextView treeContent;
    private TextView trafficContent;
    ScenesLocationMapFragment mapFragment;
    private LinearLayout pictureLayout;
    private RecyclerView picRecyclerView;
    private TextView subscribeButton;
    /**
     * Holds the latest loaded detail; it stays null until fillData runs, and toggleSubscribe
     * updates its sub_state after a successful request so the next toggle goes the other way.
     */
    RLDetailResponse detail;
    /**
     * These three values come from the intent in onCreate and are passed unchanged to every
     * loadDetail call: the first load, the retry button and the login event.
     */
    private long attractionId;
    private int cityId;
    private boolean isLocation;
    private RedLeavesDetailPresenter presenter;
    private RedLeavesStatusView statusView;
    /**
     * Created in onCreate and read for login and VIP checks in onClick and refreshVipView.
     */
    private ProcessPrefer prefer;
    private TextView openVipButton;
    RelativeLayout contentLayout;
    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * The attraction id is put as an int extra, which onCreate reads with getIntExtra and widens
     * into the long field; a missing extra reads as 0.
     */
    public static void start(Context context, int attractionId, int cityId, boolean isLocation) {
        Intent intent = new Intent(context, RedLeavesDetailActivity.class);
        intent.putExtra(ATTRACTION_ID, attractionId);
        intent.putExtra("city_id", cityId);
        intent.putExtra("is_location", isLocation);
        context.startActivity(intent);
    }

    /**
     * 初始化分享入口
     */
    private void initShareAction() {
        // One-slot array so the anonymous screenshot callback can hold the map bitmap in a
        // variable it is allowed to assign.
        final Bitmap[] bitmaps = new Bitmap[1];
        titleBar.setActionTextColor(DeviceTool.getColor(R.color.moji_theme_blue));
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_black) {
            @Override
            public void onClick(View view) {
                // Sharing proceeds only when Utils.isFastClick() returns true and the map fragment
                // already has a view, since the map view's position is needed below.
                if (Utils.isFastClick() && mapFragment.getView() != null) {
                    EventManager.getInstance().onEvent(EVENT_TAG.LEAF_DETAILS_SHARE_BUTTON_CLICK);

                    if (detail == null) {
                        Toast.makeText(RedLeavesDetailActivity.this, R.string.red_leaves_share_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The share is started with doShare before the image exists; the image is then
                    // built asynchronously and its outcome is reported through
                    // manager.prepareSuccess.
                    final MJThirdShareManager manager = new MJThirdShareManager(RedLeavesDetailActivity.this, null);
                    // The combined image is always written to the same file, RedLeaves.png in the
                    // "share" files directory, so each share overwrites the previous one.
                    final String filePath = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").getAbsolutePath() + File.separator + "RedLeaves.png";
                    ShareContentConfig.Builder builder = new ShareContentConfig.Builder(detail.attraction_name, detail.attraction_name);

                    builder.localImagePath(filePath);
                    // All four listed channels share the picture rather than a link, and the
                    // message channel is removed from the choices.
                    builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.PIC);
                    builder.putShareType(ShareChannelType.QQ, ShareContentType.PIC);
                    builder.putShareType(ShareChannelType.WB, ShareContentType.PIC);
                    builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
                    builder.removeShareType(ShareChannelType.MESSAGE);

                    final ShareContentConfig config = builder.build();
                    manager.doShare(ShareFromType.RedLeaves, config, true);
                    // Captures the whole content layout first; the map area is then overwritten
                    // with a real map screenshot.
                    final Bitmap shareBitmap = ShareImageManager.captureView(contentLayout, contentLayout.getWidth(), contentLayout.getHeight(),true);
                    final View mapView=mapFragment.getView();
                    mapFragment.takeScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(final Bitmap screenshot) {

                        }

                        @Override
                        public void onMapScreenShot(Bitmap screenshot, int status) {
                            // Every outcome of the two-argument callback ends in a prepareSuccess
                            // call: false for a missing or recycled screenshot, otherwise the
                            // result of saving the image.
                            if (screenshot != null && !screenshot.isRecycled()) {

                                bitmaps[0]=screenshot;
                                Canvas canvas = new Canvas(shareBitmap);
                                // The map screenshot is drawn at x 0 and at the map view's top
                                // offset within its parent, placing it over the map's area in the
                                // captured bitmap.
                                canvas.drawBitmap(bitmaps[0],0,mapView.getTop(),null);
                                // The screenshot is recycled right after being drawn; only
                                // shareBitmap is used from here on.
                                bitmaps[0].recycle();
                                // Saving to disk runs on an IO thread; the captured bitmap is
                                // checked again first, and if it has been recycled the share is
                                // reported as failed.
                                MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
                                    @Override
                                    public void run() {

                                        if (shareBitmap.isRecycled()) {
                                            manager.prepareSuccess(false);
                                        } else {
                                            ShareImageControl shareImageControl = new ShareImageControl(shareBitmap, R.color.white, null, true, filePath);
                                            boolean result = ShareImageManager.saveShareImage(RedLeavesDetailActivity.this, shareImageControl);
                                            manager.prepareSuccess(result);
                                        }
                                    }
                                }, ThreadType.IO_THREAD);

                            } else {
                                manager.prepareSuccess(false);
                            }
                        }
                    });

                }
            }

        });
    }

    @Override
    public void createView() {
        setContentView(R.layout.layout_red_leaves_detail);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        titleBar = (MJTitleBar) findViewById(R.id.view_spot_detail_title);
        spotImage = (ImageView) findViewById(R.id.view_spot_img);
        spotName = (TextView) findViewById(R.id.view_spot_name);
        distanceText = (TextView) findViewById(R.id.scenes_distance);
        bestTimeText = (TextView) findViewById(R.id.red_leaves_best_time);
        lookTimeText = (TextView) findViewById(R.id.text_look_time);
        introduceLabel = (TextView) findViewById(R.id.view_spot_introduce);
        introduceContent = (TextView) findViewById(R.id.view_spot_introduce_content);
        treeContent = (TextView) findViewById(R.id.tree_information_content);
        trafficContent = (TextView) findViewById(R.id.traffic_information_content);
        // The map fragment comes from the layout's fragment manager and is given detail type 2
        // before any position is set in fillData.
        mapFragment = (ScenesLocationMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.scenes_information_map_fragment);
        mapFragment.setDetailType(2);
        FrameLayout feedBackLayout = (FrameLayout) findViewById(R.id.feed_back_layout);
        contentLayout= (RelativeLayout) findViewById(R.id.content_layout);
        pictureLayout = (LinearLayout) findViewById(R.id.picture_layout);
        picRecyclerView = (RecyclerView) findViewById(R.id.pic_recycler_view);
        subscribeButton = (TextView) findViewById(R.id.red_leaves_scene_subscribe);
        statusView = (RedLeavesStatusView) findViewById(R.id.red_leaves_status_view);
        openVipButton = (TextView) findViewById(R.id.leaves_detail_open_vip);
        openVipButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.leaves_detail_open_vip, 1));
        openVipButton.setOnClickListener(this);
        RedLeavesFeedbackViewControl feedbackViewControl = new RedLeavesFeedbackViewControl(this);
        feedbackViewControl.setPosition(RedLeavesFeedbackViewControl.POSITION.RED_LEAVES_DETAIL);
        ViewGroup viewGroup = (ViewGroup) feedbackViewControl.createView();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (viewGroup.findViewById(R.id.rl_red_leaves_feedback)).getLayoutParams();
        feedBackLayout.addView(viewGroup);
        // The retry button on the error view reloads the same attraction with the same city and
        // location values.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadDetail(attractionId, cityId, isLocation);
            }
        });
        subscribeButton.setOnClickListener(this);
        statusView.setRoundBottom(true);
        if (mapFragment != null && mapFragment.isReady()) {
            findViewById(R.id.scenes_information).setVisibility(View.GONE);
            findViewById(R.id.scenes_information_map_fragment).setVisibility(View.GONE);
        }
    }

    @Override
    public void fillData(RLDetailResponse detailResponse) {
        this.detail = detailResponse;
        // Picasso shows a loading placeholder until pic_url loads into the header image.
        RequestCreator creator = Picasso.with(RedLeavesDetailActivity.this).load(detailResponse.pic_url);
        creator.placeholder(R.drawable.red_leaves_detail_loading);
        creator.into(spotImage);
        bestTimeText.setText(detailResponse.best_date);
        Paint paint = new Paint();
        // The best-time text must fit into 170dp, converted to pixels for comparison with the
        // measured width.
        int mBestTimeWidth = DeviceTool.dpToPx(170);
        if (!TextUtils.isEmpty(detailResponse.best_date)) {
            //最好观赏时间，两个文字同时缩放，默认为18dp，最小为7dp
            for (int i = 18; i > 6; i--) {
                paint.setTextSize(DeviceTool.dpToPx(i));
                float textWidth = paint.measureText(detailResponse.best_date);
                if (textWidth > mBestTimeWidth) {
                    continue;
                }
                lookTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
                bestTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
                break;
            }
        }

        //最大宽度 = 屏幕宽度 - 72dp - 左右边距
        int maxWidth = (int) (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(72) - DeviceTool.getDimension(R.dimen.view_spot_detail_margin) * 2);
        if (!TextUtils.isEmpty(detailResponse.attraction_name)) {
            //标题字体变化，默认24dp，最小为13dp。
            for (int i = 24; i > 12; i--) {
                paint.setTextSize(DeviceTool.dpToPx(i));
                float textWidth = paint.measureText(detailResponse.attraction_name);
                if (textWidth > maxWidth) {
                    continue;
                }
                spotName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
                break;
            }
        }
        introduceContent.setText(detailResponse.attraction_desc);
        treeContent.setText(detailResponse.attraction_tree_info);
        trafficContent.setText(detailResponse.attraction_traffic_info);
        // Passes the spot's coordinates and name to the map fragment so it can show the spot's
        // location.
        mapFragment.setPosition(detailResponse.lat,detailResponse.lon,detailResponse.attraction_name);
        spotName.setText(detailResponse.attraction_name);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) introduceLabel.getLayoutParams();
        // A null or empty picture list hides the picture strip and pulls the introduction label up
        // to 10dp; otherwise the strip is shown and the label sits 34dp below it.
        if (detailResponse.attraction_pic_list == null || detailResponse.attraction_pic_list.size() == 0) {
            //图片没有显示，景点介绍距离上部10dp
            pictureLayout.setVisibility(View.GONE);
            layoutParams.topMargin = DeviceTool.dpToPx(10);
        } else {
            pictureLayout.setVisibility(View.VISIBLE);
            layoutParams.topMargin = DeviceTool.dpToPx(34);
        }
        introduceLabel.setLayoutParams(layoutParams);
        // In this screen sub_state 0 is shown as already subscribed: the button offers cancel,
        // with dimmed text and unselected state; any other value offers subscribe in white and
        // selected. toggleSubscribe uses the same mapping.
        if (detailResponse.sub_state == 0) {
            subscribeButton.setText(R.string.cancel_subscribe);
            subscribeButton.setTextColor(getResources().getColor(R.color.white_50p));
            subscribeButton.setSelected(false);
        } else {
            subscribeButton.setText(R.string.subscribe);
            subscribeButton.setTextColor(getResources().getColor(R.color.white));
            subscribeButton.setSelected(true);
        }
        // The red-leaves level is updated only when state is a non-empty all-digit string;
        // otherwise the status view keeps its previous level.
        if (!TextUtils.isEmpty(detailResponse.state) && TextUtils.isDigitsOnly(detailResponse.state)) {
            statusView.setRedLeavesLevel(Integer.parseInt(detailResponse.state));
        }
        // An empty distance or the literal text "null" in any case hides the distance label but
        // keeps its space (INVISIBLE).
        if (!TextUtils.isEmpty(detailResponse.distance) && !"null".equalsIgnoreCase(detailResponse.distance)) {
            String distance;
            // A value already carrying km, KM or Km is shown as is; otherwise it is parsed as a
            // number and rounded to whole kilometres, so "12.6" becomes "13km".
            if ((detailResponse.distance.contains("km")) || (detailResponse.distance.contains("KM")) || (detailResponse.distance.contains("Km"))) {
                distance = detailResponse.distance;
            } else {
                distance = Math.round(Double.parseDouble(detailResponse.distance)) + "km";
            }
            distanceText.setText(String.format(getResources().getString(R.string.leaf_distance), distance));
            distanceText.setVisibility(View.VISIBLE);
        } else {
            distanceText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading() {
        statusLayout.showLoadingView();
    }

    @Override
    public void hideLoading() {
        // Hides the loading view and switches the status layout to the content view.
        statusLayout.hideLoadingView();
        statusLayout.showContentView();
    }

    @Override
    public void showError() {
        statusLayout.showError();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Delivered on the main thread; after a login, the detail is loaded again with the stored
     * request values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(BusEventCommon.LoginSuccessEvent event) {
        presenter.loadDetail(attractionId, cityId, isLocation);
    }

    @Override
    public void onClick(View v) {
        // The subscribe button and the open-VIP button share one path: ignored until detail is
        // loaded, then either toggle the subscription for logged-in VIP users or open the VIP page
        // for everyone else.
        if (v.getId() == R.id.red_leaves_scene_subscribe
                || v.getId() == R.id.leaves_detail_open_vip) {
            if (detail == null) {
                return;
            }
            if (prefer.isLogin() && prefer.isVip()) {
                toggleSubscribe();
            } else {
                MojiVipManage.openVip(RedLeavesDetailActivity.this, MojiVipManage.OpenVipFrom.READ_LEAF);
            }
        }
    }

    /**
     * Sends unsubscribe when sub_state is 0 and subscribe otherwise. On success with OK() the
     * button, detail.sub_state and a new SubscribeEvent are all flipped together; a non-OK result
     * shows the server's description, and a null result or a request failure shows the fixed
     * failure text.
     */
    private void toggleSubscribe() {
        if (detail.sub_state == 0) {
            new RLUnSubscribeRequest(attractionId)
                    .execute(new MJBaseHttpCallback<RLUnSubscribeResult>() {
                        @Override
                        protected void onSuccess(RLUnSubscribeResult data) {
                            if (data == null) {
                                ToastTool.showToast(R.string.cancel_subscribe_fail);
                                return;
                            }
                            if (data.OK()) {
                                subscribeButton.setText(R.string.subscribe);
                                subscribeButton.setTextColor(getResources().getColor(R.color.white));
                                subscribeButton.setSelected(true);

                                // A Spot is rebuilt from the current detail so EventBus
                                // subscribers receive the spot's data with the new state;
                                // attraction_pic_num is set only when the picture list is
                                // non-empty.
                                Spot spot = new Spot();
                                spot.sub_state = 1;
                                detail.sub_state = 1;
                                spot.attraction_id = (int) attractionId;
                                spot.attraction_name = detail.attraction_name;
                                spot.distance = detail.distance;
                                spot.pic_url = detail.pic_url;
                                spot.best_date = detail.best_date;
                                if (detail.attraction_pic_list != null && detail.attraction_pic_list.size() > 0) {
                                    spot.attraction_pic_num = String.valueOf(detail.attraction_pic_list.size());
                                }
                                // The event's first argument is false after unsubscribing and true
                                // after subscribing.
                                EventBus.getDefault().post(new SubscribeEvent(false, spot));
                            } else {
                                ToastTool.showToast(data.getDesc());
                            }
                        }

                        @Override
                        protected void onFailed(MJException e) {
                            ToastTool.showToast(R.string.cancel_subscribe_fail);
                        }
                    });
        } else {
            new RLSubscribeRequest(attractionId)
                    .execute(new MJBaseHttpCallback<RLSubscribeResult>() {
                        @Override
                        protected void onSuccess(RLSubscribeResult data) {
                            if (data == null) {
                                ToastTool.showToast(R.string.subscribe_fail);
                                return;
                            }
                            if (data.OK()) {
                                subscribeButton.setText(R.string.cancel_subscribe);
                                subscribeButton.setTextColor(getResources().getColor(R.color.white_50p));
                                subscribeButton.setSelected(false);
                                Spot spot = new Spot();
                                spot.sub_state = 0;
                                detail.sub_state = 0;
                                spot.attraction_id = (int) attractionId;
                                spot.attraction_name = detail.attraction_name;
                                spot.distance = detail.distance;
                                spot.pic_url = detail.pic_url;
                                spot.best_date = detail.best_date;
                                if (detail.attraction_pic_list != null && detail.attraction_pic_list.size() > 0) {
                                    spot.attraction_pic_num = String.valueOf(detail.attraction_pic_list.size());
                                }
                                EventBus.getDefault().post(new SubscribeEvent(true, spot));
                            } else {
                                ToastTool.showToast(data.getDesc());
                            }
                        }

                        @Override
                        protected void onFailed(MJException e) {
                            ToastTool.showToast(R.string.subscribe_fail);
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give attraction id 0, city id 0 and isLocation true.
        if (getIntent() != null) {
            attractionId = getIntent().getIntExtra(ATTRACTION_ID, 0);
            cityId = getIntent().getIntExtra("city_id", 0);
            isLocation = getIntent().getBooleanExtra("is_location",true);
        }
        prefer = new ProcessPrefer();

        presenter = new RedLeavesDetailPresenter(this);
        // picRecyclerView and titleBar are used here, so createView must already have looked them
        // up; the presenter and prefer must exist before the first load and before any click
        // reaches onClick.
        presenter.initRecyclerView(picRecyclerView);
        initShareAction();
        presenter.loadDetail(attractionId, cityId, isLocation);
    }

    /**
     * Logged-in VIP users see the best-time text and no VIP button; everyone else sees the VIP
     * button, and the time labels are made invisible while still keeping their space.
     */
    private void refreshVipView() {
        if (prefer.isLogin() && prefer.isVip()) {
            openVipButton.setVisibility(View.GONE);
            lookTimeText.setVisibility(View.VISIBLE);
            bestTimeText.setVisibility(View.VISIBLE);
        } else {
            openVipButton.setVisibility(View.VISIBLE);
            lookTimeText.setVisibility(View.INVISIBLE);
            bestTimeText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the VIP views are refreshed each time the screen becomes
        // visible again, for example after the VIP page opened from onClick.
        refreshVipView();
    }
}
