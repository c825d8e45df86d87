/*
 * Drives the comment screen of one dynamic: it sends add, delete, praise, detail and comment-list
 * requests and reports results to a DynamicCommentCallback view. The view-facing steps in each
 * response callback come after an isViewDetached check, and non-OK server replies are routed to
 * onFailed(null), whose null argument skips the exception toast. loadDetail chains into
 * loadComments with refresh, so the detail arrives before the first comment page. Paging state
 * (pageType, pageCursor) and the praising guard are held in the presenter and changed by these
 * methods and their callbacks.
 */
package com.dradenix.newliveview.dynamic.presenter;

import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.AddDynamicCommentRequest;
import com.dradenix.http.snsforum.DeleteDynamicCommentRequest;
import com.dradenix.http.snsforum.DynamicCommentListRequest;
import com.dradenix.http.snsforum.DynamicDetailRequest;
import com.dradenix.http.snsforum.DynamicPraiseRequest;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.http.snsforum.entity.AddDynamicCommentResult;
import com.dradenix.http.snsforum.entity.DynamicComment;
import com.dradenix.http.snsforum.entity.DynamicCommentListResult;
import com.dradenix.http.snsforum.entity.DynamicDetailResp;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.newliveview.dynamic.AddPraiseEvent;
import com.dradenix.newliveview.dynamic.DynamicCell;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

public final class DynamicCommentPresenter extends BasePresenter<DynamicCommentPresenter.DynamicCommentCallback> {
    /**
     * Set while a comment page request is in flight and cleared in both callbacks; loadComments
     * itself does not check it.
     */
    public boolean loading;
    /**
     * 0 for a first page, 1 for a following page; sent as the request's page type.
     */
    private int pageType;
    /**
     * Cursor from the last OK page, passed back on the next non-refresh load; a refresh sets it to
     * null.
     */
    private String pageCursor;
    /**
     * Blocks a second praise request until the current one finishes.
     */
    private boolean praising = false;

    public DynamicCommentPresenter(DynamicCommentCallback callback) {
        super(callback);
    }

    /**
     * 添加评论
     */
    public void addComment(String commentInfo, long dynamicId, long parentId, long replyId, int position, String ext_data, final LiveViewCommentImpl liveViewComment) {
        // All arguments go into the request as given; liveViewComment is only handed back to the
        // view in onCommentAdded.
        AddDynamicCommentRequest request = new AddDynamicCommentRequest(dynamicId, parentId, replyId, commentInfo, position, ext_data);
        MJBaseHttpCallback<AddDynamicCommentResult> callback = new MJBaseHttpCallback<AddDynamicCommentResult>() {
            @Override
            protected void onSuccess(AddDynamicCommentResult addCommentResponse) {
                // A non-OK reply shows the server description, even if the view is gone;
                // onFailed(null) then returns at once, so no second toast appears.
                if (!addCommentResponse.OK()) {
                    ToastTool.showToast(addCommentResponse.getDesc());
                    onFailed(null);
                    return;
                }
                if (isViewDetached()) {
                    return;
                }
                ToastTool.showStringRes(R.string.publish_success);
                // Either or both beans can come back: the group comment is reported with isParent
                // true, the reply with false, each as a separate onCommentAdded call.
                if (addCommentResponse.back_group_comment_bean != null) {
                    view.onCommentAdded(addCommentResponse.back_group_comment_bean, true, liveViewComment);
                }
                if (addCommentResponse.back_group_comment_reply_bean != null) {
                    view.onCommentAdded(addCommentResponse.back_group_comment_reply_bean, false, liveViewComment);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // A null exception means onSuccess already handled a non-OK reply.
                if (e == null) {
                    return;
                }
                // Without a connection the network message replaces the exception text.
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_exception);
                } else {
                    ToastTool.showToast(e.getMessage());
                }
            }
        };
        request.execute(callback);
    }

    public void praise(final DynamicCell dynamicCell) {
        if (dynamicCell == null) return;
        // Example: two quick taps send one request; the second returns here because praising is
        // still true.
        if (praising) {
            return;
        }
        praising = true;
        DynamicPraiseRequest request = new DynamicPraiseRequest(dynamicCell.getData().dynamic_id);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                // Cleared first so praise works again whatever path follows, including a detached
                // view.
                praising = false;
                if (e == null) {
                    return;
                }
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_exception);
                } else {
                    ToastTool.showToast(e.getMessage());
                }
            }

            @Override
            protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                praising = false;
                if (mjBaseRespRc == null) {
                    onFailed(null);
                    return;
                }
                if (!mjBaseRespRc.OK()) {
                    ToastTool.showToast(mjBaseRespRc.getDesc());
                    onFailed(null);
                    return;
                }
                if (isViewDetached()) {
                    return;
                }
                // The AddPraiseEvent goes out on the shared Bus before view.onPraised, and only
                // when the view is still attached.
                Bus.getInstance().post(new AddPraiseEvent(dynamicCell.getData().dynamic_id));

                view.onPraised(dynamicCell);
            }
        });
    }

    public void deleteComment(long dynamicId, long parentId, long replyId) {
        DeleteDynamicCommentRequest request = new DeleteDynamicCommentRequest(dynamicId, parentId, replyId);
        MJBaseHttpCallback<MJBaseRespRc> callback = new MJBaseHttpCallback<MJBaseRespRc>() {

            @Override
            protected void onFailed(MJException e) {
                if (e == null) {
                    return;
                }
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_exception);
                } else {
                    ToastTool.showToast(e.getMessage());
                }
            }

            @Override
            protected void onSuccess(MJBaseRespRc deleteCommentResponse) {
                // A non-OK reply toasts the server description and stops; the view is not told.
                if (!deleteCommentResponse.OK()) {
                    ToastTool.showToast(deleteCommentResponse.getDesc());
                    onFailed(null);
                    return;
                }
                if (isViewDetached()) {
                    return;
                }
                ToastTool.showStringRes(R.string.delete_success);
                // The view receives the same parentId and replyId that were sent in the delete
                // request.
                view.onCommentDeleted(parentId, replyId);
            }
        };
        request.execute(callback);
    }

    public void loadComments(long dynamicId, final boolean refresh) {
        // Example: refresh true sends page type 0 with a null cursor; a later call with refresh
        // false sends page type 1 with the cursor taken from that response.
        if (refresh) {
            pageType = 0;
            pageCursor = null;
        } else {
            pageType = 1;
        }
        loading = true;
        // Pages are requested 20 comments at a time.
        DynamicCommentListRequest request = new DynamicCommentListRequest(dynamicId, pageType, 20, pageCursor);
        request.execute(new MJBaseHttpCallback<DynamicCommentListResult>() {
            @Override
            protected void onSuccess(DynamicCommentListResult dynamicCommentListResponse) {
                loading = false;
                if (isViewDetached()) {
                    return;
                }
                // The cursor only advances on an OK reply, so a failed page is retried with the
                // same cursor.
                if (dynamicCommentListResponse != null && dynamicCommentListResponse.OK()) {
                    pageCursor = dynamicCommentListResponse.page_cursor;
                    view.onCommentsLoaded(dynamicCommentListResponse.comment_list, dynamicCommentListResponse.comment_number, refresh);
                    view.onLoadFinished(true);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                if (isViewDetached()) {
                    return;
                }
                view.onLoadFinished(false);
            }
        });
    }

    public void loadDetail(final long dynamicId) {
        DynamicDetailRequest request = new DynamicDetailRequest(dynamicId);
        request.execute(new MJBaseHttpCallback<DynamicDetailResp>() {
            @Override
            protected void onSuccess(DynamicDetailResp dynamicDetailResp) {
                // A null or non-OK detail shows the server description when there is one, then
                // goes through onFailed(null), which skips the exception toast but still reports
                // onLoadFinished(false).
                if (dynamicDetailResp == null || !dynamicDetailResp.OK()) {
                    if (dynamicDetailResp != null) {
                        ToastTool.showToast(dynamicDetailResp.getDesc());
                    }
                    onFailed(null);
                    return;
                }
                if (isViewDetached()) {
                    return;
                }
                view.onDynamicDetail(dynamicDetailResp.dynamic_detail);
                // Comments are fetched only after the detail succeeded, and from the first page.
                loadComments(dynamicId, true);
            }

            @Override
            protected void onFailed(MJException e) {
                // The exception toast is shown before the detach check, so it appears even after
                // the view is gone.
                if (e != null) {
                    ToastTool.showToast(e.getMessage());
                }
                if (isViewDetached()) {
                    return;
                }
                view.onLoadFinished(false);
            }
        });
    }

    /**
     * Methods the comment screen implements; each is invoked only after an isViewDetached check.
     */
    public interface DynamicCommentCallback extends BasePresenter.ICallback {
        public void onCommentAdded(ILiveViewComment comment, boolean isParent, ILiveViewComment liveViewComment);

        public void onPraised(DynamicCell dynamicCell);

        public void onCommentDeleted(long parentId, long replyId);

        public void onLoadFinished(boolean success);

        public void onCommentsLoaded(ArrayList<DynamicComment> comments, int comment_count, boolean isFirstPage);

        public void onDynamicDetail(PictureDynamic dynamicDetail);
    }
}
