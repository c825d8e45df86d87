/*
 * Shares a ShareRealContent to QQ. onCreate reads the "shareContent" extra, then a pool thread
 * builds Tencent share parameters with QQSharePresenter and calls shareToQQ. The activity result
 * is handed back to Tencent.handleResultData before the activity finishes. Error results are
 * reported to the IAPIShare service through notifyShareResult on the UI thread. The finished flag
 * lets several paths call finish while the activity is finished only once.
 */
package com.dradenix.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.dradenix.api.APIListener;
import com.dradenix.api.APIManager;
import com.dradenix.share.IAPIShare;
import com.dradenix.share.entity.ShareNewConfig;
import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.share.presenter.QQSharePresenter;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.thread.MJPools;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.ref.SoftReference;

public class QQShareActivity extends Activity {

    /**
     * Codes matched by the switch in notifyShareResult.
     */
    private static final int SHARE_SUCCESS = 1;
    private static final int SHARE_ERROR = 2;
    private static final int SHARE_CANCEL = 3;

    private boolean finished;
    private MJIUListener listener;

    /**
     * Parameters are built on a pool thread, and shareToQQ is called from that same thread.
     */
    private void shareToQQAsync(final ShareRealContent shareContent, final String appId){
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                Tencent tencent = Tencent.createInstance(appId, AppDelegate.getAppContext());
                Bundle map = new QQSharePresenter().buildParams(shareContent);
                // When no parameters can be built, the error is reported on the UI thread and the
                // activity finishes.
                if (map != null) {
                    tencent.shareToQQ(QQShareActivity.this, map, listener);
                } else {
                    QQShareActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyShareResult(null, SHARE_ERROR);
                        }
                    });
                    finish();
                }
            }
        });
    }

    /**
     * A non-null weakActivity is finished before the report; both callers in this class pass null.
     */
    private void notifyShareResult(QQShareActivity weakActivity, final int resultCode) {
        if (weakActivity != null) {
            weakActivity.finish();
        }
        // If the IAPIShare lookup fails, onError does nothing and no share callback is made.
        APIManager.getAPIAsync(IAPIShare.class, new APIListener<IAPIShare>() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onSuccess(final IAPIShare share) {
                QQShareActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any code other than the three constants calls nothing.
                        switch (resultCode) {
                            case SHARE_SUCCESS:
                                share.onSuccess();
                                break;
                            case SHARE_ERROR:
                                share.onError();
                                break;
                            case SHARE_CANCEL:
                                share.onCancel();
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        // Later calls are ignored, so the error path, the result handler and other callers can all
        // call finish safely.
        if (!finished) {
            finished = true;
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data, or in a recreated instance with no listener, the activity just
        // finishes.
        if (this.listener != null && data != null) {
            Tencent.handleResultData(data, listener);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = Resources.getSystem().getConfiguration().orientation;
        this.setRequestedOrientation(orientation);
        Intent intent = getIntent();
        // Only the first creation starts a share; a restored instance waits for its activity
        // result and then finishes.
        if(savedInstanceState == null){
            ShareRealContent shareContent = (ShareRealContent) intent.getSerializableExtra("shareContent");
            if (shareContent != null) {
                this.listener = new MJIUListener(this);
                shareToQQAsync(shareContent, ShareNewConfig.getQqKey());
            } else {
                // A missing extra finishes the activity and reports an error at once.
                finish();
                notifyShareResult(null, SHARE_ERROR);
            }
        }
    }

    private static class MJIUListener implements IUiListener {

        public MJIUListener(QQShareActivity activity) {
            new SoftReference<QQShareActivity>(activity);
        }

    }
}
