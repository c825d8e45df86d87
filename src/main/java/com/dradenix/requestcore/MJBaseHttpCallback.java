/*
 * Base for result callbacks that deliver success or failure on the thread that created the
 * callback when that thread has a Looper, and otherwise on the calling thread. onRequestDone first
 * runs onConvertNotUI where the result arrived, then passes the result through check, which
 * subclasses override to choose between onSuccess and onFailed.
 */
package com.dradenix.requestcore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.CallSuper;

/**
 * 返回数据回调的基类,仅回调数据
 */
public abstract class MJBaseHttpCallback<M> {

    private MainHandler mHandler;
    private boolean hasInitLooper = true;

    public MJBaseHttpCallback() {
        // Captured at construction, so the callback must be created on the thread that should
        // receive results.
        Looper looper = Looper.myLooper();
        if (null != looper) {
            mHandler = new MJBaseHttpCallback.MainHandler(looper);
            hasInitLooper = true;
        } else {
            hasInitLooper = false;
        }
    }

    private class MainHandler extends Handler {

        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 200 marks a result; failure messages keep what at its default 0 and take the else
            // branch. A ClassCastException while checking becomes failure 1004.
            if (msg.what == 200) {
                try {
                    check((M) msg.obj);
                } catch (ClassCastException e) {
                    onFailed(new MJException(1004, e));
                }
            } else {
                onFailed((MJException) msg.obj);
            }
        }
    }

    protected void check(M resp) {
        onSuccess(resp);
    }

    protected abstract void onSuccess(M resp);

    /**
     * 请求失败
     */
    protected abstract void onFailed(MJException e);

    /**
     * 当响应数据转换完成就触发回调，触发的线程可能不是UI线程，
     * 适合处理一些非UI的耗时操作，谨慎使用！！！
     */
    @CallSuper
    protected void onConvertNotUI(M m) {
    }

    /**
     * 有Looper时回调到创建回调的线程
     */
    void onRequestDone(M m) {
        // Runs before the result is posted, on the thread that delivered it.
        onConvertNotUI(m);
        if (hasInitLooper) {
            Message msg = mHandler.obtainMessage();
            msg.obj = m;
            msg.what = 200;
            mHandler.sendMessage(msg);
        } else {
            check(m);
        }
    }

    void onRequestFailure(MJException e) {
        if (hasInitLooper) {
            Message msg = mHandler.obtainMessage();
            msg.obj = e;
            mHandler.sendMessage(msg);
        } else {
            onFailed(e);
        }
    }
}
