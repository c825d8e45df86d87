/*
 * Keeps the favourites list, paged by page number, and deletes selected items in one batch.
 * loadData does not use a noMore gate. Instead, requestSeq makes a refresh take over from a load
 * still in flight, and responses that are no longer the latest are dropped. deleteItems removes
 * the items on the server, then from the local list, redraws the list and posts a
 * CollectionNumChangeEvent with the negative count.
 */
package com.dradenix.user.homepage.presenter;

import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.CollectionListRequest;
import com.dradenix.http.snsforum.DeleteCollectionListRequest;
import com.dradenix.http.snsforum.entity.CollectionListResult;
import com.dradenix.http.snsforum.entity.CollectionListResult.CollectionItem;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.newliveview.detail.CollectionNumChangeEvent;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.ArrayList;

/**
 * 收藏列表逻辑代码
 */
public class CollectionPresenter extends BasePresenter<CollectionPresenter.CollectionListCallback> {
    private boolean loading;
    /**
     * Read each time a request is built, so a change applies from the next load onward.
     */
    public int pageSize = 20;

    private ArrayList<CollectionItem> items = new ArrayList<>();

    /**
     * The next page to ask for, counted from 1. It goes up only after an OK response.
     */
    private int page = 1;

    /**
     * Each loadData call takes a new number. A callback whose number is no longer the latest
     * returns before touching any state.
     */
    private int requestSeq;

    public CollectionPresenter(CollectionListCallback callBack) {
        super(callBack);

    }

    public void deleteItems(final ArrayList<CollectionItem> collectionItems) {

        // Only the ids go to the server; the local removal below matches whole items by equals.
        ArrayList<Long> ids = new ArrayList<>();
        for (CollectionItem item : collectionItems) {
            ids.add(item.id);
        }

        new DeleteCollectionListRequest(ids).enqueue(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                if (isDestroyed()) return;
                callback.removeSelectedPictureSuccess(false);
            }

            @Override
            protected void onSuccess(MJBaseRespRc zeroResult) {
                if (isDestroyed()) return;
                if (zeroResult != null && zeroResult.OK()) {
                    // The count comes from the argument, so selecting 3 items posts a change of
                    // -3, even if some of them were not in the local list.
                    int size = collectionItems.size();
                    // ArrayList.removeAll removes every element that equals one of the deleted
                    // items.
                    items.removeAll(collectionItems);
                    callback.removeSelectedPictureSuccess(true);
                    callback.fillData(items);
                    Bus.getInstance().post(new CollectionNumChangeEvent(-size));
                } else {
                    callback.removeSelectedPictureSuccess(false);
                }
            }
        });
    }


    public ArrayList<CollectionItem> getItems() {
        return items;
    }

    public void loadData(final boolean refresh) {

        if (refresh) {
            // Reset before the gate so the refresh asks for page 1.
            page = 1;
        }

        // A refresh skips this gate even while a load is running, and the sequence check then
        // discards the older response.
        if (loading && !refresh) {
            return;
        }
        loading = true;
        // For example, a page load takes seq 1 and then a refresh takes seq 2. When the seq 1
        // response arrives it returns at once, and only the seq 2 response clears loading and
        // fills the list.
        final int seq = ++requestSeq;
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_KEEP_LOAD);
        CollectionListRequest request = new CollectionListRequest(page, pageSize);
        request.enqueue(new MJBaseHttpCallback<CollectionListResult>() {
            @Override
            protected void onSuccess(CollectionListResult collectionListResult) {
                // The stale check comes before clearing loading, so an old response cannot clear
                // the flag that belongs to a newer request.
                if (seq != requestSeq) return;
                loading = false;
                if (isDestroyed()) return;
                if (collectionListResult != null && collectionListResult.OK()) {
                    page++;
                    if (refresh) {
                        items.clear();
                    }
                    if (collectionListResult.collection_list != null) {
                        items.addAll(collectionListResult.collection_list);
                    }
                    callback.fillData(items);
                    callback.loadDataComplete(true);

                    // Only is_more equal to 1 means there is more data. Any other value reports
                    // the end, but this presenter still sends later loads if they are asked for.
                    if (collectionListResult.is_more != 1) {
                        callback.noMoreData(true);
                    } else {
                        callback.noMoreData(false);
                    }

                } else {
                    callback.loadDataComplete(false);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                if (seq != requestSeq) return;
                loading = false;
                if (isDestroyed()) return;
                callback.loadDataComplete(false);
            }
        });
    }


    public interface CollectionListCallback extends BasePresenter.ICallback {

        void loadDataComplete(boolean success);

        void noMoreData(boolean hasPrePage);

        /**
         * 填充收藏列表
         *
         * @param items 所有收藏列表集合
         */
        void fillData(ArrayList<CollectionItem> items);

        void removeSelectedPictureSuccess(boolean successed);
    }
}
