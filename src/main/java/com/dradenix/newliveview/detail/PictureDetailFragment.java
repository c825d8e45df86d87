/*
 * Shows one live-view picture's detail page: a RecyclerView whose DetailCommentAdapter holds the
 * picture detail, the comment list and an ad row, plus a sticky comment header and a praise
 * animation. onCreateView reads the picture id from the arguments, builds the views, attaches
 * listeners and fires the detail and first-page comment requests. Each response feeds the shared
 * adapter and the hosting PictureDetailActivity. Typed comment text comes back from
 * CommentPresenter through presenterCallback into publishComment, while comment menus route
 * through onMenuItemClick to delete, copy or reply. Bus events for login, VIP login and follow
 * changes reload or patch the cached detail and comments.
 */
package com.dradenix.newliveview.detail;

import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.base.ISwitchFrontAndBack;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.http.snsforum.AddPictureCommentRequest;
import com.dradenix.http.snsforum.ClickPraiseRequest;
import com.dradenix.http.snsforum.DeletePictureCommentRequest;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.http.snsforum.PictureCommentListRequest;
import com.dradenix.http.snsforum.PictureDetailRequest;
import com.dradenix.http.snsforum.entity.ClickPraiseResult;
import com.dradenix.http.snsforum.entity.PictureAddCommentResult;
import com.dradenix.http.snsforum.entity.PictureComment;
import com.dradenix.http.snsforum.entity.PictureCommentListResult;
import com.dradenix.http.snsforum.entity.PictureDetail;
import com.dradenix.http.snsforum.entity.PictureDetailResult;
import com.dradenix.http.snsforum.entity.PictureReplyComment;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.lottie.LottieAnimationView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewReplyCommentView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.MenuPopWindow;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewFragment;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.category.PraiseEvent;
import com.dradenix.newliveview.comment.CommentPresenter;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The menu listener receives the chosen menu text for a comment, and the front/back switch hooks
 * reload comment ads when the app returns to the foreground.
 */
public class PictureDetailFragment extends BaseLiveViewFragment implements MenuPopWindow.OnMenuItemClickListener<ILiveViewComment>, ISwitchFrontAndBack {
    private View rootView;
    private PictureDetailActivity activity;
    private RecyclerView recyclerView;
    private DetailCommentAdapter commentAdapter;
    private ThumbPictureItem pictureItem;
    public long previousPictureId;
    /**
     * Id of the picture shown, taken from the parcelled item; 0 until the arguments have been
     * read, which onFragmentShow checks for.
     */
    public long pictureId;
    /**
     * The previous and next ids are only read from arguments here and sent with the show
     * statistics event.
     */
    public long nextPictureId;

    /**
     * Last successful detail response; stays null until loadPictureDetail succeeds, and
     * clickPraise, the menu owner check and refreshAttentionEvent all depend on it.
     */
    private PictureDetailResult pictureDetailResult;//图片详情;
    private MenuPopWindow menuPopWindow;

    /**
     * Server paging cursor for comments; cleared on a refresh so the request starts from the first
     * page, then replaced by each successful response.
     */
    private String pageCursor;

    private LinearLayout stickyLayout;

    /**
     * Target adapter position kept for the case where scrollToCommentPosition has to finish the
     * scroll in the next onScrolled call.
     */
    private int scrollTargetPosition = 0;
    private boolean pendingScrollToPosition;
    /**
     * Guards loadComments so only one comment request is in flight; reset in both callbacks.
     */
    private boolean isLoadingComments;
    /**
     * Ensures the upward-glide statistics event is sent at most once per fragment instance.
     */
    private boolean hasReportedScroll = false;
    /**
     * Total comments as last reported by the server, then adjusted by one on each local publish or
     * delete; it also gates the sticky header.
     */
    public int commentCount;
    /**
     * Visible range recorded when scrolling goes idle or in refreshStickyState, and reused by
     * updateStickyVisibility to decide ad visibility.
     */
    protected int firstVisiblePosition;
    protected int lastVisiblePosition;
    /**
     * Set by a VIP login event so the ad view is rebound once more on the next onResume.
     */
    private boolean needRefreshOnResume = false;
    private CommentPresenter commentPresenter;
    private CommentPresenter.CommentPresenterCallback presenterCallback = new CommentPresenter.CommentPresenterCallback() {
        @Override
        public void onCommentSubmitted(LiveViewCommentImpl replyContent, String cmt) {
            // A reply id of 0 means the target is a top-level comment, so it is mapped to -1.
            // Example: commentId 42 with replyCommentId 0 calls publishComment(id, 42, -1, ...),
            // and since 42 is not -1 it is treated as a reply.
            long replyId = replyContent.getReplyCommentId() == 0 ? -1 : replyContent.getReplyCommentId();
            publishComment(pictureId + "", replyContent.getCommentId(), replyId, cmt, replyContent);
        }

        @Override
        public void onReplySubmitted(long id, String content) {
            // Both reply ids are -1, so publishComment treats the text as a new top-level comment;
            // the id argument is not used.
            publishComment(pictureId + "", -1, -1, content, null);
        }
    };
    private TextView commentNumText;

    private DetailCommentAdapter.OnPictureRecommendClickListener recommendClickListener = new DetailCommentAdapter.OnPictureRecommendClickListener() {

    };
    /**
     * Asks the server to delete a comment or a reply (replyCommentId -1 for a top-level comment)
     * and, on success, removes it from the adapter and lowers the shown count.
     */
    private void deleteComment(long pictureId, final long commentId, final long replyCommentId) {
        DeletePictureCommentRequest request = new DeletePictureCommentRequest(pictureId + "", commentId, replyCommentId);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                // A null exception comes from the onSuccess branch below after the server
                // description has already been shown, so no second toast is shown.
                if (e == null) {
                    return;
                }
                ToastTool.showStringRes(R.string.network_exception);

            }

            @Override
            protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                if (null != mjBaseRespRc && mjBaseRespRc.OK()) {
                    commentAdapter.removeComment(commentId, replyCommentId);
                    // 回调页面将评论数减一
                    updateCommentCount(--commentCount);
                    ToastTool.showStringRes(R.string.delete_success);
                } else {
                    if (mjBaseRespRc == null) {
                        return;
                    }
                    ToastTool.showMessage(mjBaseRespRc.getDesc());
                    // Passing null only lands in the early return above; it does not show the
                    // network toast.
                    onFailed(null);
                }
            }
        });
    }



    /**
     * Fills pictureItem, the neighbour ids and pictureId from the fragment arguments; pictureId
     * stays 0 when no item was parcelled.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            pictureItem = bundle.getParcelable("extra_data_picture_item");
            previousPictureId = bundle.getLong("extra_data_previous_picture_id");
            nextPictureId = bundle.getLong("extra_data_next_picture_id");
            if (pictureItem != null) {
                pictureId = pictureItem.id;
            }

        }

    }

    /**
     * Wires the adapter's comment callbacks and the scroll listener; needs initViews to have
     * created commentAdapter and recyclerView first.
     */
    private void bindListeners() {
        commentAdapter.setReplyCommentListener(new LiveViewReplyCommentView.OnReplyCommentListener() {
            @Override
            public void onNickClick(long sns_id) {
                AccountProvider.getInstance().startUserCenter(activity, sns_id);
            }

            @Override
            public void onExpandClick() {
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReplyLayoutClick(View view, final ILiveViewComment comment) {
                // Both arguments null is the signal to open a fresh top-level comment input rather
                // than a menu for a specific comment.
                if (view == null && comment == null) {
                    commentPresenter.startReplyForFragment(PictureDetailFragment.this, pictureId);
                    return;
                }

                // The popup window is created lazily and reused, and the fragment is set as its
                // item listener each time.
                if (menuPopWindow == null) {
                    menuPopWindow = new MenuPopWindow(activity);
                }

                menuPopWindow.setOnMenuItemClickListener(PictureDetailFragment.this);

                if (!menuPopWindow.isShowing()) {
                    if (AccountProvider.getInstance().isLoggedIn()) {
                        String accountKey = AccountProvider.getInstance().getAccountKey();
                        // Owner check: the picture is the user's own when its sns_id as a string
                        // equals the account key, which lets the owner reply to and delete other
                        // people's comments.
                        if (pictureDetailResult != null && pictureDetailResult.picture != null
                                && String.valueOf(pictureDetailResult.picture.sns_id).equals(accountKey)) {// 图片是自己的

                            // On the user's own picture, own comments offer copy and delete, while
                            // others' comments add reply as well.
                            if(String.valueOf(comment.getSnsId()).equals(accountKey)) {// 评论是自己的
                                menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.copy_and_delete), comment);
                            } else {// 不是自己的
                                menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.reply_copy_delete), comment);
                            }
                        } else {// 图片不是自己的

                            // On someone else's picture the user may delete only their own
                            // comments; for others only reply and copy are offered.
                            if(String.valueOf(comment.getSnsId()).equals(accountKey)) {// 如果是自己的评论，只显示复制以及删除，否则显示回复以及复制
                                menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.copy_and_delete), comment);
                            } else {
                                menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.reply_and_copy), comment);
                            }
                        }

                    } else {// 未登录
                        if (String.valueOf(comment.getSnsId()).equals("")) { // 如果是自己的评论，只显示复制以及删除，否则显示回复以及复制
                            menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.copy_and_delete),comment);
                        } else {
                            menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.reply_and_copy),comment);
                        }
                    }
                }
            }

        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires on the first scroll state change of any kind, so a single touch-drag is
                // enough to report the event.
                if (!hasReportedScroll) {
                    hasReportedScroll = true;
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PIC_UPGLIDE);
                }
                // Ad display is only re-evaluated when scrolling stops, to avoid calling
                // updateDisplayState on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                        //获取流的显示范围；
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    }
                    //调用恢复时方法，如果此时viewType在显示范围恢复广告view显示；
                    if (commentAdapter != null && commentAdapter.getAdView() != null && (commentAdapter.lastViewType >= firstVisiblePosition &&
                            commentAdapter.lastViewType <= lastVisiblePosition) && commentAdapter.getAdView() instanceof View
                            && ((View) commentAdapter.getAdView()).getVisibility() == View.VISIBLE) {
                        commentAdapter.getAdView().updateDisplayState(true,true,false,false);
                    }else {
                        //调用恢复时方法，如果此时viewType不在显示范围恢复广告view不显示；
                        if (commentAdapter != null  && commentAdapter.getAdView() != null){
                            commentAdapter.getAdView().updateDisplayState(false,true,false,false);
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Second half of scrollToCommentPosition: after scrollToPosition has brought the
                // target on screen, its top offset is scrolled away so the row sits at the top.
                // Example: target 12, first visible 10, child index 2 with top 340, so the list
                // scrolls by 340.
                if (pendingScrollToPosition) {
                    pendingScrollToPosition = false;
                    int n = scrollTargetPosition - layoutManager.findFirstVisibleItemPosition();
                    if (0 <= n && n < recyclerView.getChildCount()) {
                        int top = recyclerView.getChildAt(n).getTop();
                        recyclerView.scrollBy(0, top);
                    }
                }
                // Picks the row lying under the horizontal centre, 5 pixels below the list's top
                // edge, which is the row currently at the top.
                final View view = recyclerView.findChildViewUnder(DeviceTool.getPortraitWidth() / 2, 5);
                if (view != null && commentAdapter != null) {
                    // Adapter position returned by findItemPosition(8); the sticky header is shown
                    // or hidden relative to this position.
                    int s = commentAdapter.findItemPosition(8);
                    //如果滚动到顶部 sticky 需要隐藏
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        stickyLayout.setVisibility(View.GONE);
                        return;
                    }
                    //如果评论列表为空，不显示sticky;
                    if (commentCount > 0) {
                        LinearLayout header = (LinearLayout) view.findViewById(R.id.ll_comment_layout);
                        int topPosition = layoutManager.findFirstVisibleItemPosition();
                        if (header != null && topPosition == s) {
                            // How far the top row has scrolled above the list edge; the sticky
                            // header appears once that passes the in-row header's top. Example:
                            // row top -120 and header top 100 give 120 ≥ 100, so it shows.
                            int offset = -view.getTop();
                            if (offset >= header.getTop()) {
                                stickyLayout.setVisibility(View.VISIBLE);
                            } else {
                                stickyLayout.setVisibility(View.GONE);
                            }
                        } else if (topPosition > s) {
                            //需要显示sticky;
                            stickyLayout.setVisibility(View.VISIBLE);
                        } else if (topPosition < s){
                            //需要sticky不显示;
                            stickyLayout.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
    }


    /**
     * Looks up the views and creates the adapter with the picture item and this fragment; must run
     * after readArguments so pictureItem is already set.
     */
    private void initViews() {
        animationView = rootView.findViewById(R.id.animation_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_detail);
        stickyLayout = rootView.findViewById(R.id.sticky_layout);
        commentNumText = rootView.findViewById(R.id.tv_comment_num);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        commentAdapter = new DetailCommentAdapter(activity, pictureItem, this);

        recyclerView.setAdapter(commentAdapter);
        commentAdapter.setRecommendClickListener(recommendClickListener);
        statusLayout = (MJMultipleStatusLayout) rootView.findViewById(R.id.view_status_layout);
    }

    /**
     * Requests the picture detail, passing 1 when the activity's mComeFromWorld flag is set and 0
     * otherwise, then fills either the deleted-picture status screen or the adapter and the
     * activity's praise and collection state.
     */
    private void loadPictureDetail() {
        MJLogger.debug("sea", "sea----mPicId:" + pictureId);
        PictureDetailRequest request = new PictureDetailRequest(pictureId + "", activity.mComeFromWorld ? 1 : 0);
        request.execute(new MJHttpCallback<PictureDetailResult>() {

            @Override
            protected void onSuccess(PictureDetailResult pictureDetailResult) {
                // A missing or not-OK response is handled like a network failure, by marking the
                // adapter as failed and redrawing it.
                if (pictureDetailResult == null || !pictureDetailResult.OK()) {
                    commentAdapter.loadFailed = true;
                    commentAdapter.notifyDataSetChanged();
                    return;
                }
                PictureDetailFragment.this.pictureDetailResult = pictureDetailResult;
                PictureDetail pictureDetail = pictureDetailResult.picture;
                // A picture_status of 1 takes the deleted-picture branch, where a status message
                // replaces the list content.
                if (pictureDetail != null && pictureDetail.picture_status == 1) {
                    activity.setShowDeleteStyle();
                    //是否是自己的图片，如果是，提示用户申诉，如果不是，提示查看其他图片；
                    String appealTip ;
                    // The owner of a deleted picture gets the appeal hint; other viewers get the
                    // hint to look at other pictures.
                    if (AccountProvider.getInstance().getAccountKey().equals(Long.toString(pictureDetailResult.picture.sns_id))) {
                        appealTip = DeviceTool.getString(R.string.user_appeal_liveview_pic);
                    } else {
                        appealTip = DeviceTool.getString(R.string.look_at_other_pictures);
                    }
                    String deleteReason ;
                    // Without a server reason the generic deleted text is used on its own; with
                    // one, the hint chosen above is appended to the reason.
                    if (TextUtils.isEmpty(pictureDetailResult.picture.delete_reason)) {
                        deleteReason = DeviceTool.getString(R.string.user_delete_liveview_pic);
                    }else {
                        deleteReason = pictureDetailResult.picture.delete_reason +appealTip;
                    }

                    statusLayout.showStatusAction(R.drawable.view_icon_empty_no_picture,
                            DeviceTool.getString(R.string.regrettably),deleteReason, null, null);
                    statusLayout.setLeftRightMargin(40);
                } else {
                    activity.setShowDeleteStyle();
                    statusLayout.showContent();
                    commentAdapter.loadFailed = false;
                    commentAdapter.setDetailResult(pictureDetailResult);
                    if (pictureDetail != null) {
                        // Praise state is copied into the fields before setPraiseNum is called on
                        // the activity.
                        isPraised = pictureDetail.is_praise;
                        praiseNum = pictureDetail.praise_num;
                    }
                    activity.setPraiseNum();
                    activity.setCollection();
                }


            }

            @Override
            protected void onFailed(MJException e) {
                commentAdapter.loadFailed = true;
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Scrolls so that the row at position comes to the top, in one of three ways. At or above the
     * first visible row, scrollToPosition alone puts it at the top. If it is already visible, the
     * list scrolls by that child's top offset. Below the visible range, scrollToPosition only
     * brings it to the bottom edge, so pendingScrollToPosition lets onScrolled finish the
     * alignment.
     */
    private void scrollToCommentPosition(int position) {
        scrollTargetPosition = position;
        int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (position <= firstVisibleItemPosition) {
            recyclerView.scrollToPosition(position);
        } else if (position <= lastPos) {
            // The child index is relative to the first visible row, e.g. position 7 with first
            // visible 5 uses child 2.
            int top = recyclerView.getChildAt(position - firstVisibleItemPosition).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(position);
            pendingScrollToPosition = true;
        }
    }

    public boolean isPraised;
    public int praiseNum;
    private LottieAnimationView animationView;

    /**
     * Shows the Lottie praise animation and hides its view again when the animation ends.
     */
    private void playPraiseAnimation() {
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // If the arguments have not been read yet, they are read here so that the statistics below
        // carry real ids.
        if (pictureId == 0) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                pictureItem = bundle.getParcelable("extra_data_picture_item");
                previousPictureId = bundle.getLong("extra_data_previous_picture_id");
                nextPictureId = bundle.getLong("extra_data_next_picture_id");
                if (pictureItem != null) {
                    pictureId = pictureItem.id;
                }
            }
        }
        // Statistics properties 3 to 5 carry the current, previous and next picture ids; a
        // JSONException only drops a property and the event is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("property3", pictureId);
            jsonObject.put("property4", previousPictureId);
            jsonObject.put("property5", nextPictureId);
        } catch (JSONException e) {
        }
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PIC_SHOW, pictureId + "", jsonObject);
    }

    /**
     * Sends a new comment (replyId -1) or a reply (replyId set to the target comment, parentId to
     * the target reply or -1) with the current location. On success it updates the list, the
     * count, the input box and the credit task.
     */
    public void publishComment(String pictureId, final long replyId, final long parentId, final String comment, final LiveViewCommentImpl impl) {

        AddPictureCommentRequest request = new AddPictureCommentRequest(pictureId, replyId, parentId, comment,
                GlobalUtils.getLatitude(), GlobalUtils.getLongitude());
        request.execute(new MJBaseHttpCallback<PictureAddCommentResult>() {
            @Override
            protected void onFailed(MJException e) {
                if (e == null) {
                    return;
                }
                ToastTool.showStringRes(R.string.network_exception);
            }

            @Override
            protected void onSuccess(PictureAddCommentResult mjBaseRespRc) {
                if (null != mjBaseRespRc && mjBaseRespRc.OK()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("property3", PictureDetailFragment.this.pictureId);
                    } catch (JSONException e) {
                    }
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PIC_COMMENT, "", jsonObject);
                    // A top-level comment moves the list to position 1, adds the comment, then
                    // jumps to the row returned by findItemPosition(8); a reply is inserted under
                    // the comment whose id is replyId.
                    if (replyId == -1) {
                        // 如果是评论，就scroll到评论列表
                        scrollToCommentPosition(1);
                        commentAdapter.addComment(mjBaseRespRc.add_picture_comment_bean, null, 0);
                        recyclerView.scrollToPosition(commentAdapter.findItemPosition(8));
                    } else {
                        commentAdapter.addComment(null, mjBaseRespRc.add_picture_comment_reply_bean, replyId);
                    }
                    activity.clearInputText();
                    // 回调页面将评论数加一
                    updateCommentCount(++commentCount);
                    ToastTool.showStringRes(R.string.publish_success);
                    //回复或者评论成功，触发相应的任务
                    CreditTaskHelper.completeTaskWithFlag(getActivity(), CreditTaskType.MAKE_COMMENT, null, false);
                    // Drops the cached draft for the comment just answered; impl is null when the
                    // text came from onReplySubmitted.
                    commentPresenter.removeCachedInput(impl);

                } else {
                    if (mjBaseRespRc == null) {
                        return;
                    }
                    ToastTool.showMessage(mjBaseRespRc.getDesc());
                    onFailed(null);
                }
            }
        });
    }

    private boolean isPraising = false;

    /**
     * Sends a praise request for the loaded picture. It does nothing before the detail has loaded
     * or while a request is still pending, and isPraising is cleared in both callbacks.
     */
    public void clickPraise() {
        if (pictureDetailResult == null || pictureDetailResult.picture == null) {
            return;
        }
        if (isPraising) {
            return;
        }
        isPraising = true;
        ClickPraiseRequest praiseRequest = new ClickPraiseRequest(pictureId, pictureDetailResult.picture.activity_id);
        praiseRequest.execute(new MJBaseHttpCallback<ClickPraiseResult>() {
            @Override
            protected void onSuccess(ClickPraiseResult clickPraiseResult) {
                isPraising = false;
                // A not-OK response shows the server description; onFailed(null) only clears
                // isPraising again and returns.
                if (!clickPraiseResult.OK()) {
                    ToastTool.showMessage(clickPraiseResult.getDesc());
                    onFailed(null);
                    return;
                }
                // Praise count comes from the server response rather than being incremented
                // locally, so the shown number matches the server.
                isPraised = true;
                praiseNum = clickPraiseResult.praise_num;
                commentAdapter.addSelfPraise(clickPraiseResult.praise_num);
                activity.setPraiseNum();
                playPraiseAnimation();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("property3", pictureId);
                } catch (JSONException e) {
                }
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PIC_PRAISE, pictureId + "", jsonObject);
                // Posts a PraiseEvent on the bus with this picture's id after the local state has
                // been updated.
                Bus.getInstance().post(new PraiseEvent(pictureId));
                CreditTaskHelper.completeTaskWithFlag(getActivity(), CreditTaskType.DAILY_PRAISE, null, false);
            }

            @Override
            protected void onFailed(MJException e) {
                isPraising = false;
                if (e == null) {
                    return;
                }
                ToastTool.showStringRes(R.string.network_exception);

            }
        });
    }

    public void openCommentInput() {
        commentPresenter.startReplyForFragment(this, pictureId);
    }

    /**
     * After login, the detail and the first comments page are fetched again, since ownership
     * checks and the appeal hint depend on the account key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLoginSuccess(BusEventCommon.LoginSuccessEvent event) {
        loadPictureDetail();
        loadComments(pictureId, true, 0);
    }

    /**
     * Sets the ad view visible only when isResume is true and the ad position lies in the last
     * recorded visible range with its view VISIBLE; every other case hides it.
     */
    public void updateStickyVisibility(boolean isResume){
        if (isResume&&commentAdapter != null  && commentAdapter.getAdView() != null && (commentAdapter.lastViewType >= firstVisiblePosition &&
                commentAdapter.lastViewType <= lastVisiblePosition)&& commentAdapter.getAdView() instanceof View
                && ((View)commentAdapter.getAdView()).getVisibility() == View.VISIBLE){
            commentAdapter.getAdView().setVisible(true);
        }else {
            //调用恢复时方法，如果此时viewType不在显示范围恢复广告view不显示；
            if (commentAdapter != null  && commentAdapter.getAdView() != null){
                commentAdapter.getAdView().setVisible(false);
            }
        }

    }
    /**
     * Returns true only when it actually dismissed a showing comment menu.
     */
    public boolean hideMenuPopWindow() {
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Re-reads the visible range from the layout manager and applies the same ad display rule used
     * when scrolling goes idle, without needing a scroll.
     */
    public void refreshStickyState() {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                //调用恢复时方法，如果此时viewType在显示范围恢复广告view显示；
                if (commentAdapter != null && commentAdapter.getAdView() != null && (commentAdapter.lastViewType >= firstVisiblePosition &&
                        commentAdapter.lastViewType <= lastVisiblePosition) && commentAdapter.getAdView() instanceof View
                        && ((View)commentAdapter.getAdView()).getVisibility() == View.VISIBLE){
                    commentAdapter.getAdView().updateDisplayState(true,true,false,false);
                }else {
                    //调用恢复时方法，如果此时viewType不在显示范围恢复广告view不显示；
                    if (commentAdapter != null  && commentAdapter.getAdView() != null){
                        commentAdapter.getAdView().updateDisplayState(false,true,false,false);
                    }
                }

            }
        }

    }

    /**
     * Starts the detail and first-page comment requests; only for the activity's first picture id
     * is the ad view bound here as well.
     */
    public void initData() {
        loadPictureDetail();
        loadComments(pictureId, true, 0);
        if (activity != null && activity.mFirstPicId == pictureId) {
            reloadCommentAdapter();
        }

    }

    /**
     * Delegates to the adapter, so it is only valid after onCreateView has created commentAdapter.
     */
    public Drawable getStickyDrawable() {
        return commentAdapter.getHeaderDrawable();
    }

    /**
     * Returns null until a detail response has been stored.
     */
    public PictureDetail getPictureDetail() {
        if (pictureDetailResult == null) {
            return null;
        }
        return pictureDetailResult.picture;
    }

    public void reloadCommentAdapter() {
        if (commentAdapter != null) {
            commentAdapter.bindAdView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with a logged-in account afterwards is reported as a login success from
        // entrance "4"; every result is still passed to the presenter, which delivers entered text
        // through presenterCallback.
        if (requestCode == 100 && AccountProvider.getInstance().isLoggedIn()) {
            //登录点4成功事件;
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "4");
        }
        commentPresenter.onInputResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackToForeground() {
        // Coming back to the foreground reloads the comment ads.
        if (commentAdapter != null){//恢复广告
            commentAdapter.loadCommentAds();
        }
    }

    @Override
    public void onForeToBackground() {
    }

    /**
     * Order matters: the bus and presenter are set up before any callback can fire, the arguments
     * are read before initViews builds the adapter, and listeners are bound before initData starts
     * requests whose callbacks use the adapter. The host activity must be a PictureDetailActivity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bus.getInstance().register(this);
        commentPresenter = new CommentPresenter(getActivity(), presenterCallback);
        activity = (PictureDetailActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_picture_detail, container, false);
        readArguments();
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the bus registration made in onCreateView and releases the adapter's header
        // image.
        Bus.getInstance().unregister(this);
        if (commentAdapter != null) {
            commentAdapter.clearHeaderImage();
        }
    }

    @Override
    protected void onLazyLoad() {

    }
    /**
     * On a VIP login the ad view is rebound and the ads are reloaded at once, and the ad view is
     * rebound once more in the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMemberSuccessEvent(VipUserLoginEvent event) {
        if (commentAdapter != null){
            commentAdapter.bindAdView();
            commentAdapter.loadCommentAds();
        }
        needRefreshOnResume = true;
    }
    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        if (commentAdapter != null && recyclerView != null) {
            // Posted to the list so the header width is adjusted after the list has taken the new
            // orientation's layout.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    commentAdapter.adjustHeaderWidth();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefreshOnResume) {
            if (commentAdapter != null) {
                commentAdapter.bindAdView();
            }
        }
        // Cleared on every resume, so the rebinding happens at most once per VIP login event.
        needRefreshOnResume = false;
    }

    /**
     * Fetches one page of 20 comments for pictureId. A refresh clears the cursor so the request
     * starts again from the first page, and a call made while a request is in flight is ignored.
     */
    public void loadComments(final long pictureId, final boolean isRefresh, final int pageStart) {
        if (isLoadingComments) {
            return;
        }
        if (isRefresh) {
            pageCursor = null;
        }
        isLoadingComments = true;

        PictureCommentListRequest request = new PictureCommentListRequest(("" + pictureId), pageStart, 20, pageCursor);
        request.execute(new MJHttpCallback<PictureCommentListResult>() {
            @Override
            protected void onSuccess(PictureCommentListResult pictureCommentListResult) {
                isLoadingComments = false;
                if (null != pictureCommentListResult && pictureCommentListResult.OK()) {
                    pageCursor = pictureCommentListResult.page_cursor;
                    ArrayList<PictureComment> commentList = pictureCommentListResult.comment_list;
                    // The count is only replaced when the page has comments; an empty page leaves
                    // the previous count, which is then displayed again.
                    if (commentList != null && !commentList.isEmpty()){
                        commentCount = pictureCommentListResult.comment_number;
                    }
                    updateCommentCount(commentCount);
                    commentAdapter.setCommentResult(pictureCommentListResult, isRefresh, pictureCommentListResult.has_more);
                    // After 500 ms, and only when the activity was opened from a comment message,
                    // the list is moved so the row from findItemPosition(8) sits at the top; the
                    // activity flag is then cleared so this happens once.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PictureDetailActivity detailActivity = (PictureDetailActivity) getActivity();
                            if (detailActivity != null && detailActivity.isFromMessageComment()) {
                                int selectedPosition = commentAdapter.findItemPosition(8);
                                if (selectedPosition > 0) {
                                    recyclerView.scrollToPosition(selectedPosition);
                                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(selectedPosition, 0);
                                    detailActivity.setIsFromMessageComment();
                                }
                            }
                        }
                    }, 500);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                isLoadingComments = false;
                // footerState 2 is set on failure and the adapter is redrawn.
                commentAdapter.footerState = 2;
                commentAdapter.notifyDataSetChanged();
            }
        });
    }


    //监听关注事件 返回刷新列表状态;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAttentionEvent(AttentionEvent event) {
        if (pictureDetailResult == null) {
            return;
        }
        // Only a follow change for this picture's author updates is_following in the cached detail
        // and redraws the list.
        if (event.snsId == pictureDetailResult.picture.sns_id) {
            pictureDetailResult.picture.is_following = event.concerned;
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMenuItemClick(String menu, ILiveViewComment liveViewComment) {
        // Menu entries are matched by comparing their text with the string resources; a top-level
        // comment is deleted with reply id -1, and a reply is deleted with its own reply comment
        // id.
        if (menu.equals(DeviceTool.getString(R.string.delete))) {
            if (liveViewComment instanceof PictureComment) {
                deleteComment(pictureId, liveViewComment.getCommentId(), -1L);
            } else if (liveViewComment instanceof PictureReplyComment) {
                deleteComment(pictureId, liveViewComment.getCommentId(), liveViewComment.getReplyCommentId());
            }
        } else if (menu.equals(DeviceTool.getString(R.string.copy))) {
            String content = liveViewComment.getComment();
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the comment text to the system clipboard as plain text with no label.
            cmb.setPrimaryClip(ClipData.newPlainText(null, content));
        } else {
            // Any other entry is treated as reply, and the comment input is opened only while the
            // fragment is attached to its activity.
            if (isAdded())
                commentPresenter.startCommentForFragment(this, (LiveViewCommentImpl) liveViewComment);
        }
    }

    public void updateCommentCount(int count) {
        // Zero shows no count at all; any other value is wrapped in brackets, e.g. 7 shows "(7)".
        commentNumText.setText(count == 0 ? "" : "(" + count + ")");
    }
}
