/*
 * Loads praise lists in pages of 20 using a server cursor, and keeps every page loaded so far in
 * praiseItems. A refresh resets the cursor and the end flag, and the loading flag keeps a second
 * request from starting while one is running. Type 1 uses the subject praise request and any other
 * type uses the picture one. On success the view receives the whole accumulated list, then a
 * completion signal, then whether more pages may exist; failures only send the completion signal
 * with false.
 */
package com.dradenix.newliveview.detail;

import com.dradenix.http.mqn.entity.PraiseItemListResp;
import com.dradenix.http.snsforum.PraiseListRequest;
import com.dradenix.http.snsforum.SubjectPraiseListRequest;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJToEntityRequest;

import java.util.ArrayList;

public class PraiseListPresenter extends BasePresenter<PraiseListPresenter.PraiseListCallBack> {

    private ArrayList<PraiseItemListResp.PraiseItem> praiseItems = new ArrayList<>();
    private int type;
    private long dataId;
    private String pageCursor;
    private boolean noMoreData;
    private boolean loading;

    public PraiseListPresenter(PraiseListCallBack callBack, int type, long id) {
        super(callBack);
        this.type = type;
        this.dataId = id;
    }

    public void loadData(boolean reFresh) {
        // The reset happens before the loading check, so a refresh that arrives during a load is
        // dropped but has already cleared the cursor.
        if (reFresh) {
            pageCursor = null;
            noMoreData = false;
        }
        if (loading || noMoreData) {
            return;
        }
        loading = true;
        MJToEntityRequest<PraiseItemListResp> request = new PraiseListRequest(
                !reFresh ? 1 : 0, 20, pageCursor, dataId);
        if (type == 1){
            request = new SubjectPraiseListRequest(
                    dataId, !reFresh ? 1 : 0, 20, pageCursor);
        }
        request.execute(new MJBaseHttpCallback<PraiseItemListResp>(){
            @Override
            protected void onSuccess(PraiseItemListResp response) {
                // loading is cleared before the detached check, so later calls are not blocked
                // after the view goes away.
                loading = false;
                if (isViewDetached()) {
                    return;
                }
                if (response != null && response.OK()) {
                    pageCursor = response.page_cursor;
                    if (reFresh) {
                        // Old items are cleared only once a refresh succeeds, so a failed refresh
                        // keeps the previous list.
                        praiseItems.clear();
                    }
                    if (response.praise_list != null) {
                        praiseItems.addAll(response.praise_list);
                    }
                    view.fillDataToList(praiseItems, reFresh);
                    view.loadDataComplete(true);
                    // Example: a page of 20 may be followed by more, while 13 items, or a null
                    // list, set noMoreData so that loadData(false) returns early until a refresh.
                    if (response.praise_list != null && response.praise_list.size() >= 20) {
                        view.noMoreData(false);
                    } else {
                        noMoreData = true;
                        view.noMoreData(true);
                    }
                } else {
                    // A null or non-OK response is reported like a failure, and the cursor is left
                    // unchanged, so the next call requests the same page.
                    view.loadDataComplete(false);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                if (isViewDetached()) {
                    return;
                }
                view.loadDataComplete(false);
            }
        });
    }

    public interface PraiseListCallBack extends ICallback {
        void fillDataToList(ArrayList<PraiseItemListResp.PraiseItem> items, boolean reFresh);

        void loadDataComplete(boolean success);

        void noMoreData(boolean noMore);
    }
}
