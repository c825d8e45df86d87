/*
 * Exposes methods that page JavaScript can call to pass share details and to read the app version.
 * The share setters write public fields that native code reads later, then notify a callback.
 * selectArgsFunction calls the callback set through setCallBack, while setShareContent calls the
 * public back field only when it is non-null. setDefaultShareContent resets the fields and fills
 * the title, description and images with fallbacks. WebView runs JavascriptInterface methods on
 * its own background thread, not the UI thread.
 */
package com.dradenix.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.event.LoadJsBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5与java交互文件
 */
public class JsInterface {
    private static final String TAG = "JsInterface";
    private LoadJsBack jsBack;

    public Boolean isOk = false;
    public String mShareType;
    public String mTitle;
    public String mDes;
    public String mLink;
    public String mImgUrl;
    public String mBigImgUrl;
    public String project;

    public LoadJsBack back;

    /**
     * 设置回调
     */
    public void setCallBack(LoadJsBack jsBack) {
        this.jsBack = jsBack;
    }

    @JavascriptInterface
    public void selectArgsFunction(String share_text, String share_title, String share_url, String share_pic, String share_url_pic) {
        // isOk is true only when all five arguments are non-null, and empty strings still count;
        // the arguments are not stored. jsBack must have been set through setCallBack first.
        if (share_text != null && share_title != null && share_url != null && share_pic != null && share_url_pic != null) {
            isOk = true;
        } else {
            isOk = false;
        }
        jsBack.onJsLoaded();
    }

    @JavascriptInterface
    public void setShareContent(String share_text, String share_title, String share_url, String share_pic, String share_url_pic) {
        // share_text is stored as mTitle and share_title as mDes; mShareType keeps whatever value
        // it had last.
        this.mTitle = share_text;
        this.mDes = share_title;
        this.mLink = share_url;
        this.mImgUrl = share_pic;
        this.mBigImgUrl = share_url_pic;
        if (back != null) {
            back.onJsLoaded();
        }
    }

    @JavascriptInterface
    public void setShareContent(String share_text, String share_title, String share_url, String share_pic, String share_url_pic, String share_type) {
        // The type is stored first so that it is already in place when the five-argument overload
        // fires the callback.
        this.mShareType = share_type;
        setShareContent(share_text, share_title, share_url, share_pic, share_url_pic);
    }

    /**
     * 设置H5页面的默认分享信息
     */
    @JavascriptInterface
    public void setDefaultShareContent(String mTitle, String mDes) {
        // Description, link and both images are cleared first; the images are later set to a fixed
        // logo address, while mLink stays empty.
        this.mDes = "";
        this.mLink = "";
        this.mImgUrl = "";
        this.mBigImgUrl = "";
        // An empty argument keeps an earlier title if one exists; otherwise a fixed default title
        // is used.
        if (!TextUtils.isEmpty(mTitle)) {
            this.mTitle = mTitle;
        } else if (TextUtils.isEmpty(this.mTitle)) {
            this.mTitle = "天气-4亿人首选的天气软件";
        }

        if (!TextUtils.isEmpty(mDes)) {
            // With two or more lines, the second line is used, so "Today\nSunny\nWarm" gives
            // "Sunny". The result is cut to 30 characters. If it is empty, as for "a\n\nb", the
            // fixed default description is used.
            if (mDes.split("\n").length >= 2) {
                this.mDes = mDes.split("\n")[1];
            } else {
                this.mDes = mDes;
            }
            if (this.mDes.length() > 30) {
                this.mDes = this.mDes.substring(0, 30);
            }
            if (TextUtils.isEmpty(this.mDes)) {
                this.mDes = "阴晴雨雪，四季变化，天气陪您知冷暖。";
            }
        } else {
            this.mDes = "阴晴雨雪，四季变化，天气陪您知冷暖。";
        }
        this.mImgUrl = "http://cdn.weatherapp.example/html5/js/images/share_logo.png";
        this.mBigImgUrl = "http://cdn.weatherapp.example/html5/js/images/share_logo.png";
    }

    @JavascriptInterface
    public String androidEdition() {
        // Returns JSON with code 1 and msg set to the stored version name, or an empty msg when
        // none is stored; a JSONException is only logged and the object is returned as built so
        // far.
        JSONObject jsonObject = new JSONObject();
        String versionName = new ProcessPrefer().getString(ProcessPrefer.KeyConstant.VERSION, "");
        try {
            jsonObject.put("code", 1);
            jsonObject.put("msg", versionName);
        } catch (JSONException e) {
            MJLogger.e(TAG, e);
        }
        return jsonObject.toString();
    }
}
