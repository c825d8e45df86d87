/*
 * Delivers a stored login result code to the IAPILogin service on the stored activity's UI thread:
 * 1 calls onSuccess with info, 3 onCancel, 2 onError and other codes nothing. The three fields
 * must be set, with activity non-null, before onSuccess runs.
 */
package com.dradenix.share.activity;

import com.dradenix.api.APIListener;
import com.dradenix.share.IAPILogin;
import com.dradenix.share.entity.ThirdLoginInfo;

class QQLoginResultListener implements APIListener<IAPILogin> {

    @Override
    public void onError(int errorCode) {

    }

    int resultCode;
    ThirdLoginInfo info;
    QQLoginActivity activity;

    @Override
    public void onSuccess(final IAPILogin login) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (resultCode) {
                    case 1:
                        login.onSuccess(info);
                        break;
                    case 3:
                        login.onCancel();
                        break;
                    case 2:
                        login.onError();
                        break;
                }
            }
        });
    }
}
