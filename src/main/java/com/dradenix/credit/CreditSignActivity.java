/*
 * Shows a sign-in web page inside a WebView and returns the user's refreshed credit count when
 * leaving. onCreate builds dependencies and views first, then configures the WebView through
 * bindListeners, and last asks DuibaURLRequest for the page URL, showing loading, empty, error or
 * no-network states in statusLayout. Links stay inside the WebView unless they contain
 * "dbnewopen", which opens CreditWebActivity. Both the title back button and the hardware back key
 * fetch the credit in the background, store it in CreditSharedPref, then finish. WebView traffic
 * is measured through rxTxBytes and reported when the WebView is set up and on every pause.
 */
package com.dradenix.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.credit.util.CreditSharedPref;
import com.dradenix.http.cs.DuibaURLRequest;
import com.dradenix.http.cs.UserCreditRequest;
import com.dradenix.http.cs.entity.DuibaURLResp;
import com.dradenix.http.cs.entity.UserCreditResp;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.webview.datause.WebViewDataUsageHelper;

public class CreditSignActivity extends MJActivity {

    /**
     * Read again at exit time and captured by the background credit task.
     */
    private String accountId = "";

    private CreditsH5Listener h5Listener;
    private WebView webView;
    private MJTitleBar titleBar;
    private MJMultipleStatusLayout statusLayout;

    private String signUrl;
    private WebViewDataUsageHelper.RxTxBytes rxTxBytes;
    /**
     * Static, so the user agent is computed once per process and reused by later instances.
     */
    private static String userAgent;

    private CreditSharedPref creditPref;

    private View.OnClickListener retryListener = new View.OnClickListener() {
        // Retry runs initData again, which checks the network before showing loading.
        @Override
        public void onClick(View v) {
            initData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjcredit_activity_credit_sign);
        // This order matters. initWebView in bindListeners uses webView and statusLayout from
        // initView, and initData needs the listeners and the network state views to be ready.
        initDependencies();
        initView();
        bindListeners();
        initData();

    }

    private void initWebView() {
        // Because the value is cached statically, the suffix is appended only once, even when the
        // activity is created again.
        if (userAgent == null) {
            userAgent = this.webView.getSettings().getUserAgentString() + " mojia/7082602";
        }
        this.webView.getSettings().setUserAgentString(userAgent);

        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Content replaces the loading view only at full progress, so partial loads keep
                // the loading indicator.
                if (newProgress == 100) {
                    statusLayout.showContentView();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setWebTitle(view, title);
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return handleUrlOverride(view, url);
            }
        });

        // Page JavaScript sees this object as "duiba_app". Its calls arrive off the UI thread, so
        // the listener call is posted to the WebView's thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void localRefresh(final String url) {
                if (h5Listener != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            h5Listener.onLocalRefresh(webView, url);
                        }
                    });
                }
            }
        }, "duiba_app");
        // Reports the previous counter snapshot, then starts a new measurement tied to signUrl.
        WebViewDataUsageHelper.reportTrafficUsage(rxTxBytes);
        rxTxBytes = WebViewDataUsageHelper.getTrafficBytes(signUrl);
    }

    private void setWebTitle(WebView view, String title) {
        titleBar.setTitleText(title);
    }

    // 刷新积分后关闭页面
    private void fetchCreditAndFinish() {
        accountId = AccountProvider.getInstance().getAccountKey();

        // Without an account key or a network connection the page closes at once, with no request.
        if (TextUtils.isEmpty(accountId) || !DeviceTool.isNetworkAvailable()) {
            finish();
            return;
        }
        // The result is stored only for a non-negative count, and -1 stands for no usable
        // response. onPostExecute finishes in every case, so leaving never stalls on a failed
        // fetch.
        new MJAsyncTask<Void, Integer, Integer>(ThreadPriority.NORMAL) {
            @Override
            protected Integer doInBackground(Void... params) {
                UserCreditRequest request = new UserCreditRequest(accountId);
                UserCreditResp resp = request.executeSync(null);
                if (resp != null && resp.count >= 0) {
                    creditPref.setInt(CreditSharedPref.KeyConstant.USER_CREDIT, resp.count);
                    return resp.count;
                } else {
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                finish();
            }
        }.execute(ThreadType.IO_THREAD);
    }

    private boolean handleUrlOverride(WebView view, String url) {
        if (url == null) {
            return true;
        }
        if (signUrl.equals(url)) {
            view.loadUrl(url);
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            if (url.contains("dbnewopen")) {
                Intent intent = new Intent(CreditSignActivity.this, CreditWebActivity.class);
                intent.putExtra("url", url.replace("dbnewopen", "none"));
                startActivity(intent);
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }
        return false;
    }

    private void initData() {
        // With no connection the request is skipped and a retry view is shown instead of loading.
        if (!DeviceTool.isNetworkAvailable()) {
            statusLayout.showNoNetworkListener(retryListener);
            return;
        }

        statusLayout.showLoadingView();
        loginSuccessOnRefresh();
    }

    private void initView() {
        this.titleBar = (MJTitleBar)findViewById(R.id.title_layout);
        this.statusLayout = (MJMultipleStatusLayout)findViewById(R.id.view_status_layout);
        this.webView = (WebView)findViewById(R.id.credit_sign_webview);

        configureWebSettings();
    }

    private void initDependencies() {
        creditPref = new CreditSharedPref(getApplicationContext());
        h5Listener = new MyH5Listener();
    }

    private void bindListeners() {
        this.titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View v) {
                fetchCreditAndFinish();
            }
        });
        initWebView();
    }


    /**
     * Protected so subclasses can change the settings. JavaScript must stay enabled for the page
     * and the "duiba_app" bridge, and DOM storage, database and app cache let the page keep data
     * between loads.
     */
    protected void configureWebSettings() {
        WebSettings s = this.webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setLoadsImagesAutomatically(true);
        s.setUseWideViewPort(true);

        s.setLoadWithOverviewMode(true);
        s.setSaveFormData(true);
        s.setSavePassword(true);
        s.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        s.setSupportZoom(true);
        CookieManager.getInstance().setAcceptCookie(true);
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);
        s.setSupportMultipleWindows(true);
        webView.setLongClickable(true);
        this.webView.setScrollbarFadingEnabled(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setDrawingCacheEnabled(true);

        s.setAppCacheEnabled(true);
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
    }

    public void loginSuccessOnRefresh() {
        // A logged-out user is sent as "not_login" with credit -1. A logged-in user sends the
        // account key and the cached credit, which is -1 if none has been stored yet.
        String loginKey = "not_login";

        BasePreferences creditSharedPref = new CreditSharedPref(this);

        int credit = -1;
        boolean isLogin = AccountProvider.getInstance().isLoggedIn();
        if (isLogin) {
            loginKey = AccountProvider.getInstance().getAccountKey();
            credit = creditSharedPref.getInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
        }
        DuibaURLRequest mDuibaURLRequest = new DuibaURLRequest(loginKey, credit, "");
        mDuibaURLRequest.execute(new MJHttpCallback<DuibaURLResp>() {

            @Override
            protected void onSuccess(DuibaURLResp value) {
                if (value != null && !TextUtils.isEmpty(value.url_sign_in)) {
                    // signUrl is set before loading so that handleUrlOverride can recognise this
                    // exact URL.
                    signUrl = value.url_sign_in;
                    webView.loadUrl(value.url_sign_in);
                } else {
                    // A response that succeeds without a sign-in URL gets the empty-state view,
                    // which has no retry.
                    statusLayout.showStatusView(R.drawable.view_icon_empty, "签到信息获取失败", "");
                }
            }

            @Override
            protected void onFailed(MJException ex) {
                // The failure view depends on the network state at failure time, and both variants
                // offer retry.
                if (!DeviceTool.isNetworkAvailable()) {
                    statusLayout.showNoNetworkListener(retryListener);
                } else {
                    statusLayout.showErrorListener(retryListener);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so it leaves through the credit fetch rather than
        // stepping back through WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fetchCreditAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reporting on every pause means traffic is counted even if the activity is never resumed.
        WebViewDataUsageHelper.reportTrafficUsage(rxTxBytes);
    }

    /**
     * Receives the bridge's localRefresh calls and the page callbacks, and every method here is
     * empty.
     */
    private class MyH5Listener implements CreditsH5Listener {

        @Override
        public void onPageFinished(WebView webView, String url) {

        }

        @Override
        public void onPageError(WebView webView, String url) {

        }

        @Override
        public void onLocalRefresh(WebView webView, String url) {

        }
    }

}
