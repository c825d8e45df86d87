/*
 * Shows one store app, chosen by the "appid" intent extra, with its details, up to three related
 * apps and a paged comment list, and lets the user rate and comment on it. onCreate starts three
 * independent requests: detail, related apps and comments. Each callback fills its own part of one
 * ListView, whose header is the detail block and whose footers are a loading row and a blank
 * spacer. The app's state is read from AppUtil.appStateMap first, with the server's softstate as
 * the fallback. That state drives the download button and decides whether the rating and comment
 * input is open. Comment paging walks forward from FIRSTTOKEN through mLastToken, and
 * package-receiver callbacks and onResume refresh the state-driven views.
 */
package com.dradenix.mjappstore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.emotion.EmotionFragment;
import com.dradenix.http.appmoji001.GetCommentRequest;
import com.dradenix.http.appmoji001.GetDetailRequest;
import com.dradenix.http.appmoji001.GetRelativeAppRequest;
import com.dradenix.http.appmoji001.SendCommentRequest;
import com.dradenix.http.appmoji001.data.AppDetailInfoResult;
import com.dradenix.http.appmoji001.data.AppInfoResult;
import com.dradenix.http.appmoji001.data.CommentResult;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.mjappstore.BaseFragmentActivity;
import com.dradenix.mjappstore.R;
import com.dradenix.mjappstore.engine.AppCommentListWrap;
import com.dradenix.mjappstore.engine.AppUtil;
import com.dradenix.mjappstore.engine.Downloader;
import com.dradenix.mjappstore.receiver.AppStorePackageReceiver;
import com.dradenix.mjappstore.view.AppStoreHorizontalListView;
import com.dradenix.mjweather.library.AndroidBug5497Workaround;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespResult;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own TextWatcher for the comment box, scroll listener for the list, click
 * listener for every button, and package-info callback for download and install events.
 */
public class AppStoreDetailActivity extends BaseFragmentActivity implements TextWatcher, AppStorePackageReceiver.IPackageInfoAction, AbsListView.OnScrollListener, View.OnClickListener {
    private static final String TAG = AppStoreDetailActivity.class.getSimpleName();
    /**
     * App id sent with every request in this class; it is also passed as "fromAppId" when a
     * related app is opened.
     */
    private String mAppId;
    /**
     * Source app id, handed to the Downloader unchanged; it is null when the intent has no
     * "fromAppId" extra.
     */
    private String mFromAppId;
    /**
     * Category passed to the Downloader; it is -1 when the extra is absent, and related-app
     * launches always send -1.
     */
    private int mDownloadCategory;

    private EmotionFragment mEmotionFragment;
    private AppStoreHorizontalListView mImageList;
    private LinearLayout mHeaderView;
    private LinearLayout mFooterView;
    public ListView mListView;

    private RemoteImageView mIconView;
    private TextView mNameView;
    private RatingBar mRatingBar;
    private TextView mCommentCountView;
    private Button mDownloadBtn;
    private TextView mDescView;
    private TextView mSizeView;
    private TextView mVersionView;
    private LinearLayout mBottomLayout;

    private RemoteImageView mFirstIcon;
    private RemoteImageView mSecondIcon;
    private RemoteImageView mThirdIcon;

    private TextView mFirstName;
    private TextView mSecondName;
    private TextView mThirdName;

    private RelativeLayout mRelativeAppsLayout;

    private LinearLayout mLoadingView;
    private LinearLayout mLoadLayout;

    private RelativeLayout mReplyBar;
    private ImageButton mReplyCancelBtn;
    private RelativeLayout mRatingLayout;
    private RatingBar mCommentRatingBar;
    private ImageButton mRatingCancelBtn;
    private ImageButton mEmoticonBtn;
    private EditText mCommentEdit;
    /**
     * True while the emoji panel is open; the emoticon button toggles it and the back key clears
     * it.
     */
    private boolean mEmotionShown = false;
    private Button mSendCommentBtn;
    private FrameLayout mLoginLayout;
    private ImageView mLoginBtn;
    private boolean mHasRelativeApps;

    /**
     * Set once every comment counted by the server is loaded; it stops scroll paging, and a
     * successful new comment resets it.
     */
    private boolean mNoMoreComments = false;
    /**
     * Token of the last comment received. While it equals FIRSTTOKEN, the next non-empty page
     * replaces the list instead of appending to it.
     */
    protected String mLastToken = FIRSTTOKEN;
    /**
     * Set by onScroll when the last row becomes visible; onScrollStateChanged needs it before
     * paging.
     */
    private boolean mScrolledToEnd = false;
    private boolean mLoadingDetail;
    /**
     * Comment total reported by the last comment response; -1 leaves the count label unchanged.
     */
    private int mTotalComments;
    /**
     * True while a comment request is in flight, so scrolling cannot start a second, overlapping
     * page request.
     */
    private boolean mLoadingComments;

    private AppCommentListWrap mCommentListWrap;
    /**
     * Loading row under the comments. It is inflated on each successful detail load and attached
     * only when the app has comments.
     */
    private RelativeLayout mLoadingFooter;
    // 标记服务器返回的软件状态
    private int mSoftState;
    private InputMethodManager mInputMethodManager;
    // 发送评论需要的数据
    private int mCommentRating;
    private String mCommentContent;
    /**
     * Cursor value meaning "first page". loadComments sends it as the token, and
     * onSendCommentResult restores it.
     */
    public static final String FIRSTTOKEN = "0000-00-00";
    /**
     * The same list object the comments adapter shows, taken from mCommentListWrap. Every change
     * to it is followed by notifyDataSetChanged.
     */
    private ArrayList<CommentResult.CommentInfo> mComments;
    private AppCommentListWrap.CommentsAdapter mCommentsAdapter;
    private AppDetailInfoResult.AppDetailInfo mAppDetail;

    private TextView mDownNumView;
    private LayoutInflater mInflater;

    private LinearLayout mRefreshLayout;

    /**
     * Static reference to the most recently created instance, set at the end of onCreate.
     */
    public static AppStoreDetailActivity instance;

    /**
     * Dispatches on getDetailState, the state the button shows: 1 opens the app, 2 downloads, 3
     * upgrades, 4 shows a downloading toast, 5 installs. Any id already in AppUtil.appStateMap is
     * treated as in progress, and no second download starts.
     */
    private void handleDownloadAction() {
        // The detail has not loaded yet, so there is no state or link to act on.
        if (mAppDetail == null) {
            return;
        }

        int softState = getDetailState(mAppDetail);
        if (softState == 2) {// 下载
            // An entry in appStateMap means a download for this id is already tracked, so
            // returning here avoids starting a duplicate.
            if (AppUtil.appStateMap.containsKey(mAppDetail.getAppid())) {
                return;
            }
            // Starts the download with the link, package name, id, name, category, version code
            // and source app id; the upgrade branch below makes the identical call.
            Downloader.getInstance(AppDelegate.getAppContext()).download(true, 0, 1,
                    mAppDetail.getLinkurl(), mAppDetail.getPkgname(), mAppDetail.getAppid(), mAppDetail.getName(), mDownloadCategory, mAppDetail.getVersioncode(),
                    mFromAppId, 2);
        } else if (softState == 1) {// 打开
            String pkgName = mAppDetail.getPkgname();
            if (!Utils.isEmptyOrNull(pkgName)) {
                AppUtil.launchApp(this, pkgName);
            }
        } else if (softState == 3) {// 升级
            if (AppUtil.appStateMap.containsKey(mAppDetail.getAppid())) {
                return;
            }
            Downloader.getInstance(AppDelegate.getAppContext()).download(true, 0, 1,
                    mAppDetail.getLinkurl(), mAppDetail.getPkgname(), mAppDetail.getAppid(), mAppDetail.getName(), mDownloadCategory, mAppDetail.getVersioncode(),
                    mFromAppId, 2);
        } else if (softState == 4) {// 正在下载
            ToastTool.showStringRes(R.string.rc_downloading);
        } else if (softState == 5) {// 安装
            // The cached APK name is the package name followed by the app id. For example,
            // "com.a.b" with id "12" gives "com.a.b12.apk". Nothing happens if that file is not in
            // the cache.
            String apkPath = mAppDetail.getPkgname() + mAppDetail.getAppid() + ".apk";
            if (apkPath != null && AppUtil.hasApkInCache(this, apkPath)) {
                // A VIEW intent on the cached file hands installation to the system. NEW_TASK is
                // set and FileTool fills in the data for the cache file.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FileTool.setCacheFileIntentData(intent, apkPath);
                startActivity(intent);
            }
        }
    }

    /**
     * The local map overrides the server value, so a download started in this process shows at
     * once. For example, if the map holds id "42" with state 4 and the server says 2, the result
     * is 4.
     */
    private int getDetailState(AppDetailInfoResult.AppDetailInfo appDetail) {
        HashMap<String, Integer> appState = AppUtil.appStateMap;
        if (appState.containsKey(appDetail.getAppid())) {
            return appState.get(appDetail.getAppid()).intValue();
        } else {
            return appDetail.getSoftstate();
        }
    }

    /**
     * Same lookup as getDetailState but for a related-app entry. bindRelativeApps uses it to drop
     * apps in state 1.
     */
    private int getAppInfoState(AppInfoResult.AppInfo appInfo) {
        HashMap<String, Integer> appState = AppUtil.appStateMap;
        if (appState.containsKey(appInfo.getAppid())) {
            return appState.get(appInfo.getAppid()).intValue();
        } else {
            return appInfo.getSoftstate();
        }
    }

    /**
     * Requests a page of "10" comments after mLastToken for the current city. mLoadingComments is
     * raised before the enqueue and lowered in both callbacks.
     */
    private void loadComments() {
        mLoadingComments = true;
        new GetCommentRequest(mAppId, "10", mLastToken, MJAreaManager.getCurrentCityId()).enqueue(new MJHttpCallback<CommentResult>() {

            @Override
            protected void onFailed(MJException exception) {
                mLoadingComments = false;
                MJLogger.d("detail_dbg", "onFa3iled:" + exception);
            }

            @Override
            protected void onSuccess(CommentResult commentResult) {
                List<CommentResult.CommentInfo> comments = commentResult.data;
                try {
                    mTotalComments = commentResult.total;
                    if (mTotalComments != -1) {
                        mCommentCountView.setVisibility(View.VISIBLE);
                        // The header label reads, for example, " (25评论)" when the server reports
                        // 25 comments.
                        mCommentCountView.setText(" (" + mTotalComments + "评论)");
                        mCommentListWrap.setTitle(String.valueOf(mTotalComments));
                    }

                    // This check runs before the new page is appended, so it catches a list that
                    // was already complete, for example when the page comes back empty. Requiring
                    // exactly two footers (loading row plus spacer) means the loading row is
                    // removed only while it is still attached.
                    if (mListView != null && mComments != null && mComments.size() >= mTotalComments && mLoadingFooter != null
                            && mListView.getFooterViewsCount() == 2) {
                        mListView.removeFooterView(mLoadingFooter);
                        // Removing a footer changes the list's bottom, so the spacer height is
                        // recomputed.
                        updateFooterHeight();
                        mNoMoreComments = true;
                    }
                } catch (Exception e) {
                    // UI errors in the count update are logged and do not stop the rest of the
                    // callback.
                    MJLogger.e(TAG, e.getMessage());
                }
                // The flag is cleared before the empty-page return, so a later scroll can try
                // again.
                mLoadingComments = false;

                // An empty page leaves both the list and the token unchanged.
                if (comments == null || comments.isEmpty()) {
                    return;
                }

                // A first-page response replaces old comments, for example after a refresh or a
                // successful post.
                if (FIRSTTOKEN.equals(mLastToken)) {
                    mComments.clear();
                }

                mComments.addAll(comments);

                // 删除加载更多
                if (mListView != null && mComments != null && mComments.size() >= mTotalComments && mLoadingFooter != null) {
                    mListView.removeFooterView(mLoadingFooter);
                    updateFooterHeight();
                    mNoMoreComments = true;
                }

                mCommentsAdapter.notifyDataSetChanged();
                // The last comment's token becomes the cursor for the next page request.
                mLastToken = comments.get(comments.size() - 1).getToken();
            }

        });
    }

    /**
     * Fetches the app detail for the current city. A success fills the header and attaches the
     * footers; a failure shows the refresh layout.
     */
    private void loadDetail() {
        new GetDetailRequest(mAppId, MJAreaManager.getCurrentCityId()).enqueue(new MJHttpCallback<AppDetailInfoResult>() {

            @Override
            protected void onFailed(MJException exception) {
                // A failure clears the flag, hides the loading view and shows the refresh layout.
                mLoadingDetail = false;
                MJLogger.d("detail_dbg", "onError:" + exception);
                mLoadingView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                // With the header removed, only the refresh layout remains; resetListView adds the
                // header back on retry.
                mListView.removeHeaderView(mHeaderView);
            }

            @Override
            protected void onSuccess(AppDetailInfoResult detailInfoResult) {
                mLoadingView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.GONE);
                mLoadingDetail = false;
                AppDetailInfoResult.AppDetailInfo appDetail = detailInfoResult.data;
                if (appDetail != null) {
                    // The header views are filled before state handling, so the name, rating and
                    // screenshots appear even if later steps fail.
                    bindDetail(appDetail);
                    AppUtil.resolveDetailSoftState(AppStoreDetailActivity.this, appDetail);
                    // mAppDetail must be set before updateDownloadButton, which reads it through
                    // getDetailState.
                    mAppDetail = appDetail;
                    updateDownloadButton();
                    mCommentListWrap.setTitle(mAppDetail.getCommentcount());
                    // The loading row is added only when commentcount is not "0", so an app
                    // without comments shows only the blank spacer. Footer order is loading row,
                    // then spacer, which is the pair the two-footer check in loadComments expects.
                    mLoadingFooter = (RelativeLayout)mInflater.inflate(R.layout.skin_loading_view, null);
                    if (!"0".equals(mAppDetail.getCommentcount())) {
                        mListView.addFooterView(mLoadingFooter);
                    }
                    mListView.addFooterView(mFooterView);
                    AppUtil.resolveDetailSoftState(AppStoreDetailActivity.this, appDetail);
                    // mSoftState is captured after the state is resolved. It decides whether
                    // rating and sending are allowed.
                    mSoftState = appDetail.getSoftstate();
                    updateCommentInputState();
                } else {
                    // A response with no data is handled like a failure.
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mListView.removeHeaderView(mHeaderView);
                }
            }
        });
    }

    /**
     * Loads related apps. Both outcomes hide the inline loading layout in the header.
     */
    private void loadRelativeApps() {
        new GetRelativeAppRequest(mAppId, MJAreaManager.getCurrentCityId()).enqueue(new MJHttpCallback<AppInfoResult>() {

            @Override
            protected void onFailed(MJException exception) {
                MJLogger.d("detail_dbg", "onSUccess:" + exception);
                mLoadLayout.setVisibility(View.GONE);
                mHasRelativeApps = false;
            }

            @Override
            protected void onSuccess(AppInfoResult relativeApps) {
                List<AppInfoResult.AppInfo> relativeInfos = relativeApps.data;
                mLoadLayout.setVisibility(View.GONE);
                // The flag is reset on every response and set again only for a non-empty list.
                mHasRelativeApps = false;
                if (relativeInfos != null && !relativeInfos.isEmpty()) {
                    mHasRelativeApps = true;
                    mRelativeAppsLayout.setVisibility(View.VISIBLE);
                    // The section is shown first, but bindRelativeApps hides it again if every
                    // related app is in state 1.
                    bindRelativeApps(relativeInfos);
                }
            }
        });
    }

    /**
     * The header is added first. The spacer footer is inflated here but attached only after the
     * detail loads. The adapter and comment list come from the new AppCommentListWrap, so this
     * activity and the adapter share one list.
     */
    @SuppressLint("InflateParams")
    private void initListView() {
        mListView.addHeaderView(mHeaderView);
        mFooterView = (LinearLayout)mInflater.inflate(R.layout.skin_detail_blank_footerview, null);
        ListScrollBar myScrollBar = new ListScrollBar();
        myScrollBar.setFadingEnabled(mListView, true);
        mCommentListWrap = new AppCommentListWrap(mListView, this);
        mCommentsAdapter = mCommentListWrap.getAdapter();
        mComments = mCommentListWrap.getComments();
    }

    /**
     * Used before a retry. Clearing the adapter and building a new AppCommentListWrap discards the
     * old comment list and adapter. The header is re-added because the failure paths removed it.
     */
    private void resetListView() {
        mListView.setAdapter(null);
        mListView.addHeaderView(mHeaderView);
        mFooterView = (LinearLayout)mInflater.inflate(R.layout.skin_detail_blank_footerview, null);
        ListScrollBar myScrollBar = new ListScrollBar();
        myScrollBar.setFadingEnabled(mListView, true);
        mCommentListWrap = new AppCommentListWrap(mListView, this);
        mCommentsAdapter = mCommentListWrap.getAdapter();
        mComments = mCommentListWrap.getComments();
    }

    /**
     * resetListView runs first so that all three callbacks write into the new list and adapter.
     */
    private void refreshAll() {
        resetListView();
        loadDetail();
        loadRelativeApps();
        MJLogger.d("detail_dbg", "refreshALl");
        loadComments();
    }

    /**
     * Sends mCommentContent and mCommentRating, which submitComment sets just before this call,
     * with the version from mAppDetail. The server's result code goes to onSendCommentResult.
     */
    private void sendComment() {
        new SendCommentRequest(mAppId, mCommentContent, mCommentRating, mAppDetail.getVersion(), MJAreaManager.getCurrentCityId()).enqueue(new MJHttpCallback<MJBaseRespResult>() {

            @Override
            protected void onFailed(MJException exception) {
                ToastTool.showStringRes(R.string.toast_send_comment_fail);
            }

            @Override
            protected void onSuccess(MJBaseRespResult respResult) {
                onSendCommentResult(respResult.getCode());
            }

        });
    }

    private void bindDetail(AppDetailInfoResult.AppDetailInfo appDetail) {
        String iconUrl = appDetail.getIcon();
        // The icon view is tagged with its URL before the image load is started.
        mIconView.setTag(iconUrl);
        loadImage(this, mIconView, iconUrl);
        mIconView.setBorder(true);
        mIconView.setBkgFrameResID(R.drawable.skin_icon_bg);
        mNameView.setText(appDetail.getName());

        mRatingBar.setRating(appDetail.getStars());
        mCommentCountView.setText(" (" + appDetail.getCommentcount() + "评论)");

        mVersionView.setText(getResources().getString(R.string.appstore_detail_version) + appDetail.getVersion());
        // The size label appends "M" to the server value; for example, "12.5" shows as the size
        // prefix plus "12.5M".
        mSizeView.setText(getResources().getString(R.string.appstore_detail_size) + appDetail.getSize() + "M");
        setDownloadNum(appDetail);
        // A new adapter is built from this detail's screenshot list on every bind.
        HorizontalListViewAdapter hsvAdapter = new HorizontalListViewAdapter(appDetail);
        mImageList.setAdapter(hsvAdapter);
        mDescView.setText(appDetail.getDescription());
    }

    /**
     * Rating is open only when AppUtil.isPrefEnabled() is true and mSoftState is 1 or 3, the open
     * and update states. Every other case hides the rating row and shows the cannot-comment hint.
     */
    private void updateCommentInputState() {
        if (AppUtil.isPrefEnabled()) {
            if (mSoftState == 1 || mSoftState == 3) {
                mRatingLayout.setVisibility(View.VISIBLE);
                mCommentEdit.setHint("");
                return;
            }
        }
        mRatingLayout.setVisibility(View.GONE);
        mCommentEdit.setHint(getString(R.string.skin_prompt_not_comment));
    }

    /**
     * Resolves each related app's state, keeps those not in state 1, and binds at most the first
     * three to the fixed slots. For example, five apps with two in state 1 fill all three slots;
     * four with none in state 1 show only the first three.
     */
    private void bindRelativeApps(List<AppInfoResult.AppInfo> relativeApps) {
        ArrayList<AppInfoResult.AppInfo> unInstalledRelatives = new ArrayList<AppInfoResult.AppInfo>();
        for (AppInfoResult.AppInfo appInfo : relativeApps) {
            // Entries without an app id skip resolution and keep their server softstate.
            if (!Utils.isEmptyOrNull(appInfo.getAppid())) {
                AppUtil.resolveSoftState(this, appInfo);
            }
            if (getAppInfoState(appInfo) != 1) {
                unInstalledRelatives.add(appInfo);
            }
        }

        // The section is hidden when every related app is in state 1.
        if (unInstalledRelatives.isEmpty() || unInstalledRelatives.size() == 0) {
            mRelativeAppsLayout.setVisibility(View.GONE);
        } else {
            mRelativeAppsLayout.setVisibility(View.VISIBLE);
        }

        // Only as many slots as there are kept apps get bound. With a single app, the second and
        // third icons get no image, name, tag or click listener.
        for (int i = 0; i < unInstalledRelatives.size(); i++) {
            if (i == 0) {
                String url = unInstalledRelatives.get(0).getIcon();
                loadImage(this, mFirstIcon, url);
                mFirstIcon.setBorder(true);
                mFirstIcon.setBkgFrameResID(R.drawable.skin_icon_bg);
                mFirstName.setText(unInstalledRelatives.get(0).getName());
                mFirstIcon.setOnClickListener(this);
                // The tag carries the AppInfo that onClick reads to open that app's detail page.
                mFirstIcon.setTag(unInstalledRelatives.get(0));
            } else if (i == 1) {
                String url = unInstalledRelatives.get(1).getIcon();
                loadImage(this, mSecondIcon, url);
                mSecondIcon.setBorder(true);
                mSecondIcon.setBkgFrameResID(R.drawable.skin_icon_bg);

                mSecondName.setText(unInstalledRelatives.get(1).getName());
                mSecondIcon.setOnClickListener(this);
                mSecondIcon.setTag(unInstalledRelatives.get(1));
            } else if (i == 2) {
                String url = unInstalledRelatives.get(2).getIcon();
                loadImage(this, mThirdIcon, url);
                mThirdIcon.setBorder(true);
                mThirdIcon.setBkgFrameResID(R.drawable.skin_icon_bg);

                mThirdName.setText(unInstalledRelatives.get(2).getName());
                mThirdIcon.setOnClickListener(this);
                mThirdIcon.setTag(unInstalledRelatives.get(2));
            }
        }
    }

    /**
     * Inflated with no parent and later added as the list header. The related-apps section starts
     * hidden and its loading layout visible until loadRelativeApps answers.
     */
    private void initHeaderView() {
        mHeaderView = (LinearLayout)mInflater.inflate(R.layout.appstore_item_listview_head, null);
        mIconView = (RemoteImageView)mHeaderView.findViewById(R.id.riv_appstore_title_icon);
        mNameView = (TextView)mHeaderView.findViewById(R.id.appName);
        mRatingBar = (RatingBar)mHeaderView.findViewById(R.id.appRating);
        mCommentCountView = (TextView)mHeaderView.findViewById(R.id.appCommentsNum);
        mDownloadBtn = (Button)mHeaderView.findViewById(R.id.app_detail_download);
        mImageList = (AppStoreHorizontalListView)mHeaderView.findViewById(R.id.image_hsv);
        mVersionView = (TextView)mHeaderView.findViewById(R.id.tv_version);

        mSizeView = (TextView)mHeaderView.findViewById(R.id.tv_size);
        mDownNumView = (TextView)mHeaderView.findViewById(R.id.tv_down_num);

        mFirstIcon = (RemoteImageView)mHeaderView.findViewById(R.id.riv_appstore_first_icon);
        mFirstName = (TextView)mHeaderView.findViewById(R.id.tv_appstore_first_name);

        mSecondIcon = (RemoteImageView)mHeaderView.findViewById(R.id.riv_appstore_second_icon);
        mSecondName = (TextView)mHeaderView.findViewById(R.id.tv_appstore_second_name);

        mThirdIcon = (RemoteImageView)mHeaderView.findViewById(R.id.riv_appstore_third_icon);
        mThirdName = (TextView)mHeaderView.findViewById(R.id.tv_appstore_third_name);

        mDescView = (TextView)mHeaderView.findViewById(R.id.tv_describe);

        mRelativeAppsLayout = (RelativeLayout)mHeaderView.findViewById(R.id.appBaseInfoPart3);
        mRelativeAppsLayout.setVisibility(View.GONE);
        mLoadLayout = (LinearLayout)mHeaderView.findViewById(R.id.layout_load);
        mLoadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the blank footer to leave space under the last comment for the bottom bar. It is 75dp
     * while the rating row or reply bar is visible and 45dp otherwise; at density 2.0 that is
     * 150px or 90px.
     */
    protected void updateFooterHeight() {
        // The views may not exist yet, for example when a receiver callback arrives early, so the
        // method does nothing then.
        if (mFooterView == null || mRatingLayout == null || mReplyBar == null) {
            return;
        }
        ViewGroup.LayoutParams params = mFooterView.getLayoutParams();
        if (mRatingLayout.getVisibility() == View.VISIBLE || mReplyBar.getVisibility() == View.VISIBLE) {// 评分
            if (params != null) {
                // When the height already matches, the method returns without a relayout or
                // adapter refresh.
                if (params.height == 75 * getResources().getDisplayMetrics().density) {
                    return;
                }
                // The dp value is scaled by screen density and truncated to int.
                params.height = (int)(75 * getResources().getDisplayMetrics().density);
                mFooterView.setLayoutParams(params);
                if (mCommentsAdapter != null) {
                    mCommentsAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (params != null) {
                if (params.height == 45 * getResources().getDisplayMetrics().density) {
                    return;
                }
                params.height = (int)(45 * getResources().getDisplayMetrics().density);
                mFooterView.setLayoutParams(params);
                if (mCommentsAdapter != null) {
                    mCommentsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 发送评论
    protected void submitComment() {

        // Leading and trailing whitespace is trimmed, so a blank-only comment gets the no-content
        // toast.
        String commentStr = AppUtil.trimOrEmpty(mCommentEdit.getText().toString());
        if (Utils.isEmptyOrNull(commentStr)) {
            ToastTool.showStringRes(R.string.skin_prompt_no_comment_content);
            return;
        }

        // The limit is checked on the raw box length, so 99 characters plus two spaces counts as
        // 101 and is rejected.
        if (mCommentEdit.length() > 100) {
            MJLogger.i(TAG, "评论字数: " + mCommentEdit + "超过了100字符限制");
            ToastTool.showMessage(getResources().getString(R.string.skin_prompt_commentStr_limit));
            return;
        }

        if (DeviceTool.isNetworkAvailable()) {
            mCommentContent = commentStr;
            // The star rating is truncated; 3.5 stars is sent as 3.
            mCommentRating = (int)mCommentRatingBar.getRating();
            MJLogger.d(TAG, "mSaveRating:" + mCommentRating);
            sendComment();
        } else {
            ToastTool.showStringRes(R.string.network_exception);
        }
    }

    /**
     * Starts the account login screen with this activity as the context.
     */
    protected void login() {
        AccountProvider.getInstance().startLoginActivity(this);
    }

    /**
     * Maps the state to a label and background; only state 4 disables the button. Any state
     * outside 1 to 5 leaves the button as it was.
     */
    protected void updateDownloadButton() {
        int state = getDetailState(mAppDetail);
        if (state == 5) {// 安装
            mDownloadBtn.setText(AppUtil.getStringRes(R.string.install));
            mDownloadBtn.setClickable(true);
            mDownloadBtn.setEnabled(true);
            mDownloadBtn.setBackgroundResource(R.drawable.common_btn_blue_selector);
        } else if (state == 4) {// 正在下载
            mDownloadBtn.setText(AppUtil.getStringRes(R.string.app_downloading));
            mDownloadBtn.setClickable(false);
            mDownloadBtn.setEnabled(false);
            mDownloadBtn.setBackgroundResource(R.drawable.common_btn_gray);
        } else if (state == 3) {// 更新
            mDownloadBtn.setText(AppUtil.getStringRes(R.string.update));
            mDownloadBtn.setClickable(true);
            mDownloadBtn.setEnabled(true);
            mDownloadBtn.setBackgroundResource(R.drawable.common_btn_red_selector);
        } else if (state == 1) {// 打开
            mDownloadBtn.setText(AppUtil.getStringRes(R.string.open));
            mDownloadBtn.setClickable(true);
            mDownloadBtn.setEnabled(true);
            mDownloadBtn.setBackgroundResource(R.drawable.common_btn_blue_selector);
        } else if (state == 2) {// 下载
            mDownloadBtn.setText(AppUtil.getStringRes(R.string.download));
            mDownloadBtn.setClickable(true);
            mDownloadBtn.setEnabled(true);
            mDownloadBtn.setBackgroundResource(R.drawable.common_btn_green_selector);
        }
    }

    /**
     * Counts of 10000 or more are shown in units of 万 (ten thousand). Float division keeps the
     * fraction, so 25000 shows as 2.5万. A non-numeric value falls into the catch, and the view is
     * not made visible.
     */
    protected void setDownloadNum(AppDetailInfoResult.AppDetailInfo appDetail) {
        String downloadNum = appDetail.getDownload();
        try {
            if (downloadNum != null) {
                int num = Integer.parseInt(downloadNum);
                if (num >= 10000) {
                    float tenThousands = num / 10000f;
                    if (mDownNumView != null) mDownNumView.setText(getResources().getString(R.string.skin_download_num) + tenThousands + "万");
                } else {
                    if (mDownNumView != null) mDownNumView.setText(getResources().getString(R.string.skin_download_num) + downloadNum + "次");
                }
            }
            if (mDownNumView != null) mDownNumView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            MJLogger.d(TAG, e.getMessage());
        }
    }

    /**
     * With AppUtil.isPrefEnabled() true, the emoji button, text box and send button show;
     * otherwise only the login layout shows.
     */
    protected void updateLoginState() {
        if (AppUtil.isPrefEnabled()) {
            mEmoticonBtn.setVisibility(View.VISIBLE);
            mCommentEdit.setVisibility(View.VISIBLE);
            mSendCommentBtn.setVisibility(View.VISIBLE);
            mLoginLayout.setVisibility(View.GONE);
        } else {
            mEmoticonBtn.setVisibility(View.GONE);
            mCommentEdit.setVisibility(View.GONE);
            mSendCommentBtn.setVisibility(View.GONE);
            mLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Code 0 is success. It closes the rating row, clears the box and reloads comments from the
     * first page so the new comment appears. Codes 2, 3, 5, 30 and 40 have their own toasts, and
     * any other code gets the generic failure toast.
     */
    protected void onSendCommentResult(int code) {
        String toast = null;
        switch (code) {
        case 0:
            toast = AppUtil.getStringRes(R.string.toast_send_comment_ok);
            mRatingLayout.setVisibility(View.GONE);
            mCommentEdit.setText("");
            // Resetting the token and the end flag makes loadComments replace the list instead of
            // appending to it.
            mLastToken = FIRSTTOKEN;
            mNoMoreComments = false;
            MJLogger.d("detail_dbg", "setValid");
            loadComments();

            break;
        case 2:
            toast = AppUtil.getStringRes(R.string.valid_toast_recomment);
            break;
        case 30:
            toast = AppUtil.getStringRes(R.string.valid_toast_user_closed);
            break;
        case 40:
            toast = AppUtil.getStringRes(R.string.valid_toast_user_forbid);
            break;
        case 3:
            toast = AppUtil.getStringRes(R.string.valid_toast_no_app);
            break;
        case 5:
            toast = AppUtil.getStringRes(R.string.appstore_detail_rating_tips);
            break;
        default:
            toast = getString(R.string.toast_send_comment_fail);
            break;
        }
        ToastTool.showMessage(toast);
    }

    /**
     * Reads the intent extras; "downLoadCategory" defaults to -1 and "fromAppId" may be null. The
     * "appName" value is read and discarded.
     */
    @Override
    protected void initCustomViews() {
        mAppId = getIntent().getStringExtra("appid");
        getIntent().getStringExtra("appName");
        mDownloadCategory = getIntent().getIntExtra("downLoadCategory", -1);
        mFromAppId = getIntent().getStringExtra("fromAppId");
    }

    @Override
    protected void initData() {

    }

    /**
     * Every button, the comment box and the refresh layout route to onClick; the box also reports
     * typing to onTextChanged.
     */
    @Override
    protected void initListener() {
        mListView.setOnScrollListener(this);
        mSendCommentBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        mCommentEdit.setOnClickListener(this);
        mCommentEdit.addTextChangedListener(this);
        mEmoticonBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mReplyCancelBtn.setOnClickListener(this);
        mRatingCancelBtn.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
    }

    /**
     * Sets the content view. On KitKat or later, it chooses how the window reacts to the soft
     * keyboard: adjust-pan on release "4.4.4" in full screen, otherwise AndroidBug5497Workaround.
     */
    @Override
    protected void initTitleBar() {
        setContentView(R.layout.appstore_detail_layout);
        if (DeviceTool.isKitKatOrLater()) {
            if (Build.VERSION.RELEASE.equals("4.4.4") && AppUtil.isFullScreen(this)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                new AndroidBug5497Workaround(this);
            }
        }
    }

    /**
     * The send button starts disabled and gray until onTextChanged sees text. initHeaderView must
     * run before initListView because initListView adds mHeaderView to the list.
     */
    @Override
    protected void initView() {
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBottomLayout = (LinearLayout)findViewById(R.id.buttomLayout);
        mBottomLayout.setVisibility(View.VISIBLE);
        mReplyBar = (RelativeLayout)findViewById(R.id.replyBar);
        TextView replyText = (TextView)findViewById(R.id.tv_reply_text);
        mReplyCancelBtn = (ImageButton)findViewById(R.id.btn_reply_cancle);
        mRatingLayout = (RelativeLayout)findViewById(R.id.ratingBar);
        mCommentRatingBar = (RatingBar)findViewById(R.id.appstore_icomment_ratingBar);
        mRatingCancelBtn = (ImageButton)findViewById(R.id.btn_rating_cancle);
        mEmoticonBtn = (ImageButton)findViewById(R.id.emoticonBtn);
        mCommentEdit = (EditText)findViewById(R.id.appstore_detail_edit_comment);
        mSendCommentBtn = (Button)findViewById(R.id.appstore_detail_send_comment_btn);
        mSendCommentBtn.setClickable(false);
        mSendCommentBtn.setEnabled(false);
        mSendCommentBtn.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
        mLoginLayout = (FrameLayout)findViewById(R.id.fl_loginbtn);
        mLoginBtn = (ImageView)findViewById(R.id.appstore_detail_loginbtn);
        // The emoji fragment is wired to the comment box so picked emoji go there; its panel
        // starts hidden.
        mEmotionFragment = (EmotionFragment)getSupportFragmentManager().findFragmentById(R.id.emoticonFragment);
        if (null != mEmotionFragment) {
            mEmotionFragment.setEditText(mCommentEdit);
            mEmotionFragment.setPanelVisibility(View.GONE);
        }
        mLoadingView = (LinearLayout)findViewById(R.id.layout_load);
        mRefreshLayout = (LinearLayout)findViewById(R.id.layout_appstore_refresh);
        mLoadingView.setVisibility(View.VISIBLE);
        mListView = (ListView)findViewById(R.id.app_listview);
        mListView.setDividerHeight(0);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setSelector(R.color.transparent);
        initHeaderView();
        initListView();
    }

    /**
     * AppUtil.canClick() can veto any click. The view's tag is read up front, but only the
     * related-app branch uses it.
     */
    @Override
    public void onClick(View v) {
        if (!AppUtil.canClick()) {
            return;
        }

        AppInfoResult.AppInfo appInfo = (AppInfoResult.AppInfo)v.getTag();

        if (v.equals(mSendCommentBtn)) {
            // When AppUtil.isPrefEnabled() is false, the send button leads to login instead.
            if (!AppUtil.isPrefEnabled()) {
                login();
            } else {
                // Sending is allowed only in state 1 or 3, matching updateCommentInputState. The
                // emoji panel and keyboard are closed first.
                if (mSoftState == 1 || mSoftState == 3) {
                    mEmotionFragment.setPanelVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(mCommentEdit.getApplicationWindowToken(), 0);
                    mEmoticonBtn.setBackgroundResource(R.drawable.add_emotion);
                    submitComment();
                } else {
                    ToastTool.showStringRes(R.string.skin_prompt_not_comment);
                }
            }

        } else if (v.equals(mEmoticonBtn)) {
            if (AppUtil.isPrefEnabled()) {
                if (mEmotionShown) {
                    setEmotionVisibility(false);
                } else {
                    setEmotionVisibility(true);
                }
            }
        } else if (v.equals(mCommentEdit)) {
            if (AppUtil.isPrefEnabled()) {
                setEmotionVisibility(false);
            }
        } else if (v.equals(mLoginBtn)) {
            AccountProvider.getInstance().startLoginActivity(this);
        } else if (v.equals(mReplyCancelBtn)) {
            // Cancelling a reply brings the rating row back in place of the reply bar.
            mRatingLayout.setVisibility(View.VISIBLE);
            mReplyBar.setVisibility(View.GONE);
        } else if (v.equals(mRatingCancelBtn)) {
            mRatingLayout.setVisibility(View.GONE);
            updateFooterHeight();
        } else if (v.equals(mDownloadBtn)) {
            handleDownloadAction();
        } else if (v.equals(mFirstIcon) || v.equals(mSecondIcon) || v.equals(mThirdIcon)) {
            if (appInfo != null) {
                // Opens another instance of this activity for the related app, passing the current
                // id as "fromAppId" and a category of -1.
                Intent intent = new Intent(this, AppStoreDetailActivity.class);
                intent.putExtra("appid", appInfo.getAppid());
                intent.putExtra("appName", appInfo.getName());
                intent.putExtra("fromAppId", mAppId);
                intent.putExtra("downLoadCategory", -1);
                intent.putExtra("formRelativeApp", true);
                startActivity(intent);
            }
        } else if (v.equals(mRefreshLayout)) {
            // Retry after a failed detail load: the loading view comes back and all three requests
            // run again on a fresh list.
            mRefreshLayout.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            refreshAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so mAppId and the other intent fields are set
        // before the base class runs.
        initCustomViews();
        super.onCreate(savedInstanceState);
        // The three requests are independent, and their callbacks may arrive in any order.
        loadDetail();
        loadRelativeApps();
        loadComments();
        instance = this;
        // The input manager is fetched after the views exist; it is used only from clicks and the
        // emoji toggle.
        mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }

        if (mLoadLayout.getVisibility() == View.VISIBLE) {
            mLoadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Besides the button, a finished download can change whether commenting is allowed, so the
     * input state and footer height are refreshed as well.
     */
    @Override
    public void onDownloadFinish() {
        if (mAppDetail != null) {
            AppUtil.resolveDetailSoftState(this, mAppDetail);
            updateDownloadButton();
        }
        updateCommentInputState();
        updateFooterHeight();
    }

    @Override
    public void onDownloading() {
        if (mAppDetail != null) {
            AppUtil.resolveDetailSoftState(this, mAppDetail);
            updateDownloadButton();
        }
    }

    @Override
    public void onInstalled() {
        if (mAppDetail != null) {
            AppUtil.resolveDetailSoftState(this, mAppDetail);
            updateDownloadButton();
        }
    }

    /**
     * When the emoji panel is open, back closes it and returns false without calling super, so the
     * activity stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MJLogger.i(TAG, " onKeyDown ");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mEmotionShown) {
            mEmotionFragment.setPanelVisibility(View.GONE);
            mEmoticonBtn.setBackgroundResource(R.drawable.add_emotion);
            mEmotionShown = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onReplaced() {
        if (mAppDetail != null) {
            AppUtil.resolveDetailSoftState(this, mAppDetail);
            updateDownloadButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MJLogger.d(TAG, "OnResume");
        // Login and app state are rechecked on every resume, so changes made while the activity
        // was in the background show up.
        updateLoginState();
        if (mAppDetail != null) {
            AppUtil.resolveDetailSoftState(this, mAppDetail);
            mSoftState = mAppDetail.getSoftstate();
            updateDownloadButton();
        }
        updateCommentInputState();
        updateFooterHeight();
    }

    /**
     * The end is reached when the visible rows cover the last index. For example, first 5 plus 6
     * visible reaches a total of 11.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            mScrolledToEnd = true;
            MJLogger.d("detail_dbg", "OnScroll");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when comments remain, at least one is shown, the end was
        // reached, scrolling is idle and no request is in flight.
        if (!mNoMoreComments && mComments != null && !mComments.isEmpty() && mScrolledToEnd && scrollState == SCROLL_STATE_IDLE) {
            if (!mLoadingComments) {
                loadComments();
                MJLogger.d("detail_dbg", "stateChange");
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even a single space, enables the send button; submitComment rejects
        // blank text later.
        if (s.length() > 0) {
            mSendCommentBtn.setClickable(true);
            mSendCommentBtn.setEnabled(true);
            mSendCommentBtn.setBackgroundResource(R.drawable.common_btn_corner_blue_selector);
        } else {
            mSendCommentBtn.setClickable(false);
            mSendCommentBtn.setEnabled(false);
            mSendCommentBtn.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
        }
    }

    public void onUninstalled() {
        if (mAppDetail != null) {
            AppUtil.resolveDetailSoftState(this, mAppDetail);
            updateDownloadButton();
        }
    }

    /**
     * Showing the panel hides the keyboard and swaps the icon to the text-entry image. Hiding it
     * refocuses the box, shows the keyboard and swaps the icon back.
     */
    public void setEmotionVisibility(boolean show) {
        if (show) {
            mEmotionFragment.setPanelVisibility(View.VISIBLE);
            mInputMethodManager.hideSoftInputFromWindow(mCommentEdit.getApplicationWindowToken(), 0);
            mEmoticonBtn.setBackgroundResource(R.drawable.add_words);
            mEmotionShown = true;
        } else {
            mEmotionFragment.setPanelVisibility(View.GONE);
            mCommentEdit.requestFocus();
            mInputMethodManager.showSoftInput(mCommentEdit, 0);
            mEmoticonBtn.setBackgroundResource(R.drawable.add_emotion);
            mEmotionShown = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Adapter for the horizontal screenshot strip. It keeps the detail's image list and sizes each
     * image from its reported width and height.
     */
    private class HorizontalListViewAdapter extends BaseAdapter {

        private List<AppDetailInfoResult.AppDetailImage> imageUrls = new ArrayList<AppDetailInfoResult.AppDetailImage>();

        private Float imageHeight;

        private float imageWidth;

        public HorizontalListViewAdapter(AppDetailInfoResult.AppDetailInfo appDetail) {
            // The default empty list is replaced by the detail's image list, which getCount and
            // getView then read directly.
            this.imageUrls = appDetail.getImg();
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by position; no image object is returned.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled item views keep their ViewHolder in the tag, so findViewById runs once per
            // inflated item.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.appstore_detail_horizontalview_item, null);
                holder.icon = (RemoteImageView)convertView.findViewById(R.id.riv_app_detail_imag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            String imageUrl = imageUrls.get(position).url;
            imageHeight = 331 * DeviceTool.getScreenDensity();

            // Width and height come from the server as strings. A value that does not parse throws
            // NumberFormatException out of getView.
            float imageWidth0 = Float.parseFloat(imageUrls.get(position).width);
            int imageHeight0 = Integer.parseInt(imageUrls.get(position).height);

            // 按固定高度 331dp 等比例缩放宽度
            imageWidth = imageWidth0 * 331 * DeviceTool.getScreenDensity() / imageHeight0;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)Math.ceil(imageWidth), (int)Math.ceil(imageHeight));
            // Each screenshot gets a 10dp left margin, which spaces them apart in the strip.
            params.setMargins((int)(10 * DeviceTool.getScreenDensity()), 0, 0, 0);
            holder.icon.setLayoutParams(params);

            loadImage(AppStoreDetailActivity.this, holder.icon, imageUrl);
            return convertView;
        }
    }

    /**
     * Holds the one image view in each screenshot item so recycled views skip the lookup.
     */
    public static class ViewHolder {
        public RemoteImageView icon;
    }

    static class ListScrollBar {

        /**
         * Turns scrollbar fading on or off for the given list.
         */
        public void setFadingEnabled(ListView l, Boolean enabled) {
            l.setScrollbarFadingEnabled(enabled);
        }
    }

}
