/*
 * Drives the paged feed of dynamics: loadDynamics fetches pages through a request object supplied
 * by the view, while praise, deleteDynamic and replyComment act on single items and report to a
 * DynamicViewCallBack. Paging is kept in pageCursor, loading and noMore, which together decide
 * whether a load is sent; a refresh resets the cursor and noMore unless a load is already running.
 * The view-facing steps in each response callback come after an isViewDetached check. The
 * interest-people list is replaced on a refresh that carries a non-empty list, and read through
 * getInterestPeople.
 */
package com.dradenix.newliveview.dynamic.presenter;

import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.AddDynamicCommentRequest;
import com.dradenix.http.snsforum.BaseNewLiveRequest;
import com.dradenix.http.snsforum.DeleteDynamicRequest;
import com.dradenix.http.snsforum.DynamicPraiseRequest;
import com.dradenix.http.snsforum.entity.AddDynamicCommentResult;
import com.dradenix.http.snsforum.entity.DynamicComment;
import com.dradenix.http.snsforum.entity.InterestPeople;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.http.snsforum.entity.PictureDynamicListResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.newliveview.dynamic.AddPraiseEvent;
import com.dradenix.newliveview.dynamic.DynamicCell;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

public class DynamicPresenter extends BasePresenter<DynamicPresenter.DynamicViewCallBack> {
    /**
     * Cursor returned by the last page that came back; null asks for the first page.
     */
    protected String pageCursor;
    /**
     * True from sending a page request until either callback runs; while true, further loads are
     * dropped.
     */
    protected boolean loading;
    /**
     * Set once the server reports has_more false; stays set until a refresh that is not blocked by
     * loading.
     */
    protected boolean noMore;
    /**
     * Returned by reference from getInterestPeople, so holders of it see the in-place replacement
     * after a refresh.
     */
    private ArrayList<InterestPeople> interestPeople = new ArrayList<>();

    public DynamicPresenter(DynamicViewCallBack dynamicViewCallBack) {
        super(dynamicViewCallBack);
    }

    /**
     * 回复评论
     */
    public void replyComment(String content, final DynamicComment comment, int position, String ext_data) {
        // The reply targets the comment's dynamic, with the comment's id as parent and -1 as reply
        // id; position and ext_data pass through unchanged.
        AddDynamicCommentRequest request = new AddDynamicCommentRequest(comment.dynamic_id, comment.id, -1, content, position, ext_data);
        MJBaseHttpCallback<AddDynamicCommentResult> callback = new MJBaseHttpCallback<AddDynamicCommentResult>() {

            @Override
            protected void onSuccess(AddDynamicCommentResult addCommentResponse) {
                // On a null reply only the fixed toast shows; on a non-OK reply the server
                // description follows, and onFailed(null) then adds its own fixed toast before
                // returning.
                if (addCommentResponse == null || !addCommentResponse.OK()) {
                    ToastTool.showToast("失败");
                    if (addCommentResponse == null) {
                        return;
                    }
                    ToastTool.showToast(addCommentResponse.getDesc());
                    onFailed(null);
                } else {
                    if (isViewDetached()) {
                        return;
                    }
                    ToastTool.showStringRes(R.string.publish_success);
                    // Only the group comment bean is reported, keyed by the comment's dynamic id;
                    // without it the view is left untouched after the success toast.
                    if (addCommentResponse.back_group_comment_bean != null) {
                        view.onReplyAdded(comment.dynamic_id, addCommentResponse.back_group_comment_bean);
                    }

                }
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showToast("失败2");
                if (e == null) {
                    return;
                }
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
        // No praising flag is kept here, so every call sends a request.
        DynamicPraiseRequest request = new DynamicPraiseRequest(dynamicCell.getData().dynamic_id);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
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
            protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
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
                // The AddPraiseEvent is posted with the dynamic id before the view is told, and
                // neither happens once the view is detached.
                Bus.getInstance().post(new AddPraiseEvent(dynamicCell.getData().dynamic_id));
                view.onPraised(dynamicCell);
            }
        });
    }

    public void deleteDynamic(final DynamicCell dynamicCell) {
        if (dynamicCell == null) return;
        ArrayList<Long> dyanmicIdArray = new ArrayList<>();
        // The delete request takes a list of ids; here it holds the one dynamic.
        dyanmicIdArray.add(dynamicCell.getData().dynamic_id);
        DeleteDynamicRequest request = new DeleteDynamicRequest(dyanmicIdArray);
        MJBaseHttpCallback<MJBaseRespRc> callback = new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                // Network errors, null replies and non-OK replies all end in this same failure
                // toast.
                ToastTool.showStringRes(R.string.delete_dynamic_failed);
            }

            @Override
            protected void onSuccess(MJBaseRespRc response) {
                if (response == null || !response.OK()) {
                    onFailed(null);
                } else {
                    if (isViewDetached()) {
                        return;
                    }
                    ToastTool.showStringRes(R.string.delete_success);
                    view.onDynamicDeleted(dynamicCell);
                }
            }
        };
        request.execute(callback);
    }

    public ArrayList<InterestPeople> getInterestPeople() {
        return interestPeople;
    }

    // Load More: 0刷新  1加载更多
    public void loadDynamics(final boolean refresh) {
        EVENT_TAG eventTag = EVENT_TAG.NEWLIVEVIEW_MOVES_LOAD;
        // The load is logged with "0" for a refresh and "1" for more, even when the view is
        // detached or offline.
        EventManager.getInstance().logEventWithParams(eventTag, refresh ? "0" : "1");
        if (isViewDetached()) {
            return;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            // Offline loads report failure at once without touching paging state.
            view.onLoadFinished(false, refresh);
            return;
        }
        // A null request means nothing is sent and onLoadFinished is not called.
        MJToEntityRequest<PictureDynamicListResult> request = view.getRequest();
        // A refresh resets paging so the guard below lets it through after the end was reached. A
        // refresh is still dropped while another load is running, and leaves that load's cursor.
        if (refresh && !loading) {
            pageCursor = null;
            noMore = false;
        }
        // When this guard fails the call returns with no callback, so the view is not told about a
        // dropped load.
        if (request != null && !noMore && !loading) {
            loading = true;
            // Example: the first refresh sends page_past 0 with a null page_cursor; if the reply
            // has cursor c and has_more true, the next loadDynamics(false) sends page_past 1 with
            // c, and once has_more is false, later non-refresh calls stop at the guard.
            request.getParams().addParam("page_past", refresh ? 0 : 1);
            request.getParams().addParam("page_length", 20);
            request.getParams().addParam("page_cursor", pageCursor);
            request.execute(new MJBaseHttpCallback<PictureDynamicListResult>() {
                @Override
                protected void onSuccess(PictureDynamicListResult value) {
                    loading = false;
                    if (isViewDetached()) {
                        return;
                    }
                    // onLoadFinished is reported before the data is filled, and even when value is
                    // null.
                    view.onLoadFinished(true, refresh);
                    if (value != null) {
                        // An empty or missing interest list on refresh keeps the previous people.
                        if (refresh && value.interest_list != null && value.interest_list.size() > 0) {
                            interestPeople.clear();
                            interestPeople.addAll(value.interest_list);
                        }
                        view.fillDataToList(value.dynamic_list, refresh);
                        // The cursor is taken after fillDataToList, from the same reply.
                        pageCursor = value.page_cursor;
                        // noMoreData receives true when the server reports no more pages and false
                        // otherwise.
                        if (!value.has_more) {
                            noMore = true;
                            view.noMoreData(true);
                        } else {
                            view.noMoreData(false);
                        }
                    }
                }

                @Override
                protected void onFailed(MJException e) {
                    loading = false;
                    if (isViewDetached()) {
                        return;
                    }
                    view.onLoadFinished(false, refresh);
                }
            });
        }
    }

    /**
     * View methods the feed presenter calls; getRequest supplies the list request that
     * loadDynamics fills with paging parameters.
     */
    public interface DynamicViewCallBack extends BasePresenter.ICallback {
        public void onLoadFinished(boolean success, boolean refresh);

        public void fillDataToList(ArrayList<PictureDynamic> dynamics, boolean refresh);

        public void onPraised(DynamicCell dynamicCell);

        public void onDynamicDeleted(DynamicCell dynamicCell);

        public void onReplyAdded(long dynamicId, DynamicComment dynamicComment);

        void noMoreData(boolean hasData);

        BaseNewLiveRequest<PictureDynamicListResult> getRequest();
    }


}
