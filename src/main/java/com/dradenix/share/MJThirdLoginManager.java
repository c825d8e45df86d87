/*
 * Starts a third-party login on the requested channel and routes its outcome to a LoginListener.
 * It first asks StatusManager whether the channel can be used. It then registers an IAPILoginImpl
 * wrapping the listener with APIManager under IAPILogin.class before starting the channel's flow.
 * A channel that is unavailable, or an exception while starting, is reported straight to the
 * listener as an error.
 */
package com.dradenix.share;

import android.app.Activity;
import android.content.Intent;

import com.dradenix.api.APIManager;
import com.dradenix.share.activity.MILoginManager;
import com.dradenix.share.activity.QQLoginActivity;
import com.dradenix.share.activity.WBLoginActivity;
import com.dradenix.share.activity.WXLoginAndShareActivity;
import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.share.listener.LoginListener;
import com.dradenix.tool.log.MJLogger;

/**
 * 魔迹第三方登录
 */

public class MJThirdLoginManager {

    /**
     * Overwritten by every login call. The registered IAPILoginImpl captures the value it holds at
     * that moment.
     */
    public LoginListener listener;
    private StatusManager statusManager = new StatusManager();

    /**
     * 登录
     *
     * @param activity    Activity
     * @param channelType 登录方式
     * @param listener    监听器
     */
    public void login(Activity activity, LoginChannelType channelType, LoginListener listener) {

        this.listener = listener;

        boolean isAvailable = statusManager.isLoginChannelAvailable(channelType, activity);

        if (isAvailable) {
            try {

                APIManager.register(IAPILogin.class, new IAPILoginImpl(this.listener));
                // QQ and WB open their own activities, WX uses a static entry point, and MI runs
                // MILoginManager on the given activity. Other enum values start nothing.
                switch (channelType) {
                    case QQ: {
                        Intent intent = new Intent(activity, QQLoginActivity.class);
                        activity.startActivity(intent);
                    }
                    break;
                    case WB: {
                        Intent intent = new Intent(activity, WBLoginActivity.class);
                        activity.startActivity(intent);
                    }
                    break;
                    case WX:
                        WXLoginAndShareActivity.login();
                        break;
                    case MI:
                        new MILoginManager(activity).startLogin();
                        break;
                }

            } catch (Exception ex) {
                MJLogger.logException(MJThirdLoginManager.class.getSimpleName(), ex);
                if (listener != null) {
                    listener.onError();
                }
            }
        } else {
            if (listener != null) {
                listener.onError();
            }
        }

    }

}
