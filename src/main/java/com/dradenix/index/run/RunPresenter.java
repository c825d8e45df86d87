/*
 * Requests the run index for a code and turns the result into one call on the presenter's
 * callback.
 */
package com.dradenix.index.run;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.index.RunIndexRequest;
import com.dradenix.http.index.RunResp;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DeviceTool;

public class RunPresenter extends MJPresenter<RunPresenter.RunCallBack> {

    public RunPresenter(RunCallBack callBack) {
        super(callBack);
    }

    /**
     * With no network it only calls hideLoading and returns. Otherwise it shows loading and sends
     * the request. A null response becomes onEmpty, a response that is not OK becomes onError with
     * code 600, and a failed request goes to onError unchanged. hideLoading is called only on the
     * offline path, so the callback must end its own loading state in the other cases.
     */
    public void loadRunIndex(int code) {
        if (!DeviceTool.isNetworkAvailable()) {
            callback.hideLoading();
            return;
        }
        callback.showLoading();
        new RunIndexRequest(code).execute(new MJBaseHttpCallback<RunResp>() {
            @Override
            protected void onSuccess(RunResp t) {
                if (t == null)
                    callback.onEmpty();
                else if (!t.OK()) {
                    callback.onError(new MJException(600));
                } else {
                    callback.onDataLoaded(t);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.onError(e);
            }
        });
    }

    public interface RunCallBack extends ICallback {
        void onDataLoaded(RunResp item);

        void showLoading();

        void hideLoading();

        void onEmpty();

        void onError(MJException e);
    }
}
