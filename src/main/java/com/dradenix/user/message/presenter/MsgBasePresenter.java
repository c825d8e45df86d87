/*
 * Provides the shared delete call and the callback contract for the message list presenters.
 * deleteMsg sends a DeleteMsgRequest and reports the outcome with the same cell through
 * onDeleteComplete, treating a null or non-OK response as a failure.
 */
package com.dradenix.user.message.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.message.DeleteMsgRequest;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class MsgBasePresenter extends MJPresenter<MsgBasePresenter.NewMessageCallBack> {

    public MsgBasePresenter(NewMessageCallBack callback) {
        super(callback);
    }

    public void deleteMsg(int type, final Cell cell, long id) {
        // With a null cell, ids stays null and id is ignored, so the request carries no id list.
        ArrayList<Long> ids = null;
        if (cell != null) {
            ids = new ArrayList<>();
            ids.add(id);
        }
        DeleteMsgRequest request = new DeleteMsgRequest(type, ids);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {

            @Override
            protected void onFailed(MJException e) {
                // The cell given to deleteMsg is handed back unchanged, so the caller knows which
                // row the result belongs to.
                callback.onDeleteComplete(false, cell);
            }

            @Override
            protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                if (mjBaseRespRc != null && mjBaseRespRc.OK()) {
                    callback.onDeleteComplete(true, cell);
                } else {
                    onFailed(null);
                }
            }
        });
    }


    /**
     * This class calls only onDeleteComplete; the load, fill and paging methods are driven by
     * subclasses such as MsgAttentionPresenter.
     */
    public interface NewMessageCallBack extends ICallback {
        void onDeleteComplete(boolean isSuccess, Cell cell);
        void onLoadComplete(boolean isSuccess, boolean isRefresh);
        void fillMsgToList(ArrayList<Cell> cells);

        void noMoreData(boolean b);
    }
}
