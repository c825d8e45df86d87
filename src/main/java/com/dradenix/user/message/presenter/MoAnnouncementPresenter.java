/*
 * Loads announcement pages of one message type, appends them to a list it keeps and passes that
 * list to the callback. The cursor lastCreateTime moves to the create time of the last item of
 * each page, and a refresh resets it to 0 and clears the list. The loading flag drops any call
 * made while a request is in flight.
 */
package com.dradenix.user.message.presenter;

import android.text.TextUtils;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.message.MoMsgDetailRequest;
import com.dradenix.http.ugc.bean.MoMsgInfo;
import com.dradenix.http.ugc.bean.MoMsgInfoResp;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

public class MoAnnouncementPresenter extends MJPresenter<MoAnnouncementPresenter.MoMsgCallBack> {

    private int msgType;
    private long lastCreateTime;
    private ArrayList<MoMsgInfo> messages = new ArrayList<>();
    private ProcessPrefer processPrefer;
    private boolean loading = false;
    private int pageSize = 10;

    public MoAnnouncementPresenter(MoMsgCallBack callBack, int moMsgType) {
        super(callBack);
        msgType = moMsgType;
    }

    /**
     * Non-positive times are ignored, and the preference store is created on first use.
     */
    private void saveLastClickTime(long lastClickTime) {
        if (lastClickTime > 0) {
            if (processPrefer == null) {
                processPrefer = new ProcessPrefer();
            }
            processPrefer.setLong(ProcessPrefer.KeyConstant.RED_POINT_LAST_CLICK_TIME, lastClickTime);
        }
    }

    public void loadMessages(final boolean refresh) {
        if (refresh) {
            lastCreateTime = 0;
        }
        if (loading) {
            return;
        }
        loading = true;

        new MoMsgDetailRequest(lastCreateTime, msgType).execute(new MJBaseHttpCallback<MoMsgInfoResp>() {

            @Override
            protected void onSuccess(MoMsgInfoResp resp) {
                loading = false;
                if (resp != null && resp.OK()) {
                    // The server's last click time is stored before the list is updated, on every
                    // successful response.
                    saveLastClickTime(resp.last_click_time);
                    if (resp.messageList != null && resp.messageList.size() > 0) {
                        lastCreateTime = resp.messageList.get(resp.messageList.size() - 1).createTime;
                    }
                    if (refresh) {
                        messages.clear();
                    }
                    if (resp.messageList != null) {
                        messages.addAll(resp.messageList);
                    }

                    // The same accumulated list is passed each time, holding every page since the
                    // last refresh.
                    callback.fillMsgToList(messages);
                    callback.onLoadComplete(true, refresh);
                    // A page shorter than pageSize ends paging; with 10 per page, 7 items give
                    // noMoreData(true), while exactly 10 give false even if the next page turns
                    // out empty.
                    if (resp.messageList == null || resp.messageList.size() < pageSize) {
                        callback.noMoreData(true);
                    } else {
                        callback.noMoreData(false);
                    }
                } else {
                    if (resp != null) {
                        ToastTool.showMessage(resp.getDesc());
                    }
                    // onFailed(null) clears loading and reports failure; with a null exception it
                    // adds no second toast after the server's description.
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


    public interface MoMsgCallBack extends ICallback {
        void fillMsgToList(ArrayList<MoMsgInfo> newmMsgInfos);

        void onLoadComplete(boolean b, boolean refresh);

        void noMoreData(boolean noMoreData);
    }
}
