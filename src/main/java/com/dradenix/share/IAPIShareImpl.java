/*
 * Receives the outcome of a share on one channel, shows a short toast for it, forwards it to the
 * caller's listener and records it through ShareRecordManager. The channel and source type are
 * fixed at construction. Each public callback maps its outcome to a numeric code and passes it to
 * opListener, which does the forwarding and the recording.
 */
package com.dradenix.share;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.listener.ShareListener;
import com.dradenix.share.listener.ShareListenerImpl;
import com.dradenix.tool.AppDelegate;

import java.lang.ref.WeakReference;

/**
 * 分享 微信、qq 回调结果 action 实现类
 */
public class IAPIShareImpl implements IAPIShare {
    /**
     * Held weakly so this callback does not keep the caller's listener alive. If the listener has
     * been collected, the outcome is still recorded but nobody is notified.
     */
    private WeakReference<ShareListener> mShareListener;
    private ShareChannelType mShareChannelType;
    private ShareFromType mShareFromType;
    private Context mContext;
    private ShareRecordManager mShareRecordManager;

    public IAPIShareImpl(WeakReference<ShareListener> rShareListener, ShareChannelType channelType,
                         ShareFromType shareFromType) {
        mShareListener = rShareListener;
        mShareChannelType = channelType;
        mShareFromType = shareFromType;
        mContext = AppDelegate.getAppContext();
        mShareRecordManager = new ShareRecordManager();
    }

    /**
     * Codes are 1 for success, 2 for failure and 3 for cancel. Any other code notifies nobody but
     * is still recorded by index.
     */
    private void opListener(int type) {
        if (mShareListener != null && mShareListener.get() != null) {
            ShareListener listener = mShareListener.get();
            // 1:成功 2:失败 3:取消
            if (type == 1) {
                listener.onSuccess(mShareChannelType);
            } else if (type == 3) {
                listener.onCancel(mShareChannelType);
            } else if (type == 2) {
                listener.onError(mShareChannelType);
            }
            // A ShareListenerImpl may supply its own result object. When it does, that object is
            // recorded with the channel and the method returns, skipping the index-based record
            // below.
            if (listener instanceof ShareListenerImpl) {
                ShareListenerImpl impl = (ShareListenerImpl) listener;
                if (impl.createResult(type, mShareChannelType) != null) {
                    mShareRecordManager.recordShareChannel(mShareChannelType, mShareFromType,
                            impl.createResult(type, mShareChannelType));
                    return;
                }
            }
            mShareRecordManager.recordShareWithIndex(type, mShareChannelType, mShareFromType);
        } else {
            mShareRecordManager.recordShareWithIndex(type, mShareChannelType, mShareFromType);
        }

    }

    @Override
    public void onCancel() {
        // A toast needs a Looper on the calling thread. On a thread without one the toast is
        // skipped, but the outcome is still reported.
        if (Looper.myLooper() != null) {
            Toast.makeText(mContext, mContext.getText(R.string.share_content_cancel), Toast.LENGTH_SHORT)
                    .show();
        }
        opListener(3);
    }

    @Override
    public void onError() {
        if (Looper.myLooper() != null) {
            Toast.makeText(mContext, mContext.getText(R.string.share_content_failed), Toast.LENGTH_SHORT)
                    .show();
        }
        opListener(2);
    }

    @Override
    public void onSuccess() {
        if (Looper.myLooper() != null) {
            Toast.makeText(mContext, mContext.getText(R.string.share_content_success), Toast.LENGTH_SHORT)
                    .show();
        }
        opListener(1);
    }

}
