/*
 * Base screen for a skin's detail page. It shows a header with author and publish info above a
 * paged comment list. A bottom bar swaps between the download/login buttons and a comment input
 * with an emoticon panel, a rating bar and a reply bar. Comments load page by page through
 * loadComments when the list is scrolled to its end, and onCommentsLoaded appends each page and
 * advances the shared pageNumber/pageSize strings. Posting, replying, deleting and reporting run
 * as background tasks that build query strings and report the server's numeric code by toast; a
 * successful post or delete resets paging to page 1 and reloads. Keyboard, emoticon and input-bar
 * state are coordinated through mHandler messages, the resize listener and the back-key overrides.
 * This class never assigns skinInfo, skinPath, fromSource, commentEnabled or replyEnabled, so they
 * must be set before the methods that read them run.
 */
package com.dradenix.skinshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.dradenix.ResizeRelativeLayout;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.common.MJProperty;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.payload.AllHasPaySkinRequest;
import com.dradenix.http.skinstore.GetSkinCommentsRequest;
import com.dradenix.http.skinstore.SkinCommentDeleteRequest;
import com.dradenix.http.skinstore.SkinCommentReportRequest;
import com.dradenix.http.skinstore.SkinCommentSendGetRequest;
import com.dradenix.http.skinstore.SkinCommentSendRequest;
import com.dradenix.mjweather.library.AndroidBug5497Workaround;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SKinCommentListviewWrap;
import com.dradenix.skinshop.entiy.SkinCommentsInfo;
import com.dradenix.skinshop.entiy.SkinPayedStateMgr;
import com.dradenix.skinshop.entiy.SkinPullParser;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.skinshop.util.Util;
import com.dradenix.skinshop.util.XmlParser;
import com.dradenix.skinshop.view.SkinEmotionFragment;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.webview.BrowserActivity;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements TextWatcher, the scroll listener and the click listener itself, so one instance
 * handles send-button enabling, paging on scroll and every bottom-bar and header click registered
 * in bindListeners.
 */
public class SkinDetailBaseActivity extends SkinBaseFragmentActivity implements TextWatcher, AbsListView.OnScrollListener, View.OnClickListener {

    public static final int FROM_SKIN_DETAIL = 2;
    protected String skinPath;
    protected String fromSource;
    protected Button downloadButton;
    protected ImageView downloadLoginButton;
    protected LinearLayout headView;
    protected SkinSDInfo skinInfo;
    protected TextView authorNameView;
    protected TextView publishTimeView;
    protected ImageView othersCommentDivider;
    protected LinearLayout othersCommentLayout;
    protected TextView installHintView;
    protected ProgressBar downloadProgressBar;
    protected TextView downloadPercentView;
    protected LinearLayout progressLayout;
    protected ImageView downloadCancelButton;
    protected LinearLayout bottomLayout;
    protected LinearLayout footerView;
    /**
     * Set from parseTotalCount on every successful page load, so -1 means the response carried no
     * readable comments count and 0 means none; onCommentsLoaded shows the count only when it is
     * neither.
     */
    protected int commentTotalCount;
    protected TextView commentsNumView;
    protected SKinCommentListviewWrap commentListWrap;
    protected ListView commentListView;
    protected SKinCommentListviewWrap.CommentsAdapter commentsAdapter;
    protected EditText commentEditText;
    protected String commentContent;
    protected String commentScore;
    protected SkinCommentsInfo replyTarget;
    protected TextView replyTextView;
    protected SkinEmotionFragment emotionFragment;
    protected InputMethodManager inputMethodManager;
    protected Button sendButton;
    protected ImageButton emoticonButton;
    protected ImageView loginButton;
    protected RelativeLayout replyBar;
    protected RelativeLayout ratingLayout;
    protected ImageButton replyCancelButton;
    protected RatingBar commentRatingBar;
    protected ImageButton ratingCancelButton;
    /**
     * Guards onScroll from starting a second page request while one is in flight; set in
     * loadComments and cleared in each of its callbacks and in onCommentsLoaded.
     */
    protected Boolean isLoadingComments = false;
    /**
     * Both paging values are kept as strings because they go straight into GetSkinCommentsRequest;
     * a reset to page 1 only changes pageNumber, and pageSize keeps growing.
     */
    protected String pageNumber = "1";
    protected String pageSize = "10";
    protected List<SkinCommentsInfo> commentsList = new ArrayList<SkinCommentsInfo>();
    protected RelativeLayout loadingView = null;
    /**
     * Once true, onScroll stops asking for more pages; it is set when the loaded list already
     * covers commentTotalCount and cleared when a post or delete forces a reload from page 1.
     */
    protected Boolean allCommentsLoaded = false;
    /**
     * Holds a CmtType ordinal rather than the enum; only Comment (0) and Recomment (1) are stored
     * here, and the value decides which request sendComment starts and whether the rating bar is
     * shown.
     */
    protected int commentType = CmtType.Comment.ordinal();
    /**
     * Mirrors whether the emoticon panel is closed; setEmotionVisibility keeps it in step, and the
     * back-key handlers and the keyboard-resize message read it before acting.
     */
    protected boolean emotionHidden = true;
    /**
     * Main-thread handler for three message codes: 1 opens the reply input for replyTarget, 3
     * carries a keyboard state from the resize listener in arg1, and 4 reopens the comment input
     * after the discard dialog is cancelled.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Both flags default to false and this class never sets them, so unless they
                    // are assigned elsewhere a reply request only shows the not-allowed toast.
                    if ((!commentEnabled) && (!replyEnabled)) {
                        Toast.makeText(SkinDetailBaseActivity.this, getResources().getString(R.string.skin_prompt_not_reply), Toast.LENGTH_SHORT).show();
                    } else {
                        // Closing the emoticon panel first also focuses the edit box and asks for
                        // the soft keyboard, before the bar is switched to its input layout.
                        setEmotionVisibility(false);
                        showDownloadBar();
                        commentEditText.requestFocus();
                        inputMethodManager.showSoftInput(commentEditText, 0);
                        // replyTarget was stored by the list's onSaveToSd callback just before
                        // this message was posted 200 ms later, so it is the comment being
                        // answered.
                        replyTextView.setText(getResources().getString(R.string.reply) + replyTarget.name + "：");
                        // Switching to Recomment makes sendComment start a reply request; the
                        // rating bar is hidden because replies carry no score.
                        commentType = CmtType.Recomment.ordinal();
                        ratingLayout.setVisibility(View.GONE);
                        replyBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    switch (msg.arg1) {
                        // arg1 2 comes from the resize listener when the new height is larger than
                        // the old one, which it treats as the keyboard closing.
                        case 2:
                            // With the emoticon panel open the layout also grows when the keyboard
                            // hides, so the input bar is only collapsed when the panel is closed.
                            if (emotionHidden) {
                                hideCommentInput();
                                // backDialog is checked so a second resize while the discard
                                // dialog is up does not open another one.
                                if (!TextUtils.isEmpty(commentEditText.getText().toString()) && (backDialog == null || !backDialog.isShowing()))
                                    confirmExit();
                            }
                            break;
                    }
                    break;
                case 4:
                    // Reached 100 ms after the discard dialog's cancel button, reopening the input
                    // so the kept text can be edited again.
                    setEmotionVisibility(false);
                    showCommentInput();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Holds the last dialog shown by confirmExit so the resize message can tell whether one is
     * already on screen.
     */
    protected MJDialog backDialog;
    /**
     * Only read in this class; Java initialises both flags to false and nothing here assigns them.
     */
    protected boolean commentEnabled;
    protected boolean replyEnabled;

    private Boolean isLoadingPaidSkins;
    protected ResizeRelativeLayout resizeLayout;
    protected LayoutInflater layoutInflater;

    @Override
    protected boolean useStatusBarImmersion() {
        return true;
    }

    public SkinDetailBaseActivity() {
        super();
        SkinShopPref.getInstance().isLogin();
    }

    @Override
    @SuppressLint("NewApi")
    protected void setContentLayout() {
        setContentView(R.layout.skin_detail_layout);
        if (DeviceTool.isKitKatOrLater()) {
            // The string comparison is exact, so a release reported with any other text falls
            // through to the workaround.
            if (Build.VERSION.RELEASE.equals("4.4.4") && isGoogleInputMethod(this)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                new AndroidBug5497Workaround(this);
            }
        }
    }

    @Override
    protected void initView() {
        // initView must run before initCommentList and bindListeners, since both use the views and
        // the inflater set here.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be added as the list header; fields marked as taken
        // from headView scroll with the list, the rest come from the activity layout.
        headView = (LinearLayout) layoutInflater.inflate(R.layout.skin_item_listview_head, null);
        authorNameView = (TextView) headView.findViewById(R.id.skinAuthorName);
        publishTimeView = (TextView) headView.findViewById(R.id.skinPublishTimeOnly);
        LinearLayout mLinBlur = (LinearLayout) headView.findViewById(R.id.LinearLayoutIntroduction);

        RelativeLayout relativeLayout2Show = (RelativeLayout) headView.findViewById(R.id.skinBaseInfoPart2);
        TextView skinDownloadNumView = (TextView) headView.findViewById(R.id.skinDownLoadNum);
        installHintView = (TextView) headView.findViewById(R.id.skin_install_hint);

        downloadProgressBar = (ProgressBar) findViewById(R.id.skin_download_progressbar);
        downloadPercentView = (TextView) findViewById(R.id.skin_download_precent);
        progressLayout = (LinearLayout) findViewById(R.id.skin_detail_layout_progress);
        downloadCancelButton = (ImageView) findViewById(R.id.skin_detail_download_cancel);
        downloadButton = (Button) findViewById(R.id.skin_detail_download);
        FrameLayout downLoadLayout = (FrameLayout) findViewById(R.id.download_detail_fl_login);

        othersCommentDivider = (ImageView) headView.findViewById(R.id.tv_author_others_comment_divider);
        othersCommentLayout = (LinearLayout) headView.findViewById(R.id.tv_author_others_comment_ll);
        bottomLayout = (LinearLayout) findViewById(R.id.buttomLayout);
        commentEditText = (EditText) findViewById(R.id.skin_detail_edit_comment);
        MJMultipleStatusLayout emptyView = (MJMultipleStatusLayout) findViewById(R.id.status_layout);

        progressLayout.setVisibility(View.GONE);
        loadingView = (RelativeLayout) layoutInflater.inflate(R.layout.skin_loading_view, null);
        commentsNumView = (TextView) headView.findViewById(R.id.skinCommentsNum);
        replyTextView = (TextView) findViewById(R.id.tv_reply_text);
        sendButton = (Button) findViewById(R.id.skin_detail_send_comment_btn);
        // The send button starts disabled and grey; onTextChanged enables it once the edit box
        // holds text.
        sendButton.setClickable(false);
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
        emoticonButton = (ImageButton) findViewById(R.id.emoticonBtn);
        loginButton = (ImageView) findViewById(R.id.skin_detail_loginbtn);
        FrameLayout bottomLoginLayout = (FrameLayout) findViewById(R.id.fl_loginbtn);
        downloadLoginButton = (ImageView) findViewById(R.id.skin_download_detail_loginbtn);
        resizeLayout = (ResizeRelativeLayout) findViewById(R.id.skin_rize_layout);
        replyBar = (RelativeLayout) findViewById(R.id.replyBar);
        ratingLayout = (RelativeLayout) findViewById(R.id.ratingBar);
        replyCancelButton = (ImageButton) findViewById(R.id.btn_reply_cancle);
        commentRatingBar = (RatingBar) findViewById(R.id.skin_icomment_ratingBar);
        ratingCancelButton = (ImageButton) findViewById(R.id.btn_rating_cancle);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The layout must contain this fragment, or the next line throws because the lookup
        // returns null.
        emotionFragment = (SkinEmotionFragment) supportFragmentManager.findFragmentById(R.id.emoticonFragment);
        // Emoticons picked in the fragment are written into commentEditText.
        emotionFragment.setEditText(commentEditText);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initCommentList();
    }

    /**
     * Builds the comment list: the header is added before the list wrap is created, and
     * commentsList is pointed at the wrap's own list so pages appended in onCommentsLoaded land in
     * the list the wrap hands out.
     */
    private void initCommentList() {
        commentListView = (ListView) findViewById(R.id.skin_listview);
        commentListView.setDividerHeight(0);
        commentListView.setBackgroundColor(Color.WHITE);
        commentListView.setSelector(R.color.transparent);
        // Adding the header makes it count in totalItemCount, which onScroll compares against.
        commentListView.addHeaderView(headView);
        // footerView 占位的高度
        footerView = (LinearLayout) layoutInflater.inflate(R.layout.skin_detail_blank_footerview, null);
        // 启用滚动条淡出
        ListScrollBar listScrollBar = new ListScrollBar();
        listScrollBar.setFadingEnabled(commentListView, true);
        commentListWrap = new SKinCommentListviewWrap(commentListView, this, "skin");
        commentsAdapter = commentListWrap.getAdapter();
        // Replaces the empty list created at field initialisation; any reference taken before this
        // call would point at the old list.
        commentsList = commentListWrap.getComments();
    }

    @Override
    protected void initData() {

    }

    /**
     * Returns true only when an enabled input method whose package name contains the checked
     * prefix has a subtype equal to the current one; any exception is logged and gives false, as
     * does a missing manager or current subtype.
     */
    private boolean isGoogleInputMethod(Activity act) {
        try {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.getCurrentInputMethodSubtype() != null) {
                List<InputMethodInfo> infos = imm.getEnabledInputMethodList();
                if (infos != null && infos.size() > 0) {
                    for (InputMethodInfo ii : infos) {
                        if (ii.getPackageName() != null && ii.getPackageName().contains("com.google.android.inputmethod")) {
                            if (ii.getSubtypeCount() > 0) {
                                for (int i = 0; i < ii.getSubtypeCount(); i++) {
                                    InputMethodSubtype im = ii.getSubtypeAt(i);
                                    InputMethodSubtype cim = imm.getCurrentInputMethodSubtype();
                                    // The current subtype is fetched again for each candidate and
                                    // compared with equals, so a match on any enabled method of
                                    // that package ends the search.
                                    if (im.equals(cim)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("SkinDetailBaseActivity", e);
        }
        return false;
    }

    /**
     * 加载用户购买过的皮肤
     */
    private void loadPaidSkins() {
        new AllHasPaySkinRequest(SkinShopPref.getInstance().getAccountName()).execute(
                new MJBaseHttpCallback<String>() {
                    @Override
                    protected void onSuccess(String response) {
                        try {
                            // A parse failure is swallowed, so the buy count and payed-skin list
                            // stay unchanged but the state check below still runs.
                            ArrayList<String> list = XmlParser.getInstance()
                                    .getSkinIds(response);
                            // The count is only updated for a non-null list, while the list
                            // itself, null or not, is passed on to SkinPayedStateMgr.
                            if (null != list)
                                SkinShopPref.getInstance().setBuyNumber(
                                        list.size());

                            // 更新皮肤购买信息；
                            SkinPayedStateMgr.getInstance().setPayedSkins(list);

                        } catch (Exception e) {
                        }

                        isLoadingPaidSkins = false;

                        // Uses the installed skin ids to see whether the current skin still needs
                        // downloading; only then is the hook called, on success and on failure
                        // alike.
                        if (getSkinState(skinInfo, SkinUtil.getInstalledSkinIds()) == SkinBaseFragment.SkinState.download)
                            onPayedSkinUpdated();
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        isLoadingPaidSkins = false;
                        if (getSkinState(skinInfo, SkinUtil.getInstalledSkinIds()) == SkinBaseFragment.SkinState.download)
                            onPayedSkinUpdated();
                    }
                });

    }

    /**
     * Empty hook called after the bought-skins refresh when the shown skin is still in the
     * download state.
     */
    protected void onPayedSkinUpdated() {

    }

    /**
     * Applies a parsed page: it updates the count header, removes the loading footer once
     * everything is loaded, then appends the page and advances the paging values.
     */
    private void onCommentsLoaded(List<SkinCommentsInfo> commentsInfoList) {
        // commentTotalCount is -1 when the response had no readable count, so neither 0 nor -1
        // shows the header count.
        if (commentTotalCount != 0 && commentTotalCount != -1) {
            commentsNumView.setVisibility(View.VISIBLE);
            othersCommentDivider.setVisibility(View.VISIBLE);
            othersCommentLayout.setVisibility(View.VISIBLE);
            commentsNumView.setText(" (" + commentTotalCount + "评论)");
            commentListWrap.setTotalCommentCount("" + commentTotalCount);
        }

        try {
            // The size check runs before this page is appended. With a total of 12 and page sizes
            // of 10: page 1 brings 10, page 2 brings 2 (check 10 ≥ 12 fails), and only the next
            // response finds 12 ≥ 12 and removes the footer. It also requires exactly two footers.
            if (commentListView != null && commentsList != null &&
                    commentsList.size() >= commentTotalCount && loadingView != null &&
                    commentListView.getFooterViewsCount() == 2) {
                commentListView.removeFooterView(loadingView);
                adjustFooterHeight();
                allCommentsLoaded = true;
            }

        } catch (Exception e) {
        }

        isLoadingComments = false;
        if (commentsInfoList != null) {
            if (commentsList != null) {
                // Page 1 replaces the list, so the reload after a post or delete does not
                // duplicate comments; later pages are appended.
                if (pageNumber.equals("1")) {
                    commentsList.clear();
                }
                commentsList.addAll(commentsInfoList);
            }
            this.commentsAdapter.notifyDataSetChanged();
            // The next page number comes from pageSize, not pageNumber: starting from "1"/"10" the
            // values become "11"/"20", then "21"/"30", and so on.
            pageNumber = String.valueOf(Integer.parseInt(pageSize) + 1);
            pageSize = String.valueOf(Integer.parseInt(pageSize) + 10);
        }
    }

    @Override
    protected void bindListeners() {
        ratingLayout.setOnClickListener(this);
        this.commentListView.setOnScrollListener(this);
        this.sendButton.setOnClickListener(this);
        this.commentEditText.setOnClickListener(this);
        this.emoticonButton.setOnClickListener(this);
        this.commentEditText.addTextChangedListener(this);
        this.loginButton.setOnClickListener(this);
        this.downloadLoginButton.setOnClickListener(this);
        this.replyCancelButton.setOnClickListener(this);
        this.ratingCancelButton.setOnClickListener(this);
        this.installHintView.setOnClickListener(this);
        commentListWrap
                .setListener(new SKinCommentListviewWrap.CommentListener() {
                    public void onCommentClick(SkinCommentsInfo commentsInfo) {
                    }

                    @Override
                    public void onSaveToSd(SkinCommentsInfo commentsInfo) {
                        // The comment to answer is stored before the delayed message, which reads
                        // it in handleMessage case 1.
                        replyTarget = commentsInfo;
                        // Posted after 200 ms instead of run directly, so the input bar opens
                        // after the list's own click handling is done.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 200L);
                    }

                    public void onUserClick(
                            SkinCommentsInfo commentsInfo) {
                    }

                    @Override
                    public void onDelete(SkinCommentsInfo commentsInfo) {
                        // Delete and report run off the main thread; their toasts and any reload
                        // happen in onPostExecute.
                        new SendCommentOptTask(CmtType.Delete, commentsInfo)
                                .execute(ThreadType.NORMAL_THREAD);
                    }

                    @Override
                    public void onReport(SkinCommentsInfo commentsInfo) {
                        new SendCommentOptTask(CmtType.Report, commentsInfo)
                                .execute(ThreadType.NORMAL_THREAD);
                    }

                    // 皮肤评论没有禁言操作
                    @Override
                    public void onGag(SkinCommentsInfo commentsInfo) {
                    }

                    @Override
                    public void onUnGag(SkinCommentsInfo commentsInfo) {
                    }
                });
        this.resizeLayout
                .setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
                    @Override
                    public void onResize(int w, int h,
                                         int oldw, int oldh) {
                        // 高度变小说明软键盘弹出
                        int keyboardState = h > oldh ? 2 : 1;
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = keyboardState;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Wraps the scrollbar-fading setter for the comment list.
     */
    static class ListScrollBar {
        public void setFadingEnabled(ListView listview, Boolean fadingEnabled) {
            listview.setScrollbarFadingEnabled(fadingEnabled);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!allCommentsLoaded
                && commentsList != null
                && !commentsList.isEmpty()
                && (firstVisibleItem + visibleItemCount >= totalItemCount && !isLoadingComments))
            loadComments();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Colours the send button blue while the box has text and grey when it is empty; the button
     * stays clickable in both cases but is disabled when empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            sendButton.setClickable(true);
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(R.drawable.common_btn_corner_blue_selector);
        } else {
            sendButton.setClickable(true);
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.liveview_comment_gray_btn);
        }
    }

    /**
     * Logged-in users see the rating bar only for a new comment, not a reply, and get no hint;
     * logged-out users lose the rating bar and see the not-logged-in hint.
     */
    protected void updateCommentHint() {
        SkinShopPref preference = SkinShopPref.getInstance();
        if (preference.isLogin()) {
            if (commentType == CmtType.Comment.ordinal())
                ratingLayout.setVisibility(View.VISIBLE);
            else
                ratingLayout.setVisibility(View.GONE);
            commentEditText.setHint("");
        } else {
            ratingLayout.setVisibility(View.GONE);
            commentEditText.setHint(getString(R.string.skin_prompt_not_comment_hint));
        }
    }

    /**
     * Sets the placeholder footer to 75 dp when the rating or reply bar is showing and 45 dp
     * otherwise, in pixels through the screen density. With density 2 that is 150 px or 90 px.
     * Both branches leave the height unchanged when it already equals 45 dp.
     */
    protected void adjustFooterHeight() {
        if (footerView == null || ratingLayout == null || replyBar == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = this.footerView.getLayoutParams();
        if (ratingLayout.getVisibility() == View.VISIBLE || replyBar.getVisibility() == View.VISIBLE) {
            // Compared as a float against the int height, so the test only passes when the product
            // is not a whole number matching the current height.
            if (layoutParams != null && layoutParams.height != 45 * getResources().getDisplayMetrics().density) {
                layoutParams.height = (int) (75 * getResources().getDisplayMetrics().density);
                this.footerView.setLayoutParams(layoutParams);
                if (commentsAdapter != null) {
                    commentsAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (layoutParams != null && layoutParams.height != 45 * getResources().getDisplayMetrics().density) {
                layoutParams.height = (int) (45 * getResources().getDisplayMetrics().density);
                this.footerView.setLayoutParams(layoutParams);
                if (commentsAdapter != null) {
                    commentsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Checks run in order: empty text (with a different toast for comment and reply), a built-in
     * skin or a path starting with the checked prefix, more than 100 characters, then network.
     * Only when all pass is a request started.
     */
    protected void sendComment() {
        String commentContentStr = Util.trimToEmpty(this.commentEditText.getText().toString());
        if (Util.isNullOrEmpty(commentContentStr) && this.commentType == CmtType.Comment.ordinal())
            Toast.makeText(this, R.string.skin_prompt_no_comment_content, Toast.LENGTH_SHORT).show();
        else if (Util.isNullOrEmpty(commentContentStr) && this.commentType == CmtType.Recomment.ordinal())
            Toast.makeText(this, R.string.comment_content_null, Toast.LENGTH_SHORT).show();
        else if (!Util.isNullOrEmpty(this.skinPath) && (SkinUtil.isBuiltInSkin(this.skinPath) || this.skinPath.startsWith("ORGF")))
            Toast.makeText(this, getResources().getString(R.string.skin_prompt_default), Toast.LENGTH_SHORT).show();
        else {
            // Counts characters in the untrimmed box, so surrounding spaces count toward the 100
            // limit even though the trimmed text is sent.
            if (this.commentEditText.length() > 100) {
                Toast.makeText(this, getResources().getString(R.string.skin_prompt_commentStr_limit), Toast.LENGTH_SHORT).show();
            } else {
                if (DeviceTool.isNetworkAvailable()) {
                    this.commentContent = commentContentStr;
                    if (this.commentType == CmtType.Comment.ordinal()) {
                        // The rating is sent as its float text, so four stars become "4.0";
                        // replies send no score.
                        this.commentScore = String.valueOf(this.commentRatingBar.getRating());
                        new SendCmtAndRecmtTask().execute(ThreadType.NORMAL_THREAD, new String[]{CmtType.Comment.toString()});
                    } else if (this.commentType == CmtType.Recomment.ordinal()) {
                        new SendCmtAndRecmtTask().execute(ThreadType.NORMAL_THREAD, new String[]{CmtType.Recomment.toString()});
                    }
                    // The box is cleared and the bar collapsed as soon as the task starts, before
                    // the server answers; a failure only shows a toast and the text is not
                    // restored.
                    this.commentEditText.setText("");
                    hideCommentInput();
                } else {
                    Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens the input bar with the keyboard, then refreshes the hint and rating bar for the login
     * state and resizes the footer to match the bars now showing.
     */
    protected void showCommentInput() {
        showDownloadBar();
        commentEditText.requestFocus();
        inputMethodManager.showSoftInput(commentEditText, 0);
        //判断是否登录
        updateCommentHint();
        adjustFooterHeight();
    }

    /**
     * A back press while the emoticon panel is showing is consumed here: it closes the panel and
     * the input bar, and if text remains it asks whether to discard it instead of leaving.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 如果点击后退键时，表情还显示着，则把表情隐藏
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (emotionFragment.getContainerVisibility() == View.VISIBLE) {
                emotionFragment.setContainerVisibility(View.GONE);
                emoticonButton.setBackgroundResource(R.drawable.add_emotion);
                hideCommentInput();
                emotionHidden = true;
                if (!TextUtils.isEmpty(commentEditText.getText().toString()))
                    confirmExit();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Back with the emoticon panel open only closes the panel and consumes the key; otherwise the
     * superclass handles it but false is returned either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!emotionHidden) {
                emotionFragment.setContainerVisibility(View.GONE);
                emoticonButton.setBackgroundResource(R.drawable.add_emotion);
                emotionHidden = true;
                return true;
            }
        }
        super.onKeyDown(keyCode, event);
        return false;
    }

    /**
     * With an empty box the activity finishes; otherwise a dialog asks whether to discard the
     * comment or reply. Confirming clears the text and collapses the bar without finishing, and
     * cancelling posts message 4 to reopen the input.
     */
    protected void confirmExit() {
        if (TextUtils.isEmpty(commentEditText.getText().toString())) {
            finish();
        } else {
            // The wording depends on commentType, so a pending reply gets its own message.
            String message = commentType == CmtType.Recomment.ordinal() ? getString(R.string.skin_back_recmt) : getString(R.string.skin_back_confim);
            MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
            builder.setTitleRes(R.string.first_run_dlg_title)
                    .setMessage(message)
                    .setPositiveTextRes(R.string.ok)
                    .setNegativeTextRes(R.string.cancel)
                    .setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                            commentEditText.setText("");
                            hideCommentInput();
                        }
                    })
                    .setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                            Message msg = new Message();
                            msg.what = 4;
                            mHandler.sendMessageDelayed(msg, 100L);
                        }
                    });
            // Stored so the keyboard-resize handler can tell a dialog is already open.
            backDialog = builder.show();
        }
    }

    /**
     * Collapses the bottom bar back to the download and login buttons. setEmotionVisibility(false)
     * asks for the keyboard, so the hide call must come after it for the keyboard to end up
     * closed.
     */
    protected void hideCommentInput() {
        downloadButton.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        setEmotionVisibility(false);
        inputMethodManager.hideSoftInputFromWindow(commentEditText.getApplicationWindowToken(), 0);
        emoticonButton.setVisibility(View.GONE);
        commentEditText.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        // The reply and rating bars are both hidden, but commentType is not reset here, so a reply
        // in progress stays a reply.
        if (replyBar != null && replyBar.getVisibility() == View.VISIBLE) {
            replyBar.setVisibility(View.GONE);
        }
        if (ratingLayout != null && ratingLayout.getVisibility() == View.VISIBLE) {
            ratingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Despite its name it shows the comment input row, with the emoticon button, edit box and send
     * button, and hides the download and login buttons.
     */
    protected void showDownloadBar() {
        downloadButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        emoticonButton.setVisibility(View.VISIBLE);
        commentEditText.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs a delete or report for one comment in the background and shows the result by toast;
     * other types do nothing.
     */
    protected class SendCommentOptTask extends MJAsyncTask<Void, Void, String> {
        private final CmtType optType;
        private SkinCommentsInfo targetComment;

        public SendCommentOptTask(CmtType type) {
            super(ThreadPriority.NORMAL);
            this.optType = type;
        }

        public SendCommentOptTask(CmtType type,
                                  SkinCommentsInfo commentsInfo) {
            this(type);
            this.targetComment = commentsInfo;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns null when there is no type, and also when an exception is caught below;
            // onPostExecute treats null as failure.
            if (this.optType == null) {
                return null;
            }

            try {
                // Parameters are appended as "&key=value" after the "?", in HashMap iteration
                // order, so the query reads "skin/SkinVoteReport?&SkinID=…&…" and the order of the
                // keys is not fixed.
                StringBuilder urlBuilder = new StringBuilder("skin/");
                Map map = new HashMap();
                map.put("SkinID", skinInfo.getId());
                switch (this.optType) {
                    case Report:
                        urlBuilder.append("SkinVoteReport?");
                        // Only non-empty identity fields of the reported comment are sent, so a
                        // comment with no snsId sends no ReportSnsID.
                        if (null != this.targetComment) {
                            if (!TextUtils.isEmpty(this.targetComment.userId)) {
                                map.put("ReportUserID", this.targetComment.userId);
                            }
                            if (!TextUtils.isEmpty(this.targetComment.snsId)) {
                                map.put("ReportSnsID", this.targetComment.snsId);
                            }
                            if (!TextUtils.isEmpty(this.targetComment.commentId)) {
                                map.put("CommentID", this.targetComment.commentId);
                            }
                        }
                        map.put("Platform", "1");
                        map.put("Version", MJProperty.getVersion());
                        map.put("UserID", SkinShopPref.getInstance().getProcessSkinId());
                        for (Object entry : map.entrySet()) {
                            urlBuilder.append("&").append(((Map.Entry) entry).getKey()).append("=").append(((Map.Entry) entry).getValue());
                        }
                        return new SkinCommentReportRequest(urlBuilder.toString()).executeSync();
                    case Delete:
                        urlBuilder.append("SkinVoteDelete?");
                        if (null != this.targetComment) {
                            if (!Util.isNullOrEmpty(this.targetComment.userId)) {
                                // This comment's user id is replaced by the later put of UserID
                                // below, so the request carries the process value rather than the
                                // author's id.
                                map.put("UserID", this.targetComment.userId);
                            }
                            if (!Util.isNullOrEmpty(targetComment.snsId)) {
                                map.put("SnsID", this.targetComment.snsId);
                            }
                            if (!Util.isNullOrEmpty(this.targetComment.commentId)) {
                                map.put("CommentID", this.targetComment.commentId);
                            }
                        }
                        map.put("Platform", "1");
                        map.put("Version", MJProperty.getVersion());
                        map.put("UserID", SkinShopPref.getInstance().getProcessSkinId());
                        for (Object entry : map.entrySet()) {
                            urlBuilder.append("&").append(((Map.Entry) entry).getKey()).append("=").append(((Map.Entry) entry).getValue());
                        }
                        return new SkinCommentDeleteRequest(urlBuilder.toString()).executeSync();
                    default:
                        break;
                }
                // Reached only for types other than Report and Delete, and such a result shows no
                // toast in onPostExecute.
                return "";
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                switch (this.optType) {
                    case Report:
                        // The server answers "0" on success; any other text, empty or null counts
                        // as failure.
                        if (!TextUtils.isEmpty(result) && "0".equals(result.trim())) {
                            Toast.makeText(SkinDetailBaseActivity.this, getString(R.string.sns_report_pictrue_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SkinDetailBaseActivity.this, getString(R.string.sns_send_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case Delete:
                        if (!TextUtils.isEmpty(result) && "0".equals(result.trim())) {
                            Toast.makeText(SkinDetailBaseActivity.this, getString(R.string.delete_comment_ok), Toast.LENGTH_SHORT).show();
                            // A successful delete restarts paging from page 1 so the removed
                            // comment disappears from the reloaded list.
                            pageNumber = "1";
                            allCommentsLoaded = false;
                            loadComments();
                        } else {
                            Toast.makeText(SkinDetailBaseActivity.this, getString(R.string.delete_comment_fail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Comment and Recomment are stored by ordinal in commentType; names are passed as strings to
     * SendCmtAndRecmtTask and turned back with valueOf, so renaming a constant changes both paths.
     */
    public enum CmtType {
        Comment, Recomment, Report, Delete, end;

        private CmtType() {
        }
    }

    /**
     * Posts a new comment or a reply in the background; the first argument is a CmtType name, and
     * the result text is turned into a code and message for showSendResult.
     */
    protected class SendCmtAndRecmtTask extends MJAsyncTask<String, Void, String> {
        private boolean isComment;

        public SendCmtAndRecmtTask() {
            super(ThreadPriority.NORMAL);
        }

        @Override
        protected String doInBackground(String... type) {
            // An empty argument array throws here, outside the try, while a null first entry
            // returns null and shows the send-failed toast.
            if (null == type[0]) {
                return null;
            }
            try {
                StringBuilder urlBuilder = new StringBuilder("skin/");
                Map map = new HashMap();
                SkinShopPref skinPref = SkinShopPref.getInstance();
                // Logged-in requests also carry the account id, an MD5 signature over the fields
                // joined into signStr with a fixed suffix, and the URL-encoded avatar and nickname
                // when present.
                if (skinPref.isLogin()) {
                    // The signature takes commentContent unencoded, while the Content parameter
                    // below is URL-encoded; both read the value set by sendComment before the task
                    // started.
                    String signStr = "Platform:1,Version:" + skinPref.getDeviceProperty() + ",UserID:" + SkinShopPref.getInstance().getProcessSkinId() + ",SnsID:" + skinPref.getAccountName() + ",SkinID:" + skinInfo.getId() + ",Content:" + commentContent + "SIGN_SALT_PLACEHOLDER";
                    map.put("SnsID", skinPref.getAccountName());
                    map.put("Encryption", Util.md5(signStr));
                    UserInfo userInfo = AccountProvider.getInstance().getUserInfo();
                    String headUrl = userInfo == null ? null : userInfo.face;
                    if (!TextUtils.isEmpty(headUrl))
                        map.put("FaceURL", URLEncoder.encode(headUrl, "UTF-8"));
                    String nickName = userInfo == null ? null : userInfo.nick;
                    if (!TextUtils.isEmpty(nickName))
                        map.put("NickName", URLEncoder.encode(nickName, "UTF-8"));
                }
                map.put("SkinID", skinInfo.getId());
                if (!TextUtils.isEmpty(commentContent)) {
                    map.put("Content", URLEncoder.encode(commentContent, "UTF-8"));
                }
                switch (CmtType.valueOf(type[0])) {
                    case Comment:
                        // Only the comment path sets isComment, so replies report as false to
                        // showSendResult.
                        this.isComment = true;
                        map.put("Score", commentScore);
                        map.put("Platform", "1");
                        map.put("Version", MJProperty.getVersion());
                        map.put("UserID", MJProperty.getProcessValueQ());
                        urlBuilder.append("SkinVoteComment?");
                        for (Object entry : map.entrySet()) {
                            urlBuilder.append("&").append(((Map.Entry) entry).getKey()).append("=").append(((Map.Entry) entry).getValue());
                        }
                        return new SkinCommentSendGetRequest(urlBuilder.toString()).executeSync();
                    case Recomment:
                        urlBuilder.append("SkinVoteReply?");
                        // Reply target fields are added only when present and non-empty; the
                        // nickname is URL-encoded like the content.
                        if (replyTarget != null && !Util.isNullOrEmpty(replyTarget.userId)) {
                            map.put("ReplyToUserID", replyTarget.userId);
                        }
                        if (replyTarget != null && !Util.isNullOrEmpty(replyTarget.snsId)) {
                            map.put("ReplyToSnsID", replyTarget.snsId);
                        }
                        if (replyTarget != null && !Util.isNullOrEmpty(replyTarget.name)) {
                            map.put("ReplyToNickName", URLEncoder.encode(replyTarget.name, "UTF-8"));
                        }
                        map.put("Platform", "1");
                        map.put("Version", MJProperty.getVersion());
                        map.put("UserID", MJProperty.getProcessValueQ());
                        for (Object entry : map.entrySet()) {
                            urlBuilder.append("&").append(((Map.Entry) entry).getKey()).append("=").append(((Map.Entry) entry).getValue());
                        }
                        return new SkinCommentSendRequest(urlBuilder.toString()).executeSync();
                    default:
                        break;
                }
                return "";
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (Util.isNullOrEmpty(result)) {
                    Toast.makeText(SkinDetailBaseActivity.this, getString(R.string.toast_send_comment_fail), Toast.LENGTH_SHORT).show();
                } else {
                    String message = null;
                    // The body is read as a numeric code on the first line and an optional message
                    // on the second, so "21" gives code 21 with an empty message.
                    String[] lines = result.trim().split("\n");
                    if (!Util.isNullOrEmpty(lines[0])) {
                        // The value is thrown away: this call exists so a non-numeric first line
                        // throws before any toast, and the catch below then shows nothing.
                        Integer.parseInt(lines[0]);
                    }
                    if ((lines.length == 1) && (!Util.isNullOrEmpty(lines[0]))) {
                        showSendResult(Integer.parseInt(lines[0]), "", this.isComment);
                    } else if ((lines.length > 1) && (!Util.isNullOrEmpty(lines[0]))) {
                        if (lines[1] != null) {
                            message = lines[1];
                        } else {
                            message = "";
                        }
                        showSendResult(Integer.parseInt(lines[0]), message, this.isComment);
                    }
                }
            } catch (Exception e) {
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Maps the server code to a toast. 0 clears the box and reloads from page 1; 21, 22, 25 and 52
     * have fixed texts; 99 keeps the server's second-line message, which is empty for a one-line
     * reply; any other code shows the generic failure.
     */
    protected void showSendResult(int errorCode, String message, boolean isComment) {
        switch (errorCode) {
            case 0:
                message = this.getString(R.string.toast_send_comment_ok);
                commentEditText.setText("");
                pageNumber = "1";
                allCommentsLoaded = false;
                loadComments();
                break;
            case 21:
                message = "评论间隔太短，请稍后再试！";
                break;
            case 22:
                message = "请勿重复提交评论！";
                break;
            case 25:
                message = "用户禁止发表评论!";
                break;
            case 52:
                message = "皮肤不可用，可能未激活或已删除";
                break;
            case 99:
                break;
            default:
                message = getString(R.string.toast_send_comment_fail);
                break;
        }

        // Shown for every code, including 99 with an empty message.
        Toast.makeText(this, (CharSequence) message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passing true shows the emoticon panel and hides the keyboard; false hides the panel, focuses
     * the box and asks for the keyboard. The emoticon button icon and emotionHidden are updated to
     * match either way.
     */
    public void setEmotionVisibility(boolean visibility) {
        if (visibility) {
            this.emotionFragment.setContainerVisibility(View.VISIBLE);
            this.inputMethodManager.hideSoftInputFromWindow(commentEditText.getApplicationWindowToken(), 0);
            this.emoticonButton.setBackgroundResource(R.drawable.add_words);
            this.emotionHidden = false;
        } else {
            this.emotionFragment.setContainerVisibility(View.GONE);
            commentEditText.requestFocus();
            commentEditText.setFocusableInTouchMode(true);
            commentEditText.setFocusable(true);
            this.inputMethodManager.showSoftInput(commentEditText, 0);
            this.emoticonButton.setBackgroundResource(R.drawable.add_emotion);
            this.emotionHidden = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called on the main thread for String events; only the bought-skin event name triggers a
     * refresh of the paid-skin list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skinYetBuyEvent(String event) {
        if (BusEvent.SKIN_YET_BUY_EVENT.name().equals(event)) {
            loadPaidSkins();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clicks arriving before Util's click interval has passed are dropped, so rapid taps on any
     * registered view are ignored.
     */
    @Override
    public void onClick(View view) {

        if (!Util.isClickIntervalPassed()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.skin_detail_send_comment_btn) {
            // Only the online-detail source with comments disabled is blocked; other sources reach
            // the login and length checks.
            if ("onlineDetail".equals(this.fromSource) && !commentEnabled) {
                Toast.makeText(this, getResources().getString(R.string.skin_prompt_not_comment), Toast.LENGTH_LONG).show();
            } else {
                SkinShopPref pref = SkinShopPref.getInstance();
                if (!pref.isLogin()) {
                    loginIfNeeded();
                } else {
                    // A reply keeps its Recomment type; any other value falls back to Comment
                    // before sending.
                    if (this.commentType != CmtType.Recomment.ordinal())
                        this.commentType = CmtType.Comment.ordinal();
                    // The same 100-character limit is checked again in sendComment; here it stops
                    // the keyboard and panel from being closed when the text is too long.
                    if (this.commentEditText.length() > 100) {
                        Toast.makeText(this, getResources().getString(R.string.skin_prompt_commentStr_limit), Toast.LENGTH_SHORT).show();
                    } else {
                        this.emotionFragment.setContainerVisibility(View.GONE);
                        inputMethodManager.hideSoftInputFromWindow(commentEditText.getApplicationWindowToken(), 0);
                        this.emoticonButton.setBackgroundResource(R.drawable.add_emotion);
                        sendComment();
                    }
                }
            }
        } else if (viewId == R.id.emoticonBtn) {
            SkinShopPref pref = SkinShopPref.getInstance();
            if (pref.isLogin()) {
                // Logged-out users get no response from the emoticon button.
                if (emotionHidden) {
                    setEmotionVisibility(true);
                } else {
                    setEmotionVisibility(false);
                }
            }
        } else if (viewId == R.id.skin_detail_edit_comment) {
            SkinShopPref pref2 = SkinShopPref.getInstance();
            if (pref2.isLogin()) {
                setEmotionVisibility(false);
            }
        } else if (viewId == R.id.btn_reply_cancle) {
            // Cancelling a reply goes back to a plain comment and brings the rating bar back in
            // place of the reply bar.
            this.commentType = CmtType.Comment.ordinal();
            this.ratingLayout.setVisibility(View.VISIBLE);
            this.replyBar.setVisibility(View.GONE);
        } else if (viewId == R.id.btn_rating_cancle) {
            // Closing the rating bar keeps the Comment type, so the comment is still sent with the
            // current rating, and the footer shrinks to match.
            this.commentType = CmtType.Comment.ordinal();
            this.ratingLayout.setVisibility(View.GONE);
            adjustFooterHeight();
        } else if (viewId == R.id.skin_download_detail_loginbtn) {
            AccountProvider.getInstance().startLoginActivity(this);
        } else if (viewId == R.id.skin_install_hint) {
            // Opens the skin tutorial page in the in-app browser, with the title from resources.
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("title", DeviceTool.getString(R.string.skin_tutorial));
            intent.putExtra("target_url", "http://cdn.skinshop.example/webpush/h5/app/skinintro/skinshops.html");
            startActivity(intent);
        }
    }

    /**
     * Requests the page given by pageNumber and pageSize for the current skin, so skinInfo must
     * already be set.
     */
    protected void loadComments() {
        // The flag is cleared when the request completes, whether it succeeds, returns empty,
        // fails to parse or fails.
        this.isLoadingComments = true;
        new GetSkinCommentsRequest(this.skinInfo.getId(), this.pageNumber, this.pageSize).execute(
                new MJBaseHttpCallback<String>() {
                    @Override
                    protected void onSuccess(String response) {
                        SkinDetailBaseActivity.this.isLoadingComments = false;
                        // An empty body clears the loading flag but leaves the list, the count and
                        // the paging values untouched.
                        if (!TextUtils.isEmpty(response)) {
                            // The count is parsed before the page is applied, so onCommentsLoaded
                            // sees the fresh total.
                            commentTotalCount = SkinDetailBaseActivity.this.parseTotalCount(response);
                            try {
                                SkinDetailBaseActivity.this.onCommentsLoaded(SkinPullParser.getInstance().parseComments(response));
                            } catch (Exception e) {
                                MJLogger.e("SkinDetailBaseActivity", e);
                            }
                        }
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        // A failed page load takes the loading footer off and clears
                        // isLoadingComments, so a later scroll can try again.
                        SkinDetailBaseActivity.this.isLoadingComments = false;
                        if (SkinDetailBaseActivity.this.commentListView != null && SkinDetailBaseActivity.this.loadingView != null)
                            SkinDetailBaseActivity.this.commentListView.removeFooterView(loadingView);
                    }
                });
    }

    /**
     * Scans the XML for a comments start tag and reads its totalCount attribute, so "<comments
     * totalCount=\"37\">" gives 37. An empty body, a body of just "2", a missing tag, a bad number
     * or any parse error gives -1, and if the tag appears twice the last one wins.
     */
    private int parseTotalCount(String respStr) {
        int totalCount = -1;
        if (!TextUtils.isEmpty(respStr) && !respStr.trim().equals("2")) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(respStr));
                int type = parser.getEventType();
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG && "comments".equals(parser.getName())) {
                        totalCount = Integer.parseInt(parser.getAttributeValue(null, "totalCount"));
                    }
                    type = parser.next();
                }
            } catch (Exception e) {
            }
        }

        return totalCount;
    }

    /**
     * Delegates to SkinUtil with this class's name as the tag.
     */
    protected static SkinBaseFragment.SkinState getSkinState(SkinSDInfo skin, List<String> localSkinList) {
        return SkinUtil.getSkinState(skin, localSkinList, "SkinDetailBaseActivity");
    }

    // 跳转登录页
    protected void loginIfNeeded() {
        AccountProvider.getInstance().startLoginActivity(this);
    }

    /**
     * Draws the layout into a screen-sized ARGB_4444 bitmap, two bytes per pixel, so a 1080×1920
     * screen needs about 4.1 MB. It returns null for a null layout or when creation or drawing
     * throws.
     */
    private Bitmap captureLayoutBitmap(LinearLayout linLayout) {
        if (linLayout == null)
            return null;
        try {
            int width = DeviceTool.getScreenWidth();
            int height = DeviceTool.getScreenHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bmp);
            linLayout.draw(canvas);
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Renders the header view to the given file at quality 100 and then recycles the bitmap; any
     * exception is swallowed and nothing is reported.
     */
    protected void saveDetailImage(String file) {
        try {
            // The drawing cache is cleared and rebuilt first so the header is drawn from its
            // current state, and cleared again afterwards.
            headView.destroyDrawingCache();
            headView.setDrawingCacheEnabled(true);
            headView.buildDrawingCache();
            Bitmap scroll = captureLayoutBitmap(headView);
            FileTool.writeBitmap(file, scroll, 100);
            if (null != scroll && !scroll.isRecycled()) {
                scroll.recycle();
            }
            headView.destroyDrawingCache();
        } catch (Exception e) {
        }

    }

    /**
     * Fills the header's author and publish-time texts. Either field is skipped when null, and the
     * author name is shown with a suffix string from resources.
     */
    protected void bindSkinInfo(SkinSDInfo skinInfo) {
        String author = skinInfo.getAuthor();
        String publishTime = skinInfo.getPublishTime();
        if (publishTime != null) {
            String date = null;
            try {
                // The stored time is parsed with the dotted year-month-day pattern and reformatted
                // with Chinese year, month and day markers; a parse failure leaves date null and
                // the raw string is shown instead.
                date = Util.formatDate(Util.parseDate(publishTime, "yyyy.MM.dd"), "yyyy年MM月dd日");
            } catch (ParseException e) {
            }
            if (date == null) {
                publishTimeView.setText(publishTime);
            } else {
                publishTimeView.setText(date);
            }
        }
        if (author != null) {
            authorNameView.setText(author + getString(R.string.skin_author_postname));
        }
    }
}
