/*
 * Shows one store scene as a swipeable pager of image, video, GIF and VIP pages, with a
 * download/use button and a backdrop image. The activity gets a BgStoreModel through open, hands
 * it to SceneDetailPresenter, and the presenter calls back showLoading, showContent, showError or
 * update as the detail request and status checks finish. EventBus events for downloads, deletions
 * and scene switches make the presenter recompute the status, and a VIP login event, once the
 * activity restarts, resumes a pending download and rebuilds the pager.
 */
package com.dradenix.mjweather.scenestore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.base.MJActivity;
import com.dradenix.http.scenestore.SceneDetail;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.scenestore.model.BgStoreModel;
import com.dradenix.mjweather.scenestore.model.SceneDownloadEvent;
import com.dradenix.mjweather.scenestore.model.SceneStatus;
import com.dradenix.mjweather.scenestore.model.SceneSwitchHelper;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.viewpagerindicator.CirclePageIndicator;
import com.dradenix.dorsaren.SceneSwitchEvent;
import com.squareup.picasso.Picasso;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 场景详情页
 *
 */
public class SceneDetailActivity extends MJActivity implements
        SceneDetailPresenter.SceneDetailView, View.OnClickListener {
    public static final String SCENE_ID = "scene_id";
    public static final String SCENE_DETAIL = "scene_detail";
    public static final int VIP = 2;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private MJMultipleStatusLayout statusLayout;
    private ImageView blurImage;
    private SceneStatusView sceneStatusView;
    private SceneDetailPresenter presenter;
    private BgStoreModel model;
    private SceneDetailAdapter adapter;
    private SceneDetail sceneDetail;
    private boolean isVipUser = false;

    /**
     * Loads the first URL whose contentType is 2 into the backdrop image and stops; if none
     * matches, the image is left as it is.
     */
    private void loadBlurBackground(List<SceneDetail.BackGroundUrls> backGroundUrls) {
        for (SceneDetail.BackGroundUrls urls : backGroundUrls) {
            if (urls.contentType == 2) {
                Picasso.with(this).load(urls.contentUrl).into(blurImage);
                break;
            }
        }
    }

    /**
     * Both the background id and the whole serializable model travel in the intent; onCreate reads
     * only the model back, from SCENE_DETAIL.
     */
    public static void open(Context context, BgStoreModel model) {
        Intent intent = new Intent(context, SceneDetailActivity.class);
        intent.putExtra(SCENE_ID, model.mChildListbean.backGroundId);
        intent.putExtra(SCENE_DETAIL, model);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Every tap on the download area goes to the presenter, which picks use, VIP prompt or
        // download from the last computed status.
        presenter.handleSceneClick(this);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected boolean useStatusBarImmersion() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_detail);
        DeviceTool.setTranslucentStatusBar(getWindow());

        MJTitleBar bar = (MJTitleBar) findViewById(R.id.title_scene_detail);
        bar.addAction(new MJTitleBar.ActionIcon(R.drawable.scene_setting_white) {
            @Override
            public void onClick(View view) {
                SceneEditActivity.open(SceneDetailActivity.this);
            }
        });

        model = (BgStoreModel) getIntent().getSerializableExtra(SCENE_DETAIL);
        bar.setTitleText(model.mChildListbean.backGroundName);

        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.scene_detail_status);
        viewPager = (ViewPager) findViewById(R.id.vp_scene_detail);
        // Keeps up to five pages on each side alive, so their fragments keep views the page
        // listener can animate.
        viewPager.setOffscreenPageLimit(5);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();

        float contentWidth = DeviceTool.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.x62) * 2;
        float screenRatio = DeviceTool.getScreenHeight() / DeviceTool.getScreenWidth();
        // 长屏手机按内容宽度调整ViewPager高度
        if (screenRatio > 16f / 9) {
            // Example: with 1080 px width and 62 px side margins the content is 956 px wide and
            // the pager becomes (int)(956 × 1.784) = 1705 px tall; screens of ratio 16:9 or less
            // keep the layout height.
            params.height = (int) (contentWidth * 1.784f);
            viewPager.setLayoutParams(params);
        }

        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.x26));
        pageIndicator = (CirclePageIndicator) findViewById(R.id.back_pager_indicator);
        // The listener gets the background id only to tag the slide statistics event.
        viewPager.addOnPageChangeListener(new BgDetailPageChangeListener(viewPager, model.mChildListbean.backGroundId));

        presenter = new SceneDetailPresenter(this, model);
        // Starts the request right away; the view shows loading until the presenter calls back.
        presenter.loadDetail(model.mChildListbean);

        blurImage = (ImageView) findViewById(R.id.scene_detail_blur);
        sceneStatusView = new SceneStatusView(findViewById(R.id.layout_download),
                (TextView) findViewById(R.id.scene_download_vip),
                findViewById(R.id.scene_download_progress),
                findViewById(R.id.scene_vip_flag));

        findViewById(R.id.layout_download).setOnClickListener(this);
        EventManager.getInstance()
                .logEventWithParams(EVENT_TAG.WEATHER_BACKGROUND_DETAIL_SHOW, String.valueOf(model.mChildListbean.backGroundId));
        // Only scenes with classType 1 keep the download/use area visible.
        if (model.mChildListbean.classType != 1) {
            sceneStatusView.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any video the video pages started before the activity goes away.
        JCVideoPlayer.releaseAllVideos();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(SceneDownloadEvent event) {
        presenter.refreshStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMemberSuccessEvent(VipUserLoginEvent event) {
        // Only records the login result; acting on it waits until onRestart.
        isVipUser = event.success;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // needDownload is set by the presenter when a non-VIP user was sent to open VIP, so the
        // download starts once they come back as VIP.
        if (isVipUser && model.needDownload) {
            new SceneSwitchHelper().startDownload(this, model);
        }
        // An adapter exists only after content was shown, so the pager is rebuilt from the stored
        // detail with the model's current needVip flag.
        if (isVipUser && adapter != null) {
            adapter = new SceneDetailAdapter(getSupportFragmentManager(), sceneDetail, model.mChildListbean.needVip());
            viewPager.setAdapter(adapter);
            pageIndicator.setViewPager(viewPager);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneDelete(SceneStatChangeEvent event) {
        // A deleted scene can leave files missing, so the presenter rechecks them before
        // recomputing status.
        presenter.refreshMissingFiles();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneSwitch(SceneSwitchEvent event) {
        presenter.refreshStatus();
    }

    @Override
    public void showContent(SceneDetail detail, SceneStatus status) {
        // Kept so onRestart can rebuild the adapter without a new request.
        sceneDetail = detail;
        statusLayout.showContentView();
        adapter = new SceneDetailAdapter(getSupportFragmentManager(), detail, model.mChildListbean.needVip());
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        loadBlurBackground(detail.backGroundUrls);
        sceneStatusView.bindStatus(status);
    }

    @Override
    public void showError() {
        // Retrying repeats the same request with the same child bean, going back through
        // showLoading.
        statusLayout.showErrorMessageListener("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadDetail(model.mChildListbean);
            }
        });
    }

    @Override
    public void showLoading() {
        statusLayout.showLoadingView();
    }

    @Override
    public void update(SceneStatus status) {
        // Updates only the download/use area; the pager and its fragments stay as they are.
        sceneStatusView.bindStatus(status);
    }
}
