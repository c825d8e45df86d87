/*
 * Loads forum messages page by page for a ForumMsgCallBack view. loadForum sends the saved page
 * cursor. On an OK response it stores the next cursor, replaces the list on refresh or appends
 * moquan_list to it, and gives the callback the full list, the completion result and the
 * end-of-data flag. A loading flag keeps a second request from starting until the first returns.
 * Null or not-OK responses reuse the failure path.
 */
package com.dradenix.user.message.presenter;

import android.text.TextUtils;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.message.MsgForumRequest;
import com.dradenix.http.message.bean.ForumMsgResp;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

/**
 * @Description 墨圈Preseneter
 */
public class MsgForumPresenter extends MJPresenter<MsgForumPresenter.ForumMsgCallBack> {

    /**
     * Holds all forum messages since the last successful refresh; each success hands this whole
     * list to the view.
     */
    private ArrayList<ForumMsgResp.ForumMsg> forumMsgs = new ArrayList<>();
    private String pageCursor;
    private boolean loading = false;
    private int pageSize = 10;

    public MsgForumPresenter(ForumMsgCallBack callback) {
        super(callback);
    }

    public void loadForum(final boolean isRefresh) {
        if (isRefresh) {
            pageCursor = null;
        }
        // Dropped while loading; the cursor reset above still happens first.
        if (loading) return;
        loading = true;
        new MsgForumRequest(pageCursor).execute(new MJBaseHttpCallback<ForumMsgResp>() {
            @Override
            protected void onSuccess(ForumMsgResp forumMsgResp) {
                loading = false;
                if (forumMsgResp != null && forumMsgResp.OK()) {
                    pageCursor = forumMsgResp.page_cursor;
                    // Cleared only on a successful refresh, so old items survive a failed one.
                    if (isRefresh) {
                        forumMsgs.clear();
                    }
                    if (forumMsgResp.moquan_list != null) {
                        forumMsgs.addAll(forumMsgResp.moquan_list);
                    }
                    callback.fillMsgToList(forumMsgs);
                    callback.onLoadComplete(true, isRefresh);
                    // With pageSize 10, a page of 12 or 10 keeps paging on; 3 items or a null
                    // moquan_list ends it.
                    if (forumMsgResp.moquan_list != null && forumMsgResp.moquan_list.size() >= pageSize) {
                        callback.noMoreData(false);
                    } else {
                        callback.noMoreData(true);
                    }
                } else {
                    if (forumMsgResp != null) {
                        ToastTool.showMessage(forumMsgResp.getDesc());
                    }
                    // Routes a not-OK or null response into the same completion and flag reset as
                    // a network failure, with a null exception so no second toast appears.
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                callback.onLoadComplete(false, isRefresh);
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    ToastTool.showMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * Order on success is fillMsgToList, onLoadComplete(true, refresh), noMoreData; failure calls
     * only onLoadComplete(false, refresh).
     */
    public interface ForumMsgCallBack extends MJPresenter.ICallback {
        void fillMsgToList(ArrayList<ForumMsgResp.ForumMsg> forumMsgs);

        void onLoadComplete(boolean succeed, boolean refresh);

        void noMoreData(boolean noMore);
    }


}
