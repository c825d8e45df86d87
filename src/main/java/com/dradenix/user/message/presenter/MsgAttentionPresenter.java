/*
 * Pages the list of follow notifications into AttentionMsgCell cells for a MsgBasePresenter
 * callback, which also gets delete support from the base class. Each successful load stores the
 * server's page_cursor for the next request, appends followed_list to the kept list and rebuilds
 * cells for all entries. A refresh clears the cursor and the list, and the loading flag drops
 * calls made during a request.
 */
package com.dradenix.user.message.presenter;

import android.text.TextUtils;

import com.dradenix.http.message.MsgAttentionRequest;
import com.dradenix.http.message.bean.AttentionMsgResp;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.dradenix.user.message.cell.AttentionMsgCell;

import java.util.ArrayList;
import java.util.List;

public class MsgAttentionPresenter extends MsgBasePresenter {
    private String pageCursor;
    private ArrayList<AttentionMsgResp.AttentionMsg> attentionMsgs = new ArrayList<>();
    private boolean loading = false;
    private int pageSize = 10;

    public MsgAttentionPresenter(NewMessageCallBack callback) {
        super(callback);
    }

    /**
     * The callback is cast to IMsgDetailCallBack for every cell, so it must implement that
     * interface too; an empty list still produces a fillMsgToList call with no cells.
     */
    private void buildAttentionCells(List<AttentionMsgResp.AttentionMsg> attentionMsgs) {
        if (callback == null) {
            return;
        }
        ArrayList<Cell> mMsgCells = new ArrayList<>();
        for (AttentionMsgResp.AttentionMsg attentionMsg :attentionMsgs) {
            AttentionMsgCell attMsgCell = new AttentionMsgCell(attentionMsg, (IMsgDetailCallBack) callback);
            mMsgCells.add(attMsgCell);
        }
        callback.fillMsgToList(mMsgCells);
    }


    public void loadAttention(final boolean refresh) {
        if (refresh) {
            pageCursor = null;
        }
        if (loading) {
            return;
        }
        loading = true;
        // The first argument is 0 for a refresh and 1 otherwise, and the cursor is null after a
        // refresh.
        MsgAttentionRequest mAttentionRequest = new MsgAttentionRequest(refresh ? 0 : 1, pageSize, pageCursor);
        mAttentionRequest.execute(new MJBaseHttpCallback<AttentionMsgResp>() {

            @Override
            protected void onSuccess(AttentionMsgResp attentionMsgResp) {
                loading = false;
                if (attentionMsgResp != null && attentionMsgResp.OK()) {
                    pageCursor = attentionMsgResp.page_cursor;
                    if (refresh) {
                        attentionMsgs.clear();
                    }
                    if (attentionMsgResp.followed_list != null) {
                        attentionMsgs.addAll(attentionMsgResp.followed_list);
                    }
                    // Cells are rebuilt from every entry since the last refresh, not only from the
                    // new page.
                    buildAttentionCells(attentionMsgs);
                    callback.onLoadComplete(true, refresh);
                    // Paging ends when the page is shorter than pageSize, for example 4 of 10; a
                    // full page of 10 keeps it open.
                    if (attentionMsgResp.followed_list == null || attentionMsgResp.followed_list.size() < pageSize) {
                        callback.noMoreData(true);
                    } else {
                        callback.noMoreData(false);
                    }
                } else {
                    if (attentionMsgResp != null) {
                        ToastTool.showMessage(attentionMsgResp.getDesc());
                    }
                    // A non-OK body shows the server description, then onFailed(null) clears
                    // loading and reports failure without a second toast.
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.onLoadComplete(false, refresh);
                loading = false;
                if (e == null || TextUtils.isEmpty(e.getMessage())) {
                    return;
                }
                ToastTool.showMessage(e.getMessage());
            }
        });
    }
}
