/*
 * Starts a QQ login through the Tencent SDK when first created, passes the returned activity
 * result to Tencent.handleResultData with its listener, then finishes. A recreated activity, with
 * non-null saved state, starts no login and has no listener.
 */
package com.dradenix.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.share.entity.ShareNewConfig;
import com.dradenix.tool.AppDelegate;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.ref.SoftReference;

public class QQLoginActivity extends Activity {

    /**
     * Scope string passed to Tencent.login.
     */
    public static final String TENCENT_SCOP_ALL = "all";

    private Tencent mTencent;
    private MJIUiListener mListener;

    private void startQQLogin(Activity activity, final String appId){
        mTencent = Tencent.createInstance(appId, AppDelegate.getAppContext());
        // Login starts only when an SDK instance was created.
        if (mTencent != null) {
            // 登录授权
            mTencent.login(activity, TENCENT_SCOP_ALL, mListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is null in a recreated instance; the activity finishes in either case.
        if (this.mListener != null) {
            Tencent.handleResultData(data, mListener);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null){
            mListener = new MJIUiListener(this);
            startQQLogin(this, ShareNewConfig.getQqKey());
        }
    }

    private static class MJIUiListener implements IUiListener {

        public MJIUiListener(QQLoginActivity activity) {
            new SoftReference<QQLoginActivity>(activity);
        }

    }

    private class UserInfoIUiListener implements IUiListener {

    }
}
