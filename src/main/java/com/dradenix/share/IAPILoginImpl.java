/*
 * Adapts the IAPILogin callbacks onto a LoginListener, forwarding each of the three outcomes
 * unchanged.
 */
package com.dradenix.share;

import com.dradenix.share.entity.ThirdLoginInfo;
import com.dradenix.share.listener.LoginListener;

public class IAPILoginImpl implements IAPILogin {
    /**
     * May be null, in which case every callback does nothing and the login completes silently.
     */
    private LoginListener mListener;

    public IAPILoginImpl(LoginListener listener) {
        mListener = listener;
    }

    @Override
    public void onCancel() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    public void onError() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    @Override
    public void onSuccess(ThirdLoginInfo loginInfo) {
        if (mListener != null) {
            mListener.onSuccess(loginInfo);
        }
    }

}
