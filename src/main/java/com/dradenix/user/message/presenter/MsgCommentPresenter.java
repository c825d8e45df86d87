/*
 * Loads comment messages page by page and hands them to the callback as list cells. loadComments
 * sends the saved cursor and request time, and on an OK response stores the new values. It then
 * replaces or extends the accumulated list, rebuilds every cell through fillCells, and reports
 * completion and whether more pages remain. The loading flag lets only one request run at a time,
 * and a not-OK response reuses the onFailed path.
 */
package com.dradenix.user.message.presenter;

import android.text.TextUtils;

import com.dradenix.http.message.MsgCommentRequest;
import com.dradenix.http.message.bean.CommentMsgResp;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.dradenix.user.message.cell.CommentMsgCell;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 评论消息Presenter
 */
public class MsgCommentPresenter extends MsgBasePresenter {

    /**
     * Every comment received since the last refresh; each success rebuilds all cells from this
     * list, not only from the new page.
     */
    private ArrayList<CommentMsgResp.CommentMsg> comments = new ArrayList<>();
    private String pageCursor;
    /**
     * Server time taken from the previous OK response and sent with the next request; it stays
     * zero until the first success.
     */
    private long reqTime;
    private boolean loading = false;
    private int pageSize = 10;

    public MsgCommentPresenter(NewMessageCallBack callBack) {
        super(callBack);
    }

    private void fillCells(List<CommentMsgResp.CommentMsg> commentMsgs) {
        if (callback == null) {
            return;
        }
        ArrayList<Cell> commentCells = new ArrayList<Cell>();
        for (CommentMsgResp.CommentMsg item : commentMsgs) {
            // The callback must also implement IMsgDetailCallBack, or this cast throws
            // ClassCastException.
            CommentMsgCell cell = new CommentMsgCell(item, (IMsgDetailCallBack) callback);
            commentCells.add(cell);
        }
        callback.fillMsgToList(commentCells);
    }

    public void loadComments(final boolean isRefresh) {
        if (isRefresh) {
            // Cleared before the loading check, so a refresh that does send a request asks for the
            // first page.
            pageCursor = null;
        }
        // A call made while a request is in flight is dropped, so one page cannot be requested and
        // appended twice.
        if (loading) return;
        loading = true;
        new MsgCommentRequest(isRefresh, pageSize, pageCursor, reqTime).execute(new MJBaseHttpCallback<CommentMsgResp>() {
            @Override
            protected void onSuccess(CommentMsgResp commentMsgResp) {
                loading = false;
                if (commentMsgResp != null && commentMsgResp.OK()) {
                    reqTime = commentMsgResp.req_time;
                    pageCursor = commentMsgResp.page_cursor;
                    if (isRefresh) {
                        comments.clear();
                    }
                    if (commentMsgResp.comment_list != null) {
                        comments.addAll(commentMsgResp.comment_list);
                    }
                    fillCells(comments);
                    callback.onLoadComplete(true, isRefresh);
                    // A full page means more may follow: with pageSize 10, a page of 10 items
                    // keeps paging on, while 7 items or a null list marks the end.
                    if (commentMsgResp.comment_list != null && commentMsgResp.comment_list.size() >= pageSize) {
                        callback.noMoreData(false);
                    } else {
                        callback.noMoreData(true);
                    }
                } else {
                    if (commentMsgResp != null) {
                        ToastTool.showMessage(commentMsgResp.getDesc());
                    }
                    // Passing null still gives the view onLoadComplete(false) and clears the flag;
                    // the server description shown above replaces the exception toast.
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.onLoadComplete(false, isRefresh);
                loading = false;
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    ToastTool.showMessage(e.getMessage());
                }
            }

        });
    }


}
