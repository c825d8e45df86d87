/*
 * Shows one feed subject: its detail, a paged comment list in the same RecyclerView adapter, and
 * controls to post, reply to, delete and share. readIntentParams sets the content view and reads
 * the subject id, so the findViewById lookups in initView depend on it having run first; initData
 * then starts the detail request and the first comment page in parallel. Paging state (pageCursor,
 * commentPage, isLoadingComments, hasMoreComments) is shared between the scroll listener,
 * requestCommentList and resetAndReloadComments. A logged-out send opens a login screen with
 * request code 200, and onActivityResult replays onSend with the text still held by the input
 * view.
 */
package com.dradenix.mjweather.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.fdsapi.AddSubjectCommentRequest;
import com.dradenix.http.fdsapi.DeleteFeedSubjectCommentRequest;
import com.dradenix.http.fdsapi.FeedSubjectCommentListRequest;
import com.dradenix.http.fdsapi.FeedSubjectRequest;
import com.dradenix.http.fdsapi.entity.FeedSubjectDetail;
import com.dradenix.http.fdsapi.entity.SubjectComment;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.mjweather.feed.adapter.SubjectRelativeArticleAdapter;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.mjweather.feed.utils.FeedUtils;
import com.dradenix.mjweather.feed.utils.ResourceUtils;
import com.dradenix.mjweather.feed.view.CommentNumView;
import com.dradenix.mjweather.ipc.view.ActionDownListenerLinearLayout;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewCommentInputView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewReplyCommentView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.MenuPopWindow;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is its own click, touch-down, comment-send and popup-menu listener, which
 * initListeners wires up.
 */
@Router
public class FeedSubjectDetailActivity extends FeedBaseFragmentActivity implements
        View.OnClickListener,
        ActionDownListenerLinearLayout.OnActionDownListener,
        LiveViewCommentInputView.OnCommentSendListener<ILiveViewComment>,
        MenuPopWindow.OnMenuItemClickListener<ILiveViewComment> {

    protected ImageView shareButton;
    private LinearLayout contentLayout;
    /**
     * Set in onStart and read in onStop, so each visible stretch is reported as one duration.
     */
    private long startTime;
    private RecyclerView relativeArticleList;
    private SubjectRelativeArticleAdapter relativeArticleAdapter;
    private CommentNumView commentNumView;
    private RelativeLayout netErrorLayout;
    /**
     * Stays null until the detail request succeeds; sharing and the vote check in
     * requestCommentList both test it first.
     */
    private FeedSubjectDetail subjectDetail;
    private FrameLayout loadingView;
    private TextView editCommentView;
    private LinearLayout bottomCommentLayout;
    private LiveViewCommentInputView commentInputView;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ActionDownListenerLinearLayout rootLayout;
    private MenuPopWindow menuPopWindow;
    /**
     * Cursor returned by the last comment page; reset to null so the next request starts again
     * from the first page.
     */
    private String pageCursor;
    /**
     * Despite its name, onScrolled sets this only from scroll position: it is true while the last
     * visible item is within five of the end.
     */
    private boolean hasMoreComments;
    /**
     * Set before each comment request and cleared in both callbacks, so the scroll listener never
     * starts a second request while one is in flight.
     */
    private boolean isLoadingComments;
    /**
     * 0 for the first page after a load or reset, 1 once any page with a comment list has arrived;
     * it is passed to both the request and the adapter.
     */
    private int commentPage;

    public static final String SUBJECT_ID = "subject_id";
    /**
     * Stays 0 when the intent lacks the SUBJECT_ID extra.
     */
    private long subjectId;

    /**
     * Top-level comments are deleted with a reply id of 0; a reply is deleted with its parent's
     * comment_id plus its own id. Any other comment type returns without a request.
     */
    private void deleteComment(ILiveViewComment item) {
        MJToEntityRequest<MJBaseRespRc> request;
        if (item instanceof SubjectComment.Comment) {
            request = new DeleteFeedSubjectCommentRequest(item.getCommentId(), 0, subjectId);
        } else if (item instanceof SubjectComment.Comment.ReplyComment) {
            SubjectComment.Comment.ReplyComment replyComment = (SubjectComment.Comment.ReplyComment) item;
            request = new DeleteFeedSubjectCommentRequest(replyComment.comment_id, replyComment.id, subjectId);
        } else {
            return;
        }
        request.enqueue(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                // A response that arrived but is not OK shows the server's description, then goes
                // through onFailed, which does nothing further.
                if (!mjBaseRespRc.OK()) {
                    ToastTool.showMessage(mjBaseRespRc.getDesc());
                    onFailed(null);
                    return;
                }
                ToastTool.showStringRes(R.string.delete_comment_success);
                // Reloading from the first page also scrolls to the comment area and clears the
                // input.
                resetAndReloadComments();
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    /**
     * Sharing reads the subject's name, description and picture, so nothing happens before the
     * detail has loaded.
     */
    private void shareSubjectIfLoaded() {
        if (subjectDetail == null) {
            return;
        }
        shareSubjectDetail();
    }

    /**
     * Detects the soft keyboard from layout changes and hides the comment input when the keyboard
     * closes. The listener only runs when initView registers it on KitKat or later.
     */
    private void initKeyboardListener() {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasKeyboardVisible;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLayout.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (!wasKeyboardVisible && keypadHeight > 300) {
                    wasKeyboardVisible = true;
                } else if (wasKeyboardVisible && keypadHeight < 300) {
                    wasKeyboardVisible = false;
                    commentInputView.hideInput();
                    //do hide comment input here.
                }
            }
        };
    }

    /**
     * Set when the target row is below the visible range; onScrolled then finishes aligning it to
     * the top.
     */
    private boolean pendingScroll;
    private int targetPosition = 0;

    /**
     * Brings the row at the given adapter position to the top of the list. Positions above the
     * first visible row only need scrollToPosition. A visible row is scrolled by its own top
     * offset: with rows 2 to 6 visible, position 3 is child index 1. A row below the last visible
     * one is first brought into view, then aligned later by onScrolled.
     */
    private void scrollToCommentPosition(int position) {
        targetPosition = position;
        int firstItemPosition = ((LinearLayoutManager) relativeArticleList.getLayoutManager()).findFirstVisibleItemPosition();
        int lastItemPosition = ((LinearLayoutManager) relativeArticleList.getLayoutManager()).findLastVisibleItemPosition();
        if (position <= firstItemPosition) {
            relativeArticleList.scrollToPosition(position);
        } else if (position <= lastItemPosition) {
            int top = relativeArticleList.getChildAt(position - firstItemPosition).getTop();
            relativeArticleList.scrollBy(0, top);
        } else {
            relativeArticleList.scrollToPosition(position);
            pendingScroll = true;
        }
    }

    /**
     * Shared by a successful send and a successful delete. Position 3 is the same spot the comment
     * count button scrolls to. Clearing the cursor and page makes requestCommentList fetch the
     * first page, and its response replaces the locally increased count with the server's
     * comment_number.
     */
    private void resetAndReloadComments() {
        scrollToCommentPosition(3);
        editCommentView.setText("");
        pageCursor = null;
        commentPage = 0;
        commentInputView.reset();
        commentNumView.increaseCommentNum();
        requestCommentList();
    }

    private void shareSubjectDetail() {
        // Missing names or descriptions become empty strings, so the share builder never receives
        // null text.
        final String title = TextUtils.isEmpty(subjectDetail.name) ? "" : subjectDetail.name;
        final String content = TextUtils.isEmpty(subjectDetail.sub_desc) ? "" : subjectDetail.sub_desc;
        String image = subjectDetail.picture_url;
        final String url = "http://m.weather.example/feed/subject/" + subjectId;
        final ShareContentConfig.Builder shareBuilder = new ShareContentConfig.Builder(title, content);
        shareBuilder.url(url);
        shareBuilder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        shareBuilder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        shareBuilder.addShareChannel(ShareChannelType.MESSAGE);
        final MJThirdShareManager shareManager = new MJThirdShareManager(this, null);
        // With no picture URL, the bundled icon is written as a JPEG at quality 80 to a fixed file
        // in the share cache, and sharing starts at once.
        if (TextUtils.isEmpty(image)) {
            Bitmap bitmap = ResourceUtils.decodeRawBitmap(this, R.drawable.moji_share_icon, null);
            String filePath = FilePathUtil.getShareCacheDir() + "screen_shot_to_share.jpg";

            FileTool.writeBitmap(filePath, bitmap, 80);

            shareBuilder.localImagePath(filePath);
            shareManager.doShare(ShareFromType.FeedSubject, shareBuilder.build(), false);
        } else {

            // Every file in the share cache is deleted before each download, so only the newest
            // timestamped image is kept.
            File cacheDir = new File(FilePathUtil.getShareCacheDir());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File cacheFiles[] = cacheDir.listFiles();
            if (cacheFiles != null) {
                for (File cache : cacheFiles) {
                    cache.delete();
                }
            }
            String shareImageUrl = cacheDir.getAbsolutePath() + File.separator + "sharepic_" + System.currentTimeMillis() + ".png";

            shareBuilder.localImagePath(shareImageUrl);
            // The share starts from the progress listener once done is reported, posted to the UI
            // thread; this is why the download's onSuccess is empty.
            new DownloadRequest(shareImageUrl, image, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize, boolean done) {
                    if (done) {
                        FeedSubjectDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareManager.doShare(ShareFromType.FeedSubject, shareBuilder.build(), false);
                            }
                        });
                    }
                }
            }).download(new DownloadRequest.DownloadCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    // A failed download still opens the share with the same config, including the
                    // local image path.
                    shareManager.doShare(ShareFromType.FeedSubject, shareBuilder.build(), false);
                }
            });
        }
    }

    @Override
    protected void initListeners() {
        shareButton.setOnClickListener(this);
        netErrorLayout.setOnClickListener(this);
        editCommentView.setOnClickListener(this);
        commentInputView.setOnCommentSendListener(this);
        rootLayout.setOnActionDownListener(this);
        commentNumView.setOnClickListener(this);
        // Reply-row callbacks: a nickname opens that user's profile, and expand refreshes the
        // adapter so the longer reply list is laid out again.
        relativeArticleAdapter.setReplyCommentListener(new LiveViewReplyCommentView.OnReplyCommentListener() {
            @Override
            public void onNickClick(long snsId) {
                AccountProvider.getInstance().startUserCenter(FeedSubjectDetailActivity.this, snsId);
            }

            @Override
            public void onExpandClick() {
                relativeArticleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReplyLayoutClick(View v, ILiveViewComment comment) {
                // The popup is created once on first use and reused; a tap while it is already
                // showing is ignored.
                if (null == menuPopWindow) {
                    menuPopWindow = new MenuPopWindow(FeedSubjectDetailActivity.this);
                    menuPopWindow.setOnMenuItemClickListener(FeedSubjectDetailActivity.this);
                }
                if (menuPopWindow.isShowing()) {
                    return;
                }
                if (AccountProvider.getInstance().isLoggedIn()) {
                    String accountKey = AccountProvider.getInstance().getAccountKey();
                    // Ownership is decided by comparing the comment's snsId as a string with the
                    // account key. Your own comment or reply offers delete, someone else's
                    // top-level comment offers reply, and someone else's reply offers no menu.
                    // Logged-out users get reply on top-level comments only.
                    if (String.valueOf(comment.getSnsId()).equals(accountKey)) {
                        menuPopWindow.showMenu(v, ResourceUtils.getStringRes(R.string.delete), comment);
                    } else if (comment instanceof SubjectComment.Comment) {
                        menuPopWindow.showMenu(v, ResourceUtils.getStringRes(R.string.reply), comment);
                    }
                } else {
                    if (comment instanceof SubjectComment.Comment) {
                        menuPopWindow.showMenu(v, ResourceUtils.getStringRes(R.string.reply), comment);
                    }
                }
            }
        });

        // onScrolled tracks whether the list is near its end and finishes pending scrolls;
        // onScrollStateChanged uses that flag to load the next page.
        relativeArticleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading starts only when idle or settling, only near the end, and never while a
                // request is in flight.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) && hasMoreComments && !isLoadingComments) {
                    // While the adapter's commentMode is 4, no further page is requested.
                    if (relativeArticleAdapter.commentMode == 4) {
                        return;
                    }
                    //滑动到倒数第五个时加载更多评论
                    relativeArticleAdapter.setCommentMode(1);
                    requestCommentList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (pendingScroll) {
                    pendingScroll = false;
                    // The target's child index is its position minus the first visible position.
                    // The bounds check skips alignment when the row is still not laid out.
                    int index = targetPosition - layoutManager.findFirstVisibleItemPosition();
                    if (index >= 0 && index < relativeArticleList.getChildCount()) {
                        int top = relativeArticleList.getChildAt(index).getTop();
                        relativeArticleList.scrollBy(0, top);
                    }
                }
                // Example: with 40 items and row 35 the last visible, 35 >= 40 - 5, so the next
                // idle or settling state requests a page.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 5) {
                    hasMoreComments = true;
                } else {
                    hasMoreComments = false;
                }
            }
        });
    }

    @Override
    protected void readIntentParams() {
        // The layout is set here, ahead of any view lookup.
        setContentView(R.layout.feedsubjectdetail_activity);
        Intent intent = getIntent();
        if (intent != null) {
            subjectId = intent.getLongExtra(SUBJECT_ID, 0);
        }
    }

    /**
     * Also called again from the network-error retry. The detail and the comment list load
     * independently, and the spinner only tracks the detail request.
     */
    @Override
    protected void initData() {
        loadingView.setVisibility(View.VISIBLE);
        new FeedSubjectRequest(subjectId).enqueue(new MJBaseHttpCallback<FeedSubjectDetail>() {
            @Override
            protected void onSuccess(FeedSubjectDetail feedSubjectDetail) {
                loadingView.setVisibility(View.GONE);
                // Only a non-null detail with code 0 is kept. Otherwise subjectDetail stays null
                // and sharing stays disabled.
                if (feedSubjectDetail != null && feedSubjectDetail.getCode() == 0) {
                    relativeArticleAdapter.setSubjectDetail(feedSubjectDetail);
                    subjectDetail = feedSubjectDetail;
                    // An is_comment value of 0 hides the bottom comment bar; any other value shows
                    // it.
                    if (subjectDetail.is_comment == 0) {
                        bottomCommentLayout.setVisibility(View.GONE);
                    } else {
                        bottomCommentLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loadingView.setVisibility(View.GONE);
            }
        });
        requestCommentList();
    }

    @Override
    protected void initView() {
        initTitleBar();
        int moodTitleLayout = R.layout.titlebar_expand_feed_details;
        LayoutInflater li = LayoutInflater.from(this);
        //预先加载titlebar布局
        View titleBar = li.inflate(moodTitleLayout, null);
        addTitleBarView(titleBar);

        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setImageResource(R.drawable.title_share_selector);
        shareButton.setEnabled(true);
        setTitleText(DeviceTool.getString(R.string.feed_subject_detail));
        loadingView = (FrameLayout) findViewById(R.id.view_loading);
        netErrorLayout = (RelativeLayout) findViewById(R.id.net_error_layout);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content_layout);
        relativeArticleList = (RecyclerView) findViewById(R.id.rv_relative_article);
        relativeArticleList.setLayoutManager(new LinearLayoutManager(this));
        relativeArticleAdapter = new SubjectRelativeArticleAdapter(this,subjectId);
        relativeArticleList.setAdapter(relativeArticleAdapter);
        editCommentView = (TextView) findViewById(R.id.edit_comment);
        commentInputView = (LiveViewCommentInputView) findViewById(R.id.view_comment_input);
        rootLayout = (ActionDownListenerLinearLayout) findViewById(R.id.ll_root);
        commentNumView = (CommentNumView) findViewById(R.id.v_comment_num);
        bottomCommentLayout = (LinearLayout) findViewById(R.id.ll_bottom_comment_input);
        // The keyboard listener is created and registered only on KitKat or later, so
        // commentInputView is never hidden by keyboard state on older devices.
        if (DeviceTool.isKitKatOrLater()) {
            initKeyboardListener();
            getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(globalLayoutListener);
        }

        // Without a network, the content is hidden behind the error layout, and tapping that
        // layout retries.
        if (DeviceTool.isNetworkAvailable()) {
            netErrorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            netErrorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
        EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDS_TOPIC_SHOW, "" + subjectId);
    }

    @Override
    public boolean onActionDown() {
        if (null != menuPopWindow && menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 matches the login launch in onSend; after a successful login the unsent
        // text and reply target are read back from the input view and sent.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            onSend(commentInputView.getContentString(), (ILiveViewComment) commentInputView.getCommentImpl());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDS_TOPIC_SHARE, "" + subjectId);
            shareSubjectIfLoaded();
        } else if (v == netErrorLayout) {
            if (DeviceTool.isNetworkAvailable()) {
                netErrorLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                initData();
            } else {
                netErrorLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        } else if (v == editCommentView) {
            startComment(null);
        } else if (v == commentNumView) {
            // The comment count button reuses position 3, the same comment-area position used
            // after sending.
            scrollToCommentPosition(3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != relativeArticleAdapter) {
            // The null check covers teardown before initView created the adapter.
            relativeArticleAdapter.unregister();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Duration since the last onStart, reported with the subject id on every stop, so one
        // visit can report several spans.
        long totalTime = System.currentTimeMillis() - startTime;
        EventManager.getInstance().onEventWithDuration(EVENT_TAG.FEEDS_TOPIC_DURATION, subjectId + "", totalTime);
    }

    /**
     * Requests pages of 15 comments using the current cursor and page flag. Callers such as the
     * scroll listener check isLoadingComments first; resetAndReloadComments and initData call it
     * without that check.
     */
    public void requestCommentList() {
        this.isLoadingComments = true;
        new FeedSubjectCommentListRequest(subjectId, commentPage,
                15, pageCursor).enqueue(new MJBaseHttpCallback<SubjectComment>() {
            @Override
            protected void onSuccess(SubjectComment commentData) {
                // The flag is cleared before the null check, so an empty response does not block
                // later loads.
                isLoadingComments = false;
                if (commentData == null) {
                    return;
                }
                pageCursor = commentData.page_cursor;
                commentNumView.setCommentNum(commentData.comment_number);
                if (commentData.comment_list != null) {
                    // The adapter receives the page flag as it was for this request, 0 on the
                    // first page and 1 after, before the flag is advanced.
                    relativeArticleAdapter.updateComments(commentData.comment_list,
                            commentData.comment_number, commentPage);
                    commentPage = 1;
                }
                // The count update is broadcast only once the detail has loaded and its is_vote is
                // 0.
                if (subjectDetail != null && subjectDetail.is_vote == 0) {
                    EventBus.getDefault().post(new UpdateCommentCountEvent(commentData.comment_number,subjectId, null));
                }
            }

            @Override
            protected void onFailed(MJException e) {
                relativeArticleAdapter.setCommentMode(2);
                isLoadingComments = false;
            }
        });
    }

    /**
     * A parentCommentId of 0 posts a top-level comment; otherwise it replies to that comment. Area
     * id and city name go with each comment.
     */
    public void sendComment(long parentCommentId, final String content) {
        new AddSubjectCommentRequest(subjectId, parentCommentId, 0,
                content, FeedUtils.getAreaId(), FeedUtils.getCityName()).enqueue(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                dismissLoadDialog();
            }

            @Override
            protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                if (!mjBaseRespRc.OK()) {
                    ToastTool.showMessage(mjBaseRespRc.getDesc());
                    // A response that is not OK shows the server message, then shares the failure
                    // path that dismisses the load dialog.
                    onFailed(null);
                    return;
                }
                ToastTool.showStringRes(R.string.feed_comment_success);
                resetAndReloadComments();
            }
        });

    }

    /**
     * Shows the input view; a null comment clears the reply target, and a non-null one labels it
     * with the nick.
     */
    public void startComment(ILiveViewComment comment) {
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_WRITE);
        commentInputView.setVisibility(View.VISIBLE);
        if (comment != null) {
            commentInputView.setReplyTarget(comment.getNick(), comment);
        } else {
            commentInputView.setReplyTarget(null, comment);
        }
    }

    @Override
    public void onMenuItemClick(String name, ILiveViewComment comment) {
        if (comment == null) {
            return;
        }
        String selfAccountKey = AccountProvider.getInstance().getAccountKey();
        if (!String.valueOf(comment.getSnsId()).equals(selfAccountKey)) {
            startComment(comment);
        } else {
            deleteComment(comment);
        }
    }

    @Override
    public void onSend(String commentText, ILiveViewComment replyView) {
        // trim both ends and remove all spaces
        String newComment = commentText.trim().replace(" ", "");
        // Example: " a b " becomes "ab". Input made only of spaces becomes empty and is rejected
        // before any request.
        if (newComment.length() < 1) {
            Toast.makeText(this, R.string.text_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit is 1000 characters, counted after spaces are removed.
        if (newComment.length() > 1000) {
            Toast.makeText(this, R.string.can_enter_500_words_please_modification, Toast.LENGTH_SHORT).show();
            return;
        }
        if (AccountProvider.getInstance().isLoggedIn()) {
            // A null replyView posts a top-level comment with parent id 0.
            sendComment(replyView == null ? 0 : replyView.getCommentId(), newComment);

        } else {
            Intent intent = new Intent();
            // The login screen is started by class name. The typed text stays in the input view
            // for the replay in onActivityResult.
            intent.setClassName(this, "com.dradenix.mjweather.me.activity.LoginDialogActivity");
            startActivityForResult(intent, 200);
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_LOGIN);
        }
    }
}
