/*
 * ViewModel holding the member page's FSms detail in one LiveData. loadFsmsDetail requests it with
 * FsmsRequest.TYPE_MEMBER and returns the same LiveData that getDetailLiveData exposes, so
 * observers of either see the result.
 */
package com.dradenix.member.presenter;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dradenix.http.fsms.FSmsDetail;
import com.dradenix.http.fsms.FsmsRequest;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.log.MJLogger;

/**
 * Description:数据Model
 */
public class MemberMainDataModel extends AndroidViewModel {

    private MutableLiveData<FSmsDetail> detailLiveData = new MutableLiveData<>();

    public MemberMainDataModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<FSmsDetail> getDetailLiveData() {
        return detailLiveData;
    }

    /**
     * Only a non-null detail whose OK() is true is stored; failures are logged and other replies
     * dropped, leaving the previous value. setValue must run on the main thread.
     */
    MutableLiveData<FSmsDetail> loadFsmsDetail() {
        FsmsRequest fsmsRequest = new FsmsRequest(FsmsRequest.TYPE_MEMBER);
        fsmsRequest.execute(new MJHttpCallback<FSmsDetail>() {

            @Override
            protected void onSuccess(FSmsDetail fSmsDetail) {
                if (fSmsDetail != null&&fSmsDetail.OK()) {
                    detailLiveData.setValue(fSmsDetail);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.e("MemberMainDataModel", e);
            }
        });

        return detailLiveData;
    }
}
