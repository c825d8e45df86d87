/*
 * Loads like and praise messages page by page and turns them into list cells for the callback.
 * loadPraises sends refresh state, page size, cursor and the last request time. On an OK response
 * it saves the returned time and cursor, replaces or extends the stored list, and rebuilds all
 * cells through fillCells. It then reports completion and whether another page is likely. The
 * loading flag allows one request at a time, and failures share onFailed.
 */
package com.dradenix.user.message.presenter;

import android.text.TextUtils;

import com.dradenix.http.message.MsgPraiseRequest;
import com.dradenix.http.message.bean.PraiseMsgResp;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.dradenix.user.message.cell.PraiseMsgCell;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 点赞的Presenter
 */
public class MsgPraisePresenter extends MsgBasePresenter {

    /**
     * All praise messages since the last successful refresh; fillCells rebuilds every cell from it
     * after each page.
     */
    private ArrayList<PraiseMsgResp.PraiseMsg> praises = new ArrayList<>();
    private String pageCursor;
    /**
     * Request time from the last OK response, passed back with the next request; zero before the
     * first success.
     */
    private long reqTime;
    private boolean loading = false;
    private int pageSize = 10;

    public MsgPraisePresenter(NewMessageCallBack callBack) {
        super(callBack);
    }

    private void fillCells(List<PraiseMsgResp.PraiseMsg> praiseMsgs) {
        if (callback == null) {
            return;
        }
        ArrayList<Cell> praiseCells = new ArrayList<Cell>();
        for (PraiseMsgResp.PraiseMsg item : praiseMsgs) {
            // The callback has to implement IMsgDetailCallBack too, or this cast throws.
            PraiseMsgCell cell = new PraiseMsgCell(item, (IMsgDetailCallBack) callback);
            praiseCells.add(cell);
        }
        callback.fillMsgToList(praiseCells);
    }

    public void loadPraises(final boolean isRefresh) {
        if (isRefresh) {
            // Reset before the loading check, so a refresh starts from the first page when it
            // sends a request.
            pageCursor = null;
        }
        // Calls during an in-flight request are ignored, which keeps one page from being appended
        // twice.
        if (loading) return;
        loading = true;
        new MsgPraiseRequest(isRefresh, pageSize, pageCursor, reqTime).execute(new MJBaseHttpCallback<PraiseMsgResp>() {
            @Override
            protected void onSuccess(PraiseMsgResp praiseMsgResp) {
                loading = false;
                if (praiseMsgResp != null && praiseMsgResp.OK()) {
                    reqTime = praiseMsgResp.req_time;
                    pageCursor = praiseMsgResp.page_cursor;
                    // Cleared only after success, so the list survives a failed refresh.
                    if (isRefresh) {
                        praises.clear();
                    }
                    if (praiseMsgResp.praise_list != null) {
                        praises.addAll(praiseMsgResp.praise_list);
                    }
                    fillCells(praises);
                    callback.onLoadComplete(true, isRefresh);
                    // A full page keeps paging on: with pageSize 10, 10 items gives
                    // noMoreData(false); 4 items or a null list gives true.
                    if (praiseMsgResp.praise_list != null && praiseMsgResp.praise_list.size() >= pageSize) {
                        callback.noMoreData(false);
                    } else {
                        callback.noMoreData(true);
                    }
                } else {
                    if (praiseMsgResp != null) {
                        ToastTool.showMessage(praiseMsgResp.getDesc());
                    }
                    // With null, only the server description is toasted, yet the view still gets
                    // onLoadComplete(false) and loading is cleared.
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
