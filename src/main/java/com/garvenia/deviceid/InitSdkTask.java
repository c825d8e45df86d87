/*
 * Runnable that starts a third-party SDK in a fixed sequence. The constructor only stores its
 * arguments. run checks the application and hands on the network flag, then stops unless
 * networking is allowed. After that it initializes storage, the core, app setup, preparation, core
 * setup and start, in that order. Any Throwable is printed and swallowed, so a failure partway
 * through leaves the later steps undone.
 */
package com.garvenia.deviceid;

import android.app.Application;

import com.sijla.callback.QtCallBack;
import com.sijla.core.CoreSetup;
import com.sijla.core.QtCore;
import com.sijla.setup.AppSetup;
import com.sijla.util.store.KeyValueStore;

/**
 * Description: SDK的异步初始化的Task
 */
final class InitSdkTask implements Runnable {

    private Application application;
    private boolean allowNetworkConnections;
    private String appId;
    private String channel;
    private QtCallBack callback;

    InitSdkTask(Application application, boolean allowNetworkConnections, String appId, String appSecret, String otherKey, QtCallBack callback) {
        this.application = application;
        this.allowNetworkConnections = allowNetworkConnections;
        this.appId = appId;
        // The appSecret argument is kept as channel and passed to QtCore.init in that role.
        this.channel = appSecret;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            System.currentTimeMillis();

            // 上下文判空
            if (application == null) {
                QtCore.log("传入的上下文为null");
                return;
            }

            // This call runs before the permission check below, so it happens even when startup is
            // refused.
            Qt.isAllowNetworkConnections(application, allowNetworkConnections);

            // 无许可无法运行
            if (!allowNetworkConnections) {
                return;
            }

            KeyValueStore.init(application);

            QtCore.init(application, appId, channel, allowNetworkConnections, callback);

            AppSetup.setUp(application);

            QtCore.prepare(application);

            CoreSetup.setUp(application);
            QtCore.start(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
