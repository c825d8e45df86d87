/*
 * Shows the detail page for one sakura spot, identified by the spot id and type passed in the
 * launching intent. onCreate runs initView, initPresenters and initData in that order, because
 * initData starts the load through the presenter and uses the feedback view found earlier. The
 * presenter answers through showLoading, showView, showFail and reloadSubcribe. Sharing builds a
 * config that points at a fixed image path, while ShareImageTask captures the content view, writes
 * it there and then reports the result to the share manager. Spots of type 0 get a live-picture
 * strip and a map; for other types both are removed.
 */
package com.dradenix.sakura.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.base.MJActivity;
import com.dradenix.base.ScenesLocationMapFragment;
import com.dradenix.http.sakura.entity.SakuraDetailInfo;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.router.annotation.Router;
import com.dradenix.sakura.R;
import com.dradenix.sakura.feedback.SakuraMainFeedback;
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
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import org.greenrobot.eventbus.Subscribe;

@Router
public class SakuraDetailActivity extends MJActivity implements SakuraDetailPresenter.SakuraDetailView, View.OnClickListener {
    /**
     * Intent extra keys written by startSakuraDetailActivity and read in initData.
     */
    public static final String SPOT_ID = "spot_id";
    public static final String SPOT_TYPE = "spot_type";
    private SakuraDetailTopPresenter topPresenter;
    private SakuraDetailCardPresenter cardPresenter;
    private SakuraDetailPresenter presenter;
    private MJMultipleStatusLayout statusLayout;
    private SakuraDetailSpotSakuraPresenter spotSakuraPresenter;
    private DetailLiveViewLayout liveViewLayout;
    private MJThirdShareManager shareManager;
    private SakuraMainFeedback feedback;
    private ScenesLocationMapFragment mapFragment;
    private Long spotId;
    private MJTitleBar titleBar;
    private int spotType;
    //分享用的截图的 View
    private View contentLayout;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * 构建分享的内容
     */
    private ShareContentConfig buildShareConfig() {
        String title = "";
        String content = "";
        // Every share uses this one fixed path under the share directory.
        String sharePicPath = FileTool.getFilesDirOrDefault(getApplicationContext(), "share").getAbsolutePath() + "/picture_sakura_detail.png";
        //配置分享信息
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(title, content);
        builder.imagePath(sharePicPath);
        builder.channel(ShareChannelType.MESSAGE);
        builder.channelContentType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        builder.channelContentType(ShareChannelType.WX_TIMELINE, ShareContentType.PIC);
        builder.channelContentType(ShareChannelType.WB, ShareContentType.PIC);
        builder.channelContentType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);

        //异步保存分享的图片
        new ShareImageTask(sharePicPath).execute(ThreadType.IO_THREAD);
        return builder.build();
    }

    /**
     * 保存分享图片的异步任务
     */
    private class ShareImageTask extends MJAsyncTask<Void, Void, Boolean> {

        String picPath;
        Bitmap bitmap;

        public ShareImageTask(String sharePicPath) {
            super(ThreadPriority.REAL_TIME);
            picPath = sharePicPath;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (shareManager != null) {
                // The boolean from doInBackground tells the share manager whether the image file
                // was written.
                shareManager.prepareSuccess(bool);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs before doInBackground. The card's content is hidden during the capture and
            // restored in finally, even if the capture throws.
            cardPresenter.hideContent();
            try {
                bitmap = this.captureView(contentLayout);
            } catch (Exception e) {
                MJLogger.e("SakuraDetailActivity", e);
            } finally {
                cardPresenter.showContent();
                // requestLayout lets the view be measured and placed again after captureView
                // forced its own layout.
                contentLayout.requestLayout();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null bitmap, left when the capture threw, makes the task report FALSE without
            // writing a file.
            if (bitmap != null) {
                ShareImageControl shareImage = new ShareImageControl(bitmap, null, false, picPath);
                ShareImageManager.saveShareImage(SakuraDetailActivity.this, shareImage);
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        /**
         * 截图
         *
         * @param scrollView 要截图的View
         * @return bitmap 位图
         */
        Bitmap captureView(View scrollView) throws Exception {
            // The bitmap takes the view's current size; a zero width or height makes createBitmap
            // throw, and onPreExecute catches that.
            Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), scrollView.getHeight(), Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.parseColor("#FFFFFF")); // RGB_565不带透明通道，先填充白色背景
            // The view is laid out at its layout-params size before it is drawn into the canvas.
            scrollView.layout(0, 0, scrollView.getLayoutParams().width, scrollView.getLayoutParams().height);
            scrollView.draw(canvas);
            return bitmap;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A missing extra yields id 0 and type 0.
        spotId = getIntent().getLongExtra(SPOT_ID, 0);
        spotType = getIntent().getIntExtra(SPOT_TYPE, 0);
        presenter.loadDetail(spotId, spotType);
        shareManager = new MJThirdShareManager(this, null);
        feedback.setTabInfo(spotType, spotId);
    }

    /**
     * 初始化 View
     */
    private void initView() {
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.sakura_detail_status_layout);
        feedback = (SakuraMainFeedback) findViewById(R.id.sakura_feedback);
        liveViewLayout = (DetailLiveViewLayout) findViewById(R.id.sakura_detail_live_view);
        // The retry click goes to onClick, which reloads the same spot.
        statusLayout.setOnRetryClickListener(this);
        mapFragment = (ScenesLocationMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.sakura_detail_map_fragment);
        titleBar = (MJTitleBar) findViewById(R.id.sakura_detail_title);
        setupShareButton();
        contentLayout = findViewById(R.id.sakura_content_layout);
        // The map container is hidden here only when the fragment exists and isReady() returns
        // true; showView also hides it for non-zero spot types.
        if (mapFragment != null && mapFragment.isReady())
            findViewById(R.id.sakura_detail_map_fragment).setVisibility(View.GONE);
    }

    private void share() {
        ShareContentConfig config = buildShareConfig();
        // A null config shows a failure toast instead of opening the share flow.
        if (config != null) {
            shareManager.doShare(ShareFromType.SakuraDetail, config, true);
        } else {
            ToastTool.showToast(R.string.share_content_failed);
        }
    }

    /**
     * 初始化 Presenter
     */
    private void initPresenters() {
        presenter = new SakuraDetailPresenter(this);
        topPresenter = new SakuraDetailTopPresenter(findViewById(R.id.sakura_detail_top));
        cardPresenter = new SakuraDetailCardPresenter(findViewById(R.id.sakura_detail_card));
        spotSakuraPresenter = new SakuraDetailSpotSakuraPresenter(findViewById(R.id.sakura_detail_status_layout));
    }

    private void setupShareButton() {
        MJTitleBar.ActionIcon icon = new MJTitleBar.ActionIcon(R.drawable.share_black) {
            @Override
            public void onClick(View v) {
                share();
                EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_DETAILS_SHARE_BUTTON_CLICK);
            }
        };

        titleBar.addAction(icon);
    }

    public static void startSakuraDetailActivity(String id, String spotType, Context context) {
        try {
            // Both strings are parsed before routing. For "12" and "0" the route gets spot id 12
            // and type 0; an unparsable or null value such as "12a" throws NumberFormatException,
            // which is printed, and nothing is started.
            Long spotId = Long.parseLong(id);
            int type = Integer.parseInt(spotType);
            Postcard postcard = MJRouter.getInstance().build("sakura/detail");
            postcard.withLong(SPOT_ID, spotId);
            postcard.withInt(SPOT_TYPE, type);
            postcard.start(context);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Called only by the status layout's retry button, the only view this activity registers
        // itself on.
        presenter.loadDetail(spotId, spotType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sakura_detail);
        initView();
        initPresenters();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes only the subscription data, not the whole detail; the presenter answers
        // through reloadSubcribe.
        presenter.refreshSubscribe(spotId, spotType);
    }

    @Subscribe
    public void onVIPStatusChange(VipUserLoginEvent event) {
        // Login changes delivered by the event bus redraw the subscribe button on the card.
        cardPresenter.refreshSubscribeButton();
    }

    @Override
    public void reloadSubcribe(int subscribeCount, int subscribeType) {
        cardPresenter.updateSubscribeCount(subscribeCount, subscribeType);
    }

    @Override
    public void showFail(MJException e) {
        // Codes 600 to 602 show the error view, 1001 and 1002 the network-unavailable view, and
        // any other code the no-network view.
        switch (e.getCode()) {
            case 602:
            case 601:
            case 600:
                statusLayout.showErrorView();
                break;
            case 1001:
            case 1002:
                statusLayout.showNetworkUnavailable();
                break;
            default:
                statusLayout.showNoNetwork();
                break;
        }
    }

    @Override
    public void showLoading() {
        statusLayout.showLoadingView();
    }

    @Override
    public void showView(SakuraDetailInfo info) {
        // A detail that arrives after finish() is dropped, so no views are bound and no fragment
        // transaction is committed on a closing activity.
        if (isFinishing()) return;
        MJLogger.debug("SakuraDetailActivity", "showView: " + getLifecycle().getCurrentState());
        topPresenter.bindSpot(info.spot_pic_url, info.spot_name);
        cardPresenter.bindInfo(info);
        spotSakuraPresenter.bindInfo(info);
        statusLayout.showContentView();
        // For any non-zero type, the live strip, its divider and the map are removed; commitNow
        // detaches the map fragment at once, before its container is hidden.
        if (spotType != 0) {
            findViewById(R.id.sakura_detail_live_divider).setVisibility(View.GONE);
            liveViewLayout.hide();
            getSupportFragmentManager().beginTransaction().remove(mapFragment).commitNow();
            findViewById(R.id.sakura_detail_map_fragment).setVisibility(View.GONE);
        } else {
            // Type 0 loads live pictures and places the map at the spot's coordinates, passed
            // latitude first.
            liveViewLayout.loadLiveByLocation(info.spot_lat, info.spot_lon);
            mapFragment.setPosition(info.spot_lat, info.spot_lon, info.spot_name);
        }
    }
}
