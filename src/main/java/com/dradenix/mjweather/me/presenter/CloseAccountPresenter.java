/*
 * Runs account closing in two steps for a callback receiver. loadCloseInfo fetches the list of
 * data that closing will clear and turns it into list cells. closeAccount sends the close request
 * and reports the success status or the failure text. closeAccount refuses to start without a
 * network and checks the callback for null before each report, while loadCloseInfo's handlers call
 * it directly.
 */
package com.dradenix.mjweather.me.presenter;

import android.text.TextUtils;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.ugc.account.CloseAccountCleanInfoRequest;
import com.dradenix.http.ugc.account.CloseAccountRequest;
import com.dradenix.http.ugc.bean.account.CloseAccountBean;
import com.dradenix.http.ugc.bean.account.CloseAccountCleanInfoBean;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.cell.Cell;
import com.dradenix.mjweather.me.cell.CloseAccountCell;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述  注销账号的Presenter
 */
public class CloseAccountPresenter extends MJPresenter<CloseAccountPresenter.CloseAccountCallBack>{

    public CloseAccountPresenter(CloseAccountCallBack callBack) {
        super(callBack);
    }

    /**
     * Receiver for both flows; every method here is called only from a request handler in this
     * class.
     */
    public interface CloseAccountCallBack extends ICallback{

        /**
         * 注销清除信息,填充到列表
         * @param hints
         */
        void fillHintToList(ArrayList<Cell> hints);

        /**
         * 注销成功
         * @param status
         */
        void closeSuccess(int status);

        /**
         * 注销失败
         * @param errMsg
         */
        void closeFailure(String errMsg);

        /**
         * 获取注销信息失败
         */
        void getCloseInfoFail();
    }

    /**
     * 注销
     */
    public void closeAccount(){

        // When offline, only a toast is shown and no callback fires, so the caller gets neither
        // success nor failure.
        if (!DeviceTool.isConnected()) {
            ToastTool.showStringRes(R.string.network_connect_fail);
            return;
        }
        new CloseAccountRequest().execute(new MJSimpleCallback<CloseAccountBean>() {
            @Override
            protected void onError(int code, String desc) {
                if(callback != null){
                    callback.closeFailure(desc);
                }
            }
            @Override
            protected void onSuccess(CloseAccountBean data) {
                if(callback != null){
                    callback.closeSuccess(data.status);
                }
            }
        });
    }

    private void fillHints(List<String> clearInfo) {
        if(callback == null){
            return;
        }

        ArrayList<Cell> hintList = new ArrayList<Cell>();
        // Building stops at the first null or empty entry, dropping every later one: e.g. ["a",
        // "", "b"] yields one cell. The list is delivered even when that leaves it empty.
        for (String item : clearInfo) {
            if (item == null || TextUtils.isEmpty(item)) {
                break;
            }
            hintList.add(new CloseAccountCell(item));
        }
        callback.fillHintToList(hintList);
    }

    /** 获取注销数据 */
    public void loadCloseInfo() {
        new CloseAccountCleanInfoRequest().execute(new MJSimpleCallback<CloseAccountCleanInfoBean>() {
            @Override
            protected void onError(int code, String desc) {
                callback.getCloseInfoFail();
            }

            @Override
            protected void onSuccess(CloseAccountCleanInfoBean data) {
                // A null or empty clear list is reported the same way as a request error.
                if (data.to_clear_list != null && data.to_clear_list.size() > 0) {
                    fillHints(data.to_clear_list);
                }
                else{
                    callback.getCloseInfoFail();
                }
            }
        });
    }

}
