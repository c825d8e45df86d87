/*
 * Launches a WeChat mini program through the WeChat Open SDK and reports the result, with the
 * given adId, to a LaunchWxMiniProgramListener. It first checks that WeChat is available, and
 * fails at once with a toast if it is not. Otherwise it registers an IAPILaunchMiniProgramImpl
 * with APIManager so that a later success or failure reaches the listener, then sends the launch
 * request.
 */
package com.dradenix.miniprogram;

import android.app.Activity;

import com.dradenix.api.APIManager;
import com.dradenix.miniprogram.iapi.IAPILaunchMiniProgram;
import com.dradenix.miniprogram.iapi.IAPILaunchMiniProgramImpl;
import com.dradenix.requestcore.MJException;
import com.dradenix.share.R;
import com.dradenix.share.StatusManager;
import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 微信小程序跳转SDK
 */

public class MJLaunchWxMiniProgramManager {

    private Activity activity;
    private LaunchWxMiniProgramListener miniProgramListener;

    public MJLaunchWxMiniProgramManager(Activity activity, LaunchWxMiniProgramListener miniProgramListener) {
        this.activity = activity;
        this.miniProgramListener = miniProgramListener;
    }

    /**
     * 拉起微信小程序，成功或失败时会有相应回调
     * @param adId 该广告Id，回调会把该Id传递给广告监听Listener
     * @param wxUserName 小程序原始ID
     * @param path 小程序页面路径 如  index
     * @param miniprogramType 指定要启动的小程序类型
     */
    public void launchMiniProgram(long adId, String wxUserName, String path, int miniprogramType) {
        // With no listener, the launch is abandoned after logging, and no callback is made.
        if (miniProgramListener == null) {
            MJLogger.e("", new MJException("MiniProgram Listener Is Null"));
            return;
        }
        boolean isWxAvailable = new StatusManager().isLoginChannelAvailable(LoginChannelType.WX, activity);
        if (!isWxAvailable) {
            ToastTool.showStringRes(R.string.launch_mini_program_err);
            // The first argument here carries a message, not an app id.
            miniProgramListener.onFailed("no weixin program installed", adId);
            return;
        }
        // Registered before sendReq so the result handler is already in place. The listener is
        // held weakly, so results are dropped if it has been garbage collected.
        APIManager.register(IAPILaunchMiniProgram.class, new IAPILaunchMiniProgramImpl(new WeakReference<LaunchWxMiniProgramListener>(miniProgramListener), adId));
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = wxUserName; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
        wxapi.sendReq(req);
    }
}
