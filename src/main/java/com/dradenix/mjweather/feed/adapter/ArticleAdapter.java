/*
 * Shows one article in a FeedDetailWebView as the header row of a fixed five-row detail list, with
 * an info row of three share buttons. The WebView exists only after RecyclerView creates the
 * header holder, because WebViewHolder stores it in this adapter and configures it; loadUrl keeps
 * retrying until that happens. Page events go through MyWebViewClient, which runs a script that
 * pushes the page title into the ShareJS bridge, notifies the load listener and reports page
 * finish and change to UMHybrid. currentUrl and lastUrl keep each report to one call per page.
 * release tears the WebView down and should be the last call.
 */
package com.dradenix.mjweather.feed.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.FeedComment;
import com.dradenix.http.fdsapi.entity.ShareJS;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.view.FeedDetailWebView;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.webview.WebImageUtil;
import com.dradenix.webview.datause.WebViewDataUsageHelper;
import com.dradenix.webview.umeng.UMHybrid;

import java.util.List;

public class ArticleAdapter extends AbsDetailAdapter {
    private final WebImageUtil imageUtil;
    /**
     * Created only when needJsInterface was true at WebView setup; otherwise it stays null, and
     * null is what the load listener receives.
     */
    private ShareJS shareJs;
    private FeedDetailWebView webView;
    /**
     * Read once in setupWebView, so it must be set before the header holder is created for the
     * bridge to be registered.
     */
    private boolean needJsInterface;
    /**
     * URL last reported to UMHybrid as finished; a later finish whose URL contains it is not
     * reported again.
     */
    private String currentUrl;
    /**
     * currentUrl as of its last change report; onPageFinished resets it to null, so each page's
     * change is reported at most once.
     */
    private String lastUrl;
    /**
     * Traffic snapshot for the page on screen, reported and replaced on each loadUrl.
     */
    private WebViewDataUsageHelper.RxTxBytes dataUsage;
    private ArticleAdapter.onWebViewLoadFinishedListener loadFinishedListener;


    public ArticleAdapter(FragmentActivity context, List<FeedComment.Comment> detailToWebList, CommonAdView adView) {
        super(context, detailToWebList, adView);
        imageUtil = new WebImageUtil(context);
        vipRecommend = new ProcessPrefer().isVip();
    }

    @SuppressLint("AddJavascriptInterface")
    private void bindJsInterface() {
        shareJs = new ShareJS();
        // Registered under the name the script in onPageFinished calls, window.jsObj.
        webView.addJavascriptInterface(shareJs, "jsObj");
    }

    private void setupWebView(final WebView webView) {
        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        // Private app directory used as the WebView database path.
        String dir = context.getDir("database", 0).getPath();
        websettings.setDatabaseEnabled(true);
        websettings.setDatabasePath(dir);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);//关键点
        websettings.setLightTouchEnabled(true);
        String version = new ProcessPrefer().getString(ProcessPrefer.KeyConstant.VERSION, "");
        // Appends " mojia/" and the stored version to the default user agent string.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " mojia/" + version);
        websettings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The bridge is bound only if requested earlier through setNeedJsInterface, and before
        // imageUtil attaches to the view.
        if (needJsInterface) {
            bindJsInterface();
        }
        imageUtil.bindWebView(webView);
    }

    @Override
    protected void bindHeaderHolder(RecyclerView.ViewHolder holder) {
        final PraiseViewHolder vh = (PraiseViewHolder) holder;
        // mainEnabled governs the first two share buttons and secondaryEnabled the third.
        vh.weixinView.setEnabled(mainEnabled);
        vh.weixinCircleView.setEnabled(mainEnabled);
        vh.qqView.setEnabled(secondaryEnabled);
    }

    @Override
    public int getItemViewType(int position) {
        selectedPosition = 2;
        // Positions 0 to 3 map to view types of the same number; anything higher maps to 5, which
        // with five items is only position 4.
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }

        if (position == 2) {
            return 2;
        }

        if (position == 3) {
            return 3;
        }

        return 5;
    }

    public FeedDetailWebView getWebView() {
        return webView;
    }

    @Override
    RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        // Building this holder runs WebViewHolder's constructor, the only place the adapter's
        // webView field is set.
        final View view = inflater.inflate(R.layout.details_item_webview, parent, false);
        return new WebViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createInfoHolder(ViewGroup parent) {
        final View view = inflater.inflate(R.layout.details_item_praise, parent, false);
        return new PraiseViewHolder(view);
    }

    /**
     * Safe to call before the header row exists: while webView is null it reposts itself on view
     * every 300 ms, with no limit, until holder creation fills the field.
     */
    public void loadUrl(final String url, final View view) {
        if (webView != null) {
            // Reports the previous page's traffic before taking a fresh snapshot keyed to the new
            // URL.
            WebViewDataUsageHelper.reportTrafficUsage(dataUsage);
            dataUsage = WebViewDataUsageHelper.getTrafficBytes(url);
            webView.loadUrl(url);
        } else {
            //webView还没有被初始化出来
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url, view);
                }
            }, 300);
        }

    }

    public void recycleImages() {
        if (imageUtil != null) {
            imageUtil.dismissDialog();
        }
    }

    public void setNeedJsInterface(boolean needJsInterface) {
        this.needJsInterface = needJsInterface;
    }

    public void setLoadFinishedListener(ArticleAdapter.onWebViewLoadFinishedListener listener) {
        this.loadFinishedListener = listener;
    }

    @Override
    public int getItemCount() {
        // Five rows in total, matching positions 0 to 4 in getItemViewType.
        return 2 + 1 + 1 + 1;
    }

    @Override
    public void release() {
        super.release();
        // Dropping the listener and both clients before destroy keeps page callbacks from reaching
        // this adapter during teardown.
        loadFinishedListener = null;
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            // Clears all children of the WebView's parent, so the view is detached before it is
            // destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
            webView.destroy();
            // Closes the last finished page in UMHybrid, pairing the onPageFinished report.
            if (!TextUtils.isEmpty(currentUrl)) {
                UMHybrid.onPageChanged(currentUrl);
            }
        }
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        if (webView != null) {
            webView.onPause();
        }
        WebViewDataUsageHelper.reportTrafficUsage(dataUsage);

    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        // Restarts measuring for the same page URL, so the next report covers only traffic after
        // this point.
        if (dataUsage != null) {
            dataUsage = WebViewDataUsageHelper.getTrafficBytes(dataUsage.source);
        }
        if (webView != null) {
            webView.onResume();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (view instanceof FeedDetailWebView) {
                ((FeedDetailWebView) view).isLoading = true;
            }
            // Calls the bridge with the text of the document's first title element as the share
            // title and null for the other fields.
            view.loadUrl("javascript:window.jsObj.setShareContent(null,document.getElementsByTagName('title')[0].innerHTML,null,null,null)");
            if (loadFinishedListener != null) {
                // Fires on every page finish, including links followed inside the view; shareJs is
                // null when no bridge was bound.
                loadFinishedListener.onLoadFinished(shareJs);
            }
            if (TextUtils.isEmpty(currentUrl) || !url.contains(currentUrl)) {//确保只执行一次
                UMHybrid.onPageFinished(view, url);
                currentUrl = url;
                lastUrl = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Every navigation is handled here and true is returned, so the WebView never loads a
            // URL on its own; openUrl reloads http(s) links in this view and hands other schemes
            // to an app.
            openUrl(view, url);
            UMHybrid.shouldOverrideUrlLoading(view, url);
            // Only an http link leaving the current page counts as a change; lastUrl blocks a
            // second report for the same currentUrl until onPageFinished clears it.
            if (!TextUtils.isEmpty(currentUrl) && !url.contains(currentUrl) && url.startsWith("http")) {//通过重复加载跳转，确保只执行一次
                if (TextUtils.isEmpty(lastUrl) || !lastUrl.equals(currentUrl)) {//避免加载同一个
                    UMHybrid.onPageChanged(currentUrl);
                    lastUrl = currentUrl;
                }
            }
            return true;
        }

        private void openUrl(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            } else {
                // A non-http link opens in whatever activity resolves it and is ignored when none
                // does; after a launch, an Activity context is finished.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        }
    }

    ;

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is forwarded only to the base adapter's progressListener, when one is set.
            if (progressListener != null) {
                progressListener.onProgressChanged(newProgress);
            }
        }
    }

    ;

    protected class PraiseViewHolder extends RecyclerView.ViewHolder {
        private View weixinCircleView;
        private View weixinView;
        private View qqView;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            // The praise section of the shared layout is hidden, leaving only the share buttons.
            itemView.findViewById(R.id.rl_praise_layout).setVisibility(View.GONE);

            weixinCircleView = itemView.findViewById(R.id.ll_weixin_circle);
            weixinView = itemView.findViewById(R.id.ll_weixin);
            qqView = itemView.findViewById(R.id.ll_qq);

            weixinCircleView.setOnClickListener(headerClickListener);
            weixinView.setOnClickListener(headerClickListener);
            qqView.setOnClickListener(headerClickListener);
        }
    }

    class WebViewHolder extends RecyclerView.ViewHolder {
        private FeedDetailWebView webView;

        public WebViewHolder(View view) {
            super(view);
            webView = (FeedDetailWebView) view.findViewById(R.id.webview);
            // Publishes the view to the adapter for loadUrl, getWebView and release; a newly
            // created holder replaces the earlier reference.
            ArticleAdapter.this.webView = webView;
            setupWebView(webView);
        }
    }

    public interface onWebViewLoadFinishedListener {
        void onLoadFinished(ShareJS shareJS);
    }

}
