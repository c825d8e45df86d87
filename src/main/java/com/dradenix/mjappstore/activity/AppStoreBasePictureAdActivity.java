/*
 * Shows an endless, page-by-page list of apps with a per-row action button. The subclass's
 * requestAppList fetches each page, and the anonymous listener in LoadAppInfoTask filters the
 * items and inflates rows through getMyView. It advances token so the next request continues after
 * the last item received. isLoading keeps requests from overlapping, and endReached stops paging
 * once a later page comes back empty. Install, download and resume events, plus onResume, re-read
 * each row's state through refreshViewState, and ButtonOnClickListener acts on that same state.
 */
package com.dradenix.mjappstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dradenix.http.appmoji001.data.AppInfoResult.AppInfo;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.mjappstore.BaseFragmentActivity;
import com.dradenix.mjappstore.R;
import com.dradenix.mjappstore.engine.AppUtil;
import com.dradenix.mjappstore.engine.Downloader;
import com.dradenix.mjappstore.listener.ObtainAppLoaderListener;
import com.dradenix.mjappstore.receiver.AppStorePackageReceiver;
import com.dradenix.mjappstore.receiver.AppStorePackageReceiver.IPackageInfoAction;
import com.dradenix.scrollview.LazyScrollView;
import com.dradenix.scrollview.LazyScrollView.OnScrollListener;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图文类广告
 *
 */
public abstract class AppStoreBasePictureAdActivity extends BaseFragmentActivity implements OnTouchListener, OnClickListener, OnScrollListener, IPackageInfoAction {
    /**
     * Token sent for the first page; while token still equals it, the first page has not loaded
     * and errors show the full-screen retry prompt instead of a footer spinner.
     */
    public static final String FIRSTTOKEN = "0000-00-00";
    public static final int GO_DETAIL = 2;
    /**
     * Static handle to the live screen, set in initCustomViews and cleared in onDestroy.
     */
    public static AppStoreBasePictureAdActivity instance;
    private static final String TAG = AppStoreBasePictureAdActivity.class.getSimpleName();
    /**
     * Running count of built rows; getMyView uses it as the rank prefix when listType is 3.
     */
    protected int itemCount;
    protected boolean endReached = false;
    protected int listType;
    /**
     * 手机分辨率
     */
    private DisplayMetrics displayMetrics;
    /**
     * scrollView 内容的高度
     */
    private int contentHeight;
    /**
     * 滚动加载视图
     */
    private LazyScrollView scrollView;
    /**
     * 瀑布流容器
     */
    private LinearLayout waterfallContainer;
    /**
     * 加载更多过程中显示
     */
    private LinearLayout bottomProgressLayout;
    /**
     * 加载中的状态显示
     */
    private LinearLayout loadLayout;
    /**
     * 显示加载错误时需要显示的提示界面
     */
    private LinearLayout refreshLayout;
    protected TextView refreshText;
    /**
     * 每页显示数量
     */
    protected int pageSize = 15;
    /**
     * 加载标记
     */
    protected String token = FIRSTTOKEN;
    /**
     * 是否正在加载
     */
    private boolean isLoading;

    protected int requestId;
    private String requestName;

    /**
     * Icon URLs of rows already added; addAppView uses it to skip an item whose icon URL was
     * already shown.
     */
    protected final Map<String, Boolean> iconLoaded = new HashMap<>();

    private LayoutInflater inflater;

    @Override
    protected void initCustomViews() {
        displayMetrics = getResources().getDisplayMetrics();
        contentHeight = 0;
        inflater = getLayoutInflater();
        // Matched by the unregister call in onDestroy, so package events reach refreshViewState
        // only while the screen exists.
        AppStorePackageReceiver.register(this, null);
        instance = this;
        // -1 when the caller passes no requestId. The value is forwarded as the request category
        // and as the download category.
        requestId = getIntent().getIntExtra("requestId", -1);
        requestName = getIntent().getStringExtra("requestName");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        loadLayout.setVisibility(View.VISIBLE);
        refreshLayout.setOnClickListener(this);
        refreshLayout.setClickable(true);
        // loadNextPage is also called from onCreate; the isLoading check inside it drops this call
        // if that request is still running.
        loadNextPage();
        scrollView.getView();
        scrollView.setOnScrollListener(this);
    }

    @Override
    protected void initTitleBar() {
        setContentView(R.layout.activity_appstore_classify_base);
    }

    /**
     * Adds a fixed 82 dp per item to contentHeight whatever the item. For example, at density 3.0
     * this is 246 px.
     */
    protected float getItemHeight(AppInfo appInfo) {
        return 82.0f * DeviceTool.getScreenDensity();
    }

    @Override
    protected void initView() {
        scrollView = (LazyScrollView) findViewById(R.id.lsv_appsotre_scroll);
        waterfallContainer = (LinearLayout) findViewById(R.id.appstore_waterfall_container);
        bottomProgressLayout = (LinearLayout) findViewById(R.id.appstore_bottom_progress);
        loadLayout = (LinearLayout) findViewById(R.id.layout_load);
        refreshLayout = (LinearLayout) findViewById(R.id.layout_appstore_refresh);
        refreshText = (TextView) findViewById(R.id.tv_notify_text);
        mTvTitle = (MJTitleBar) findViewById(R.id.mj_title_bar);
        // requestName must already be set by initCustomViews, or the title is empty.
        mTvTitle.setTitleText(requestName);
    }

    public void loading() {
        bottomProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBottom() {
        // Once an empty later page has arrived, reaching the bottom does nothing until a reset.
        if (endReached) {
            return;
        }
        loadNextPage();
    }

    @Override
    public void onClick(View v) {
        if (!AppUtil.canClick()) {
            return;
        }
        refreshLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        // Retry from the error prompt clears all rows and paging state, then asks again for the
        // first page.
        refreshWaterfall();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadNextPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance = null;
        }
        AppStorePackageReceiver.unregister(this, null);
    }

    /**
     * 下载完成
     */
    @Override
    public void onDownloadFinish() {
        // This and the other package callbacks re-read every row's state so button labels follow
        // download and install progress.
        refreshViewState();
    }

    /**
     * 下载中
     */
    @Override
    public void onDownloading() {
        refreshViewState();
    }

    /**
     * 安装完成
     */
    @Override
    public void onInstalled() {
        refreshViewState();
    }

    public void onReplaced() {
        refreshViewState();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViewState();
    }

    @Override
    public void onAutoScroll(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onDown(MotionEvent ev) {

    }

    @Override
    public void onScroll(MotionEvent ev) {

    }

    @Override
    public void onScrollEnd() {
        // Loads more when less than two screen heights of content remain below the scroll
        // position. For example, with contentHeight 5000, scrollY 1500 and heightPixels 1920: 3500
        // < 3840, so a page is requested.
        if (contentHeight - scrollView.getScrollY() < displayMetrics.heightPixels * 2 && !endReached && !isLoading) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollEndDelay() {

    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onSizeChanged() {
        waterfallContainer.requestLayout();
    }

    /**
     * 卸载完成
     */
    public void onUninstalled() {
        refreshViewState();
    }

    @Override
    public void onTop() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private class ButtonOnClickListener implements OnClickListener {

        /**
         * The row's app; its appid, package name, link and version code feed both the download and
         * the launch calls.
         */
        private final AppInfo appInfo;

        public ButtonOnClickListener(AppInfo appInfo, Button btn) {
            this.appInfo = appInfo;
        }

        public void onClick(View v) {
            if (!AppUtil.canClick()) {
                return;
            }
            // This reads the live state in AppUtil.appStateMap when present, the same state the
            // button label uses.
            final int state = getAppState(appInfo);
            // The state numbers match the labels set in updateButton: 1 open, 2 download, 3
            // update, 4 downloading, 5 install.
            if (state == 2) {
                // An appid already in appStateMap has a download in progress or finished, so a
                // second download is not started.
                if (!AppUtil.appStateMap.containsKey(appInfo.getAppid())) {
                    Downloader.getInstance(AppStoreBasePictureAdActivity.this).download(true, 0, 1,
                            appInfo.getLinkurl(), appInfo.getPkgName(), appInfo.getAppid(), appInfo.getName(), requestId, appInfo.getVersioncode(), null, 1);
                }
            } else if (state == 1) {
                String packageName = appInfo.getPkgName();
                if (!Utils.isEmptyOrNull(packageName)) {
                    AppUtil.launchApp(AppStoreBasePictureAdActivity.this, packageName);
                }
            } else if (state == 3) {
                if (!AppUtil.appStateMap.containsKey(appInfo.getAppid())) {
                    Downloader.getInstance(AppStoreBasePictureAdActivity.this).download(true, 0, 1,
                            appInfo.getLinkurl(), appInfo.getPkgName(), appInfo.getAppid(), appInfo.getName(), requestId, appInfo.getVersioncode(), null, 1);
                }
            } else if (state == 4) {
                ToastTool.showStringRes(R.string.rc_downloading);
            } else if (state == 5) {
                // The cached APK name is the package name followed by the appid, e.g.
                // "com.example.app123.apk" for package com.example.app and appid 123.
                String fileName = appInfo.getPkgName() + appInfo.getAppid() + ".apk";
                Intent installIntent;
                // Nothing happens if the APK is no longer in the cache.
                if (fileName != null && AppUtil.hasApkInCache(AppStoreBasePictureAdActivity.this, fileName)) {
                    installIntent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is set on the install intent before it is handed to startActivity.
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FileTool.setCacheFileIntentData(installIntent, fileName);
                    startActivity(installIntent);
                }
            }
        }

    }

    /**
     * Only children whose tag is an AppInfo are updated; getMyView sets that tag on every row it
     * builds.
     */
    public void refreshViewState() {
        for (int i = 0; i < waterfallContainer.getChildCount(); i++) {
            View appView = waterfallContainer.getChildAt(i);
            Object object = appView.getTag();
            if (object != null && object instanceof AppInfo) {
                AppInfo info = (AppInfo) object;
                AppUtil.resolveSoftState(this, info);
                updateButton(appView, info);
            }
        }
    }

    public void refreshWaterfall() {
        resetState();
        loadNextPage();
    }

    /**
     * 重置状态
     */
    public void resetState() {
        waterfallContainer.removeAllViews();
        // After a reset, pages are requested with 10 items each, whereas the first load uses the
        // initial 15.
        pageSize = 10;
        token = FIRSTTOKEN;
        contentHeight = 0;
        // Clearing the icon set lets the same apps be added again after the container is emptied.
        iconLoaded.clear();
    }

    protected void hideBottomProgress() {
        bottomProgressLayout.setVisibility(View.INVISIBLE);
    }

    protected void loadNextPage() {
        if (isLoading) {
            return;
        }
        // The footer spinner is shown only for later pages; the first page uses the full-screen
        // loading layout.
        if (!FIRSTTOKEN.equals(token)) {
            loading();
        }
        LoadAppInfoTask();
    }

    private int getAppState(AppInfo appInfo) {
        HashMap<String, Integer> appStates = AppUtil.appStateMap;
        if (appStates.containsKey(appInfo.getAppid())) {
            // A live entry from a download or install overrides the state that came with the list
            // item.
            return appStates.get(appInfo.getAppid()).intValue();
        } else {
            return appInfo.getSoftstate();
        }
    }

    protected void updateButton(View appView, AppInfo appInfo) {
        Button appButton = (Button) appView.findViewById(R.id.btn_appstore_button);
        final int state = getAppState(appInfo);
        // States other than 1 to 5 leave the button unchanged.
        if (state == 5) {
            appButton.setText(R.string.install);
            appButton.setClickable(true);
            appButton.setEnabled(true);
            appButton.setBackgroundResource(R.drawable.common_btn_blue_selector);
        } else if (state == 4) {
            appButton.setText(R.string.app_downloading);
            appButton.setClickable(false);
            appButton.setEnabled(false);
            appButton.setBackgroundResource(R.drawable.common_btn_gray);
        } else if (state == 3) {
            appButton.setText(R.string.update);
            appButton.setClickable(true);
            appButton.setEnabled(true);
            appButton.setBackgroundResource(R.drawable.common_btn_red_selector);
        } else if (state == 1) {
            appButton.setText(R.string.open);
            appButton.setClickable(true);
            appButton.setEnabled(true);
            appButton.setBackgroundResource(R.drawable.common_btn_blue_selector);
        } else if (state == 2) {
            appButton.setText(R.string.download);
            appButton.setClickable(true);
            appButton.setEnabled(true);
            appButton.setBackgroundResource(R.drawable.common_btn_green_selector);
        }
    }

    /**
     * Shows the count in units of 万 at 10000 and above, using integer division, so 25000 becomes
     * "2万". A number that cannot be parsed is logged, and the view is still made visible with its
     * text unchanged.
     */
    protected void setDownloadNum(String downloadNum, TextView tvDownNum) {
        if (!Utils.isEmptyOrNull(downloadNum) && tvDownNum != null) {
            try {
                int down = Integer.parseInt(downloadNum);
                if (down >= 10000) {
                    int downF = down / 10000;
                    tvDownNum.setText(downF + "万" + getResources().getString(R.string.appstore_down_num));
                } else {
                    tvDownNum.setText(downloadNum + getResources().getString(R.string.appstore_down_num));
                }
            } catch (Exception e) {
                MJLogger.error(TAG, e.getMessage());
            }
            tvDownNum.setVisibility(View.VISIBLE);
        }
    }

    private void addAppView(List<AppInfo> appList, int i) {
        // The height is added before the duplicate check, so a skipped item still counts toward
        // contentHeight.
        contentHeight += getItemHeight(appList.get(i));
        LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Fixed 82 dp row height in pixels, matching getItemHeight.
        l.height = (int) (82 * DeviceTool.getScreenDensity());
        if (!iconLoaded.containsKey(appList.get(i).getIcon())) {
            iconLoaded.put(appList.get(i).getIcon(), true);
            View appView = getMyView(appList.get(i));
            waterfallContainer.addView(appView, l);
        }
    }

    public void LoadAppInfoTask() {
        // Cleared in both callbacks, so one failed or finished request frees the next one.
        isLoading = true;
        requestAppList(new ObtainAppLoaderListener() {

            @Override
            public void onFailure(Exception e) {
                isLoading = false;
                hideBottomProgress();
                loadLayout.setVisibility(View.GONE);
                // A failure on a later page only hides the footer spinner; rows already shown
                // stay.
                if (FIRSTTOKEN.equals(token)) {
                    refreshText.setText(R.string.sns_notify_click_refresh);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setClickable(true);
                }
            }

            @Override
            public void onSuccess(List<AppInfo> appInfos) {
                isLoading = false;
                hideBottomProgress();
                loadLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                if (appInfos != null && !appInfos.isEmpty()) {
                    int count = appInfos.size();
                    for (int i = 0; i < count; i++) {
                        // Items missing an appid or package name, or with version code 0, are
                        // dropped before their state is resolved.
                        if (!Utils.isEmptyOrNull(appInfos.get(i).getAppid()) && appInfos.get(i).getVersioncode() != 0 && !Utils.isEmptyOrNull(appInfos.get(i).getPkgName())) {
                            AppUtil.resolveSoftState(AppStoreBasePictureAdActivity.this, appInfos.get(i));

                            addAppView(appInfos, i);
                        }
                    }
                    // Takes the token of the last item received, filtered or not, as the cursor
                    // for the next page.
                    token = appInfos.get(appInfos.size() - 1).getToken();
                }
                // A null list on the first page gives a clickable retry prompt.
                if (appInfos == null && FIRSTTOKEN.equals(token)) {
                    itemCount = 0;
                    refreshText.setText(R.string.sns_notify_click_refresh);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setClickable(true);
                    return;
                } else if (appInfos != null && appInfos.isEmpty() && FIRSTTOKEN.equals(token)) {
                    itemCount = 0;
                    refreshText.setText(R.string.classify_refresh_des);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setClickable(false);
                    return;
                } else if (appInfos != null && !appInfos.isEmpty() && waterfallContainer.getChildCount() == 0) {
                    itemCount = 0;
                    refreshText.setText(R.string.classify_refresh_des);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setClickable(false);
                    return;
                }
                // Only an empty later page ends paging; a null later page leaves endReached false,
                // so scrolling can ask again.
                if (appInfos != null && appInfos.isEmpty()) {
                    endReached = true;
                }
            }
        });
    }

    public View getMyView(final AppInfo appInfo) {
        // Counted before the name is set, so the first row built is shown as "1." when listType is
        // 3.
        itemCount++;
        View appView = inflater.inflate(R.layout.item_appstroe_list, null);
        RemoteImageView appIcon = (RemoteImageView) appView.findViewById(R.id.riv_appstore_remote_image);
        updateButton(appView, appInfo);
        // The tag lets refreshViewState find this row's app later.
        appView.setTag(appInfo);

        Button appBtn = (Button) appView.findViewById(R.id.btn_appstore_button);
        // The button has its own listener, separate from the row click that opens the detail
        // screen below.
        appBtn.setOnClickListener(new ButtonOnClickListener(appInfo, appBtn));
        TextView appName = (TextView) appView.findViewById(R.id.tv_app_name);
        appName.setMaxEms(6);
        if (listType == 3) {
            appName.setText(itemCount + "." + appInfo.getName());
        } else {
            appName.setText(appInfo.getName());
        }
        TextView tvDes = (TextView) appView.findViewById(R.id.tv_appstore_description);
        TextView tvSize = (TextView) appView.findViewById(R.id.tv_appstore_app_size);
        TextView tvDownNum = (TextView) appView.findViewById(R.id.tv_appstore_down_num);
        setDownloadNum(appInfo.getDownload(), tvDownNum);
        tvDes.setMaxEms(11);
        tvDes.setText(appInfo.getDesc());
        if (!Utils.isEmptyOrNull(appInfo.getSize())) {
            tvSize.setVisibility(View.VISIBLE);
            tvSize.setText(appInfo.getSize() + "M");
        }
        loadImage(this, appIcon, appInfo.getIcon());
        appView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (!AppUtil.canClick()) {
                    return;
                }
                Intent intent = new Intent(AppStoreBasePictureAdActivity.this, AppStoreDetailActivity.class);
                intent.putExtra("appid", appInfo.getAppid());
                intent.putExtra("appName", appInfo.getName());
                intent.putExtra("downLoadCategory", requestId);
                intent.putExtra("formRelativeApp", false);
                // Started for a result with request code GO_DETAIL.
                startActivityForResult(intent, GO_DETAIL);
            }
        });
        return appView;
    }

    /**
     * Must call exactly one of the listener's two methods per request, so that isLoading is
     * cleared and the loading views are hidden.
     */
    protected abstract void requestAppList(ObtainAppLoaderListener listener);
}
