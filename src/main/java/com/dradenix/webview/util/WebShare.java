/*
 * Gathers a web page's share title, description, link and images in a JsInterface and turns them
 * into a ShareContentConfig for the share callback. setJsCallback asks the page script to fill
 * those fields, and share() then normalizes them. For most share types share() builds a web-page
 * config right away. For type "1" it posts to a main-looper handler, which screenshots the
 * WebView; composeAndShare then puts a QR footer under it on an IO thread, saves a PNG and reports
 * a picture config. The normalized shareUrl and shareDes, plus shareCallback, are stored on the
 * instance so the asynchronous picture path can read them later.
 */
package com.dradenix.webview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.webview.JsInterface;
import com.dradenix.webview.R;
import com.dradenix.webview.data.WebShareData;
import com.dradenix.webview.event.LoadJsBack;
import com.dradenix.webview.event.ShareBack;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WebShare {
    /**
     * Every picture share writes to this one temp file, so each new composition overwrites the
     * last. buildShareConfig points the WeChat-friend channel at this path.
     */
    public static final String sharePath = FilePathUtil.getTempPath() + "webview_share.png";
    /**
     * Set by share() before any picture task starts, and read back in onPostExecute.
     */
    private String shareUrl;
    private String shareDes;
    /**
     * Bound to the main looper, so the screenshot and the footer inflation in onPreExecute run on
     * the UI thread even when share() is called from another thread.
     */
    private Handler shareHandler = new ShareHandler(this);
    private ShareBack shareCallback;
    private ShareContentConfig shareConfig;
    JsInterface jsInterface;
    WebView webView;

    /**
     * Builds a new JsInterface from the fields of shareData, so share() can run without first
     * querying the page.
     */
    public WebShare(Context context, WebView webView, WebShareData shareData) {
        this.webView = webView;
        JsInterface jsInterface = new JsInterface();
        jsInterface.mLink = shareData.getApp_link();
        jsInterface.mDes = shareData.getApp_desc();
        jsInterface.mImgUrl = shareData.getApp_img_url();
        jsInterface.mBigImgUrl = shareData.getApp_big_img_url();
        jsInterface.mTitle = shareData.getApp_title();
        jsInterface.mShareType = shareData.getType();
        jsInterface.project = shareData.project;
        this.jsInterface = jsInterface;
    }

    /**
     * Keeps the caller's JsInterface, so values the page writes into it through setJsCallback are
     * the ones share() later reads.
     */
    public WebShare(Context context, WebView webView, JsInterface jsInterface) {
        this.webView = webView;
        this.jsInterface = jsInterface;
    }

    public Bitmap captureWebView(WebView webview, boolean cropTitleBar) {
        // 强制测量
        webview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        webview.setDrawingCacheEnabled(true);
        // creates a cache bitmap of a view
        webview.buildDrawingCache();

        // Width is the laid-out view width, while height is the page content height, so the bitmap
        // can be taller than the visible view. If either value is zero, createBitmap throws.
        int width = webview.getWidth();
        int height = webview.getContentHeight();
        MJLogger.logDebug("WebShare","captureX5WebViewUnsharp: "+webview.getHeight()+"   "+height+"  "+webview.getUrl()+"  "+webview.getOriginalUrl());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webview.draw(canvas);
        // Drops 48dp from the top. For example, if that converts to 144px, a 1080x2000 capture
        // becomes 1080x1856.
        if (cropTitleBar && null != bitmap) {
            int toolbar_height = DeviceTool.dpToPx(48f);
            Bitmap bitmap_crop = Bitmap.createBitmap(bitmap, 0, toolbar_height, bitmap.getWidth(), bitmap.getHeight() - toolbar_height);
            // The full-size capture is recycled at once because only the cropped copy is returned.
            bitmap.recycle();
            return bitmap_crop;
        }
        webview.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Takes the page screenshot, adds a QR footer inflated on the calling thread, and scales the
     * wider of the two images down to the narrower width. It joins them on the IO thread, writes
     * sharePath and reports the result to shareCallback.
     */
    private void composeAndShare(final Bitmap webBitmap) {
        new MJAsyncTask<Void,Void,Boolean>(ThreadPriority.HIGH) {
            private Bitmap qrBitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LayoutInflater inflater = LayoutInflater.from(AppDelegate.getAppContext());
                View view = inflater.inflate(R.layout.share_bottom_qr, webView, false);
                ImageView img = (ImageView) view.findViewById(R.id.shareQR);
                view.setBackgroundColor(Color.WHITE);
                // Cloud projects get their own QR drawable; every other project gets the default
                // footer image.
                img.setImageResource((ManageUrl.isCloudProject(jsInterface.project)) ? R.drawable.cloud_qr : R.drawable.share_moji_info_dark);
                qrBitmap = BitmapTool.convertViewToBitmap(view);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // With either image missing, the callback hears the share is done and false is
                // returned, so onPostExecute takes its failure branch.
                if (webBitmap == null || qrBitmap == null) {
                    shareCallback.onShareDone();
                    return false;
                }
                List<ShareImageManager.BitmapCompose> bitmapComposes = new ArrayList<>();
                int web_w = webBitmap.getWidth();
                int qr_w = qrBitmap.getWidth();

                // Only the wider image is scaled, keeping its aspect ratio. A 540px-wide
                // screenshot with a 720px QR scales the QR by 0.75. A 1080px screenshot over the
                // same QR is scaled by 0.667 to 720px. Either way the screenshot is added before
                // the QR.
                if (web_w < qr_w) {
                    float s_qr = (float) web_w / (float) qr_w;

                    Bitmap qr = Bitmap.createScaledBitmap(qrBitmap, (int) (qr_w * s_qr), (int) (qrBitmap.getHeight() * s_qr), false);
                    bitmapComposes.add(ShareImageManager.BitmapCompose.create(webBitmap));
                    bitmapComposes.add(ShareImageManager.BitmapCompose.create(qr));
                } else {
                    float s_web = (float) qr_w / (float) web_w;
                    Bitmap web = Bitmap.createScaledBitmap(webBitmap, (int) (web_w * s_web), (int) (webBitmap.getHeight() * s_web), false);

                    bitmapComposes.add(ShareImageManager.BitmapCompose.create(web));
                    bitmapComposes.add(ShareImageManager.BitmapCompose.create(qrBitmap));
                }
                Bitmap compose = ShareImageManager.composeBitmaps(bitmapComposes);
                // The result is whether the PNG was written to sharePath; shareUrl and shareDes
                // were set by share() before this task started.
                return BitmapTool.saveBitmapAsPng(compose, sharePath);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Runs only after the PNG write succeeded, so the local image path in the config
                // points at a freshly written file.
                if (success) {
                    shareConfig = buildShareConfig(jsInterface.mTitle, shareDes, shareUrl);
                    shareCallback.onShareConfigReady(shareConfig);
                } else {
                    ToastTool.showMessageWithDuration( "分享失败", 0);
                    shareCallback.onShareDone();
                }
            }
        }.execute(ThreadType.IO_THREAD);
    }

    /**
     * Picture configs send WeChat friends the saved PNG from sharePath and the message channel
     * plain text; no other channels are put here.
     */
    private ShareContentConfig buildShareConfig(String title, String description, String link) {
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(title, description);
        builder.setShareUrl(link);
        builder.setLocalImagePath(sharePath);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.MESSAGE, ShareContentType.TEXT);
        return builder.build();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Wraps callback so the page is queried a second time only when jsInterface.isOk is set. It
     * first loads script that passes the document title and body text as defaults, then passes the
     * five app_* elements to selectArgsFunction.
     */
    public void setJsCallback(final LoadJsBack callback) {
        jsInterface.setCallBack(new LoadJsBack() {
            @Override
            public void onJsLoaded() {
                // Clearing isOk means a later onJsLoaded on this wrapper goes straight to callback
                // unless isOk is set again. The element query is posted to the WebView because
                // loadUrl must run on its thread.
                if (jsInterface.isOk) {
                    jsInterface.isOk = false;
                    jsInterface.back = callback;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.jsObj.setShareContent(document.getElementById('app_title').innerHTML,"
                                    + "document.getElementById('app_desc').innerHTML,"
                                    + "document.getElementById('app_link').innerHTML,"
                                    + "document.getElementById('app_img_url').src,"
                                    + "document.getElementById('app_big_img_url').src)");
                        }
                    });
                } else {
                    callback.onJsLoaded();
                }
            }
        });
        // The defaults are sent before the element lookup, so page-specific values arriving later
        // can replace them.
        webView.loadUrl("javascript:window.jsObj.setDefaultShareContent(document.title,document.body.innerText)");
        webView.loadUrl("javascript:window.jsObj.selectArgsFunction(document.getElementById('app_title'),document.getElementById('app_desc'),document.getElementById('app_link'),document.getElementById('app_img_url'),document.getElementById('app_big_img_url'))");
    }

    /**
     * 分享
     *
     * @param defaultLink   页面链接，未设置分享链接时使用
     * @param shareCallback
     */
    public void share(String defaultLink, ShareBack shareCallback) {
        // The callback is stored first because the picture path reports to it asynchronously, long
        // after this method returns.
        this.shareCallback = shareCallback;
        try {
            // The page's own link wins; defaultLink is used only when the page supplied none.
            if (TextUtils.isEmpty(jsInterface.mLink)) {
                jsInterface.mLink = defaultLink;
            }
            // Turns the HTML entity from innerHTML back into "&" and strips all whitespace,
            // including inner spaces: "x?a=1&amp;b= 2" becomes "x?a=1&b=2".
            jsInterface.mLink = jsInterface.mLink.replaceAll("&amp;", "&");
            jsInterface.mLink = jsInterface.mLink.replaceAll("\\s+", "");
            // Pages that give no thumbnail get a fixed logo URL.
            if (TextUtils.isEmpty(jsInterface.mImgUrl)) {
                jsInterface.mImgUrl = "http://www.weather-app.example/templets/default/images/share-logo.png";
            }
            if (!TextUtils.isEmpty(jsInterface.mTitle)) {
                jsInterface.mTitle = jsInterface.mTitle.trim();
            }

            if (!TextUtils.isEmpty(jsInterface.mDes)) {
                jsInterface.mDes = jsInterface.mDes.trim();
            }

            if (!TextUtils.isEmpty(jsInterface.mImgUrl)) {
                jsInterface.mImgUrl = jsInterface.mImgUrl.trim();
            }

	        // Everything from the first "<a" on is dropped and a fixed hashtag is appended. For
	        // example, "Limit 3 and 8<a href=...>" becomes "Limit 3 and 8" plus the tag.
	        if (!TextUtils.isEmpty(jsInterface.mDes) && jsInterface.mDes.contains("<a")) {
		        int desIndex = jsInterface.mDes.indexOf("<a");
		        String firstDes = jsInterface.mDes.substring(0, desIndex);
		        firstDes += "#尾号限行#";
		        shareDes = firstDes;
	        } else {
		        shareDes = jsInterface.mDes;
	        }

            // Equal lengths mean decoding changed nothing, so the link holds no percent escapes.
            // Its query values are then encoded one by one. A link that already holds escapes is
            // shared unchanged. A malformed escape such as a lone "%" makes decode throw, which
            // ends in the catch below.
            if (URLDecoder.decode(jsInterface.mLink, "UTF-8").length() == jsInterface.mLink.length()) {
                Uri uri = Uri.parse(jsInterface.mLink);
                StringBuilder linkBuilder = new StringBuilder(jsInterface.mLink);
                for (String param : uri.getQueryParameterNames()) {
                    String param_value = uri.getQueryParameter(param);
                    if (TextUtils.isEmpty(param_value)) continue;
                    String encode_value = URLEncoder.encode(param_value, "UTF-8");
                    // Each value is replaced at its first occurrence anywhere in the link text.
                    // For example, ?q=a|b becomes ?q=a%7Cb.
                    int start = linkBuilder.indexOf(param_value);
                    if (start < 0 || start >= linkBuilder.length()) continue;
                    linkBuilder.replace(start, start + param_value.length(), encode_value);
                }
                shareUrl = linkBuilder.toString();
            } else {
                shareUrl = jsInterface.mLink;
            }
            // Type "1" means a screenshot share. defaultLink rides along in the message so the
            // handler can check it for titlebar=0.
            if ("1".equals(jsInterface.mShareType)) {
                final Message message = shareHandler.obtainMessage(1);
                message.obj = defaultLink;
                shareHandler.sendMessage(message);
            } else {
                ShareContentConfig.Builder builder = new ShareContentConfig.Builder(jsInterface.mTitle, shareDes);
                builder.setShareUrl(shareUrl);
                // The big image is preferred; the small image is used only when no big one is set.
                if (jsInterface.mBigImgUrl != null) {
                    builder.setNetImagePath(jsInterface.mBigImgUrl);
                } else if (jsInterface.mImgUrl != null) {
                    builder.setNetImagePath(jsInterface.mImgUrl);
                }
                builder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
                builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
                shareConfig = builder.build();
                this.shareCallback.onShareConfigReady(shareConfig);
            }
        } catch (Exception e) {
            // Any exception ends the share with onShareDone and a failure toast. That includes the
            // NullPointerException raised when both mLink and defaultLink are null.
            shareCallback.onShareDone();
            ToastTool.showMessageWithDuration( "分享失败", 0);
        }
    }

    /**
     * Handles only message 1. It captures the WebView, cropping the title bar when asked, then
     * hands the bitmap to composeAndShare.
     */
    private static class ShareHandler extends Handler {
        private WebShare share;
        private final WeakReference<WebShare> weakShare;

        public ShareHandler(WebShare share) {
            super(Looper.getMainLooper());
            weakShare = new WeakReference<>(share);
            this.share = weakShare.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (share != null) {
                switch (msg.what) {
                    case 1:
                        boolean cropTitleBar;
                        String link = (String) msg.obj;
                        // The title bar is cropped only when the default link carries titlebar=0;
                        // an empty link never crops.
                        if (TextUtils.isEmpty(link)) {
                            cropTitleBar = false;
                        } else {
                            cropTitleBar = link.contains("titlebar=0");
                        }
                        Bitmap webViewBitmap = share.captureWebView(share.getWebView(), cropTitleBar);
                        share.composeAndShare(webViewBitmap);
                        break;
                }
            }
        }
    }

    /**
     * @see WebShare#setJsCallback(LoadJsBack)
     */
    static class ImgUrlShareJsBack implements LoadJsBack{
        /**
         * Both fields are package-visible and have no constructor, so callback and share must be
         * assigned before onJsLoaded runs.
         */
        LoadJsBack callback;
        WebShare share;

        @Override
        public void onJsLoaded() {
            if (share.jsInterface.isOk) {
                share.jsInterface.isOk = false;
                share.jsInterface.back = callback;
                share.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same query as in setJsCallback, except the fourth value is read from the
                        // element with id img_url instead of app_img_url.
                        share.webView.loadUrl("javascript:window.jsObj.setShareContent(document.getElementById('app_title').innerHTML,"
                                + "document.getElementById('app_desc').innerHTML,"
                                + "document.getElementById('app_link').innerHTML,"
                                + "document.getElementById('img_url').src,"
                                + "document.getElementById('app_big_img_url').src)");
                    }
                });
            } else {
                callback.onJsLoaded();
            }
        }

    }
}
