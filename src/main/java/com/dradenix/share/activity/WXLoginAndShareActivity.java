/*
 * Talks to WeChat in both directions. Started with share extras, onCreate builds a WXMediaMessage
 * from the content, sends it to the chosen scene and finishes at once. The answer comes later,
 * when WeChat opens this activity again and handleIntent routes it to onResp. login() sends an
 * auth request without needing an activity. onResp tells login, mini-program and share replies
 * apart by response class and forwards each to its own listener.
 */
package com.dradenix.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradenix.api.APIManager;
import com.dradenix.miniprogram.iapi.IAPILaunchMiniProgram;
import com.dradenix.share.IAPIShare;
import com.dradenix.share.ThumbBitmapManager;
import com.dradenix.share.entity.ShareNewConfig;
import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.share.presenter.WXLoginPresenter;
import com.dradenix.tool.AppDelegate;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a share ("shareContent", "shareType" 0 friend, 1 timeline) or a login request to WeChat,
 * and, opened again by WeChat (wxapi.WXEntryActivity alias), hands the answer on.
 */
public class WXLoginAndShareActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * Builds and registers a new IWXAPI on every call, using the application context and the
     * configured WeChat key, so the static login needs no instance.
     */
    private static IWXAPI createApi() {
        IWXAPI api = WXAPIFactory.createWXAPI(AppDelegate.getAppContext(), ShareNewConfig.getWeixinKey(), true);
        api.registerApp(ShareNewConfig.getWeixinKey());
        return api;
    }

    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The reply arrives as a SendAuth.Resp in onResp of whichever instance WeChat opens.
        req.state = "login";
        createApi().sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = createApi();
        // A launch that carries a WeChat reply is handled by onResp, which finishes the activity,
        // so no share is built.
        if (api.handleIntent(getIntent(), this)) {
            return;
        }
        ShareRealContent content = (ShareRealContent) getIntent().getSerializableExtra("shareContent");
        if (savedInstanceState == null && content != null) {
            // Any shareType other than 1, including a missing extra, sends to a chat session.
            int scene = getIntent().getIntExtra("shareType", 0) == 1 ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "share" + System.currentTimeMillis();
            req.message = buildMessage(content);
            req.scene = scene;
            // A false result means WeChat took no request, so the share fails now instead of
            // waiting for a reply that will not come.
            if (!api.sendReq(req)) {
                notifyShare(BaseResp.ErrCode.ERR_SENT_FAILED);
            }
        }
        // The activity closes whether or not a request went out; a recreated activity, or one with
        // missing content, just closes.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private WXMediaMessage buildMessage(ShareRealContent content) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = content.mShareTitle;
        message.description = content.mShareSummary;
        Bitmap picture = null;
        // Picks the media object by content type; TEXT returns early without a thumbnail, and the
        // other types go on to the thumbnail step.
        switch (content.mShareContentType) {
            case TEXT: {
                WXTextObject text = new WXTextObject();
                text.text = TextUtils.isEmpty(content.mShareSummary) ? content.mShareTitle : content.mShareSummary;
                message.mediaObject = text;
                return message;
            }
            case PIC:
            case PICANDTEXT: {
                picture = new ThumbBitmapManager().loadShareImage(content);
                message.mediaObject = new WXImageObject(picture);
                break;
            }
            case VIDEO: {
                WXVideoObject video = new WXVideoObject();
                video.videoUrl = content.mShareURL;
                message.mediaObject = video;
                break;
            }
            // Any other type, such as WEBPAGE, is sent as a web page link.
            default: {
                WXWebpageObject page = new WXWebpageObject();
                page.webpageUrl = content.mShareURL;
                message.mediaObject = page;
                break;
            }
        }
        // A loaded share picture doubles as the thumbnail so it is not loaded twice; otherwise
        // getThumbBitmap supplies the thumb file or the share picture.
        Bitmap thumb = picture != null ? picture : content.getThumbBitmap();
        if (thumb != null) {
            message.thumbData = new ThumbBitmapManager().createThumbnailBytes(thumb);
        }
        return message;
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WXLoginPresenter presenter = new WXLoginPresenter(this);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                presenter.requestAccessToken(((SendAuth.Resp) resp).code);
            } else {
                // On success the code is first exchanged for an access token. Otherwise
                // notifyLogin gets 3 for a user cancel and 2 for any other failure.
                presenter.notifyLogin(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 3 : 2, null);
            }
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            IAPILaunchMiniProgram launch = APIManager.getAPIIfReady(IAPILaunchMiniProgram.class);
            // With no IAPILaunchMiniProgram ready the reply is dropped; otherwise extMsg goes to
            // onSuccess and errStr goes to onFailed.
            if (launch != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                launch.onSuccess(((WXLaunchMiniProgram.Resp) resp).extMsg);
            } else if (launch != null) {
                launch.onFailed(resp.errStr);
            }
        } else {
            // Any other response class is treated as a share reply.
            notifyShare(resp.errCode);
        }
        finish();
    }

    private void notifyShare(int errCode) {
        IAPIShare share = APIManager.getAPIIfReady(IAPIShare.class);
        if (share == null) {
            return;
        }
        // onCreate also calls this with ERR_SENT_FAILED, which lands in onError.
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            share.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            share.onCancel();
        } else {
            share.onError();
        }
    }
}
