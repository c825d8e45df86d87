/*
 * Feeds a RecyclerView with at most two rows: a header showing the user's avatar, nickname and
 * credit, present only when logged in, and a row holding one CreditWebView. The web view is
 * created when the web row's holder is built. That holder configures JavaScript, storage and
 * cookies and exposes a "duiba_app" JavaScript object whose calls are posted to the main thread
 * and passed on to MyCreditCallback. loadUrl keeps retrying until the view exists. handleUrl sends
 * in-page navigation to the dialer, CreditWebActivity, the system viewer or the same view.
 * WebViewDataUsageHelper samples are reported whenever the page changes or the host pauses.
 */
package com.dradenix.credit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.credit.view.CreditWebView;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.webview.datause.WebViewDataUsageHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class MyCreditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	private static final int ITEM_TYPE_ITEM = 0;
	private static final int ITEM_TYPE_WEBVIEW = 1;
	private Context context;
	private LayoutInflater inflater;
	private MyCreditCallback callback;
	/**
	 * Decides whether the header row exists; changed only through updateState.
	 */
	private boolean loggedIn = false;
	/**
	 * Last accepted non-negative credit; compared against values the page sends through
	 * localRefresh.
	 */
	private int credit;
	/**
	 * Null until a WebViewHolder is built; each new holder replaces it.
	 */
	private CreditWebView webView;
	/**
	 * Traffic sample for the current URL; it is reported and replaced on each load and on pause.
	 */
	private WebViewDataUsageHelper.RxTxBytes dataUsage;
	/**
	 * Never reset, so onPageLoaded fires at most once for the adapter's lifetime.
	 */
	private boolean pageLoadReported = false;
	/**
	 * Null until the first load; while null, handleUrl blocks every navigation.
	 */
	private String currentUrl;

	public MyCreditAdapter(Context context, MyCreditCallback callback) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.callback = callback;
	}

	/**
	 * Besides the settings, installs a chrome client that signals the first load progress of 90 or
	 * more.
	 */
	private void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setSupportMultipleWindows(true);
		CookieManager.getInstance().setAcceptCookie(true);
		webView.setLongClickable(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setDrawingCacheEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 90 && !pageLoadReported) {
                    pageLoadReported = true;
                    callback.onPageLoaded();
                }
            }
        });
	}

	/**
	 * The holder calls this before configureWebView; this.webView is the same view, already
	 * assigned there.
	 */
	private void setupJsBridge(final WebView webView) {
		String ua = webView.getSettings().getUserAgentString();
		// Appends a fixed token to the default user agent, so every request from this view carries
		// it.
		ua = ua + " mojia/7082602";
		this.webView.getSettings().setUserAgentString(ua);
		webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

        });
		// JavascriptInterface methods run on a thread owned by the WebView, not the main thread,
		// so each one posts its work onto the view before using the callback.
		webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void copyCode(final String code) {
                MyCreditAdapter.this.webView.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onCopyCode(code);
                    }
                });
            }

            @JavascriptInterface
            public void resize(int height) {

            }

            @JavascriptInterface
            public void localRefresh(final String credit) {
                MyCreditAdapter.this.webView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Text that does not parse is treated as the current credit, so it never
                        // triggers a refresh. For example, "120" against a credit of 100
                        // refreshes, while "abc" does nothing.
                        int userCredit;
                        try {
                            userCredit = Integer.parseInt(credit);
                        } catch (NumberFormatException e) {
                            userCredit = MyCreditAdapter.this.credit;
                        }
                        if (userCredit != MyCreditAdapter.this.credit)
                            callback.onRefreshRequested();
                    }
                });
            }
        }, "duiba_app");
	}

	/**
	 * A negative credit drops the whole update, including the login flag. For example, a login
	 * with an uncached credit of -1 leaves the header hidden.
	 */
	public void updateState(boolean loggedIn, int credit) {
		if (credit < 0)
			return;
		this.loggedIn = loggedIn;
		this.credit = credit;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// When logged in, position 0 is the header and position 1 is the web row; otherwise the
		// web row is position 0.
		return loggedIn ? 2 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		return loggedIn && position == 0 ? ITEM_TYPE_ITEM : ITEM_TYPE_WEBVIEW;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		switch (getItemViewType(position)) {
			case ITEM_TYPE_ITEM:
				HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
				UserInfo userInfo = AccountProvider.getInstance().getUserInfo();
				if (null != userInfo) {
					headerHolder.nameView.setText(userInfo.nick);
					if (!TextUtils.isEmpty(userInfo.face)) {
						RequestCreator requestCreator = Picasso.with(context).load(userInfo.face);
						requestCreator.centerCrop();
						requestCreator.fit();
						requestCreator.into(headerHolder.avatarView);
					}
				}
				String creditStr = String.valueOf(credit) + DeviceTool.getString(R.string.credit);
				headerHolder.creditView.setText(creditStr);
				break;
			case ITEM_TYPE_WEBVIEW:
				// The web view was attached when the holder was built, so binding only gives it
				// focus.
				webView.requestFocus();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (!Utils.isFastClick())
			return;
		int id = v.getId();
		if (id == R.id.iv_earn_credit || id == R.id.tv_user_credit) {
			Intent intent = new Intent(context, EarnCreditActivity.class);
			((Activity) context).startActivityForResult(intent, 119);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case ITEM_TYPE_WEBVIEW: {
				LinearLayout layout = new LinearLayout(context.getApplicationContext());
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return new WebViewHolder(layout);
			}
			default: {
				View item = inflater.inflate(R.layout.item_my_credit_header, parent, false);
				return new HeaderViewHolder(item);
			}
		}
	}

	public CreditWebView getWebView() {
		return webView;
	}

	/**
	 * While the web row has not been built, the method reposts itself on v every 300 ms until the
	 * view exists. Before each new load, the previous traffic sample is reported.
	 */
	public void loadUrl(final String url, final View v) {
		if (webView != null) {
			this.currentUrl = url;
			WebViewDataUsageHelper.reportTrafficUsage(dataUsage);
			dataUsage = WebViewDataUsageHelper.getTrafficBytes(url);
			webView.loadUrl(url);
		} else {
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadUrl(url, v);
				}
			}, 300L);
		}
	}

	/**
	 * The two checks are independent. Request 119 with RESULT_OK refreshes the credit, and result
	 * code 100 with a non-empty "url" extra loads that URL whatever the request code.
	 */
	public void handleActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
		if (aRequestCode == 119 && aResultCode == Activity.RESULT_OK)
			callback.onRefreshRequested();

		switch (aResultCode) {
			case 100: {
				String url = aIntent.getStringExtra("url");
				if (TextUtils.isEmpty(url))
					break;
				else {
					this.currentUrl = aIntent.getStringExtra("url");
					WebViewDataUsageHelper.reportTrafficUsage(dataUsage);
					dataUsage = WebViewDataUsageHelper.getTrafficBytes(currentUrl);
					webView.loadUrl(currentUrl);
				}
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Clears both clients and detaches the view from its container before destroying it.
	 */
	public void destroyWebView() {
		if (webView != null) {
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			ViewParent parent = webView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeAllViews();
			}
			webView.destroy();
		}
	}

	/**
	 * Closes the current traffic sample before the view pauses.
	 */
	public void pauseWebView() {
		WebViewDataUsageHelper.reportTrafficUsage(dataUsage);
		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * Starts a new sample for the same source URL, so counting restarts from the resume.
	 */
	public void resumeWebView() {
		if (dataUsage != null) dataUsage = WebViewDataUsageHelper.getTrafficBytes(dataUsage.source);
		if (webView != null) {
			webView.onResume();
		}
	}

	/**
	 * Returning true stops the WebView from navigating on its own; false leaves the URL to the
	 * default handling.
	 */
	protected boolean handleUrl(WebView view, String url) {
		//屏蔽默认首页跳转
		if (currentUrl == null) return true;

		Uri uri = Uri.parse(url);
		// Loading the same URL explicitly makes this method run again for it, and the repeat is
		// consumed here as well.
		if (currentUrl.equals(url)) //加载自身url，本次请求离开本逻辑后会再次进入；
		{
			view.loadUrl(url);
			return true;
		}
		// Links containing "dbnewopen" open in a new CreditWebActivity with that text replaced by
		// "none", and links ending in .apk or containing ".apk?" go to ACTION_VIEW. Other http(s)
		// links stay in this view, and other schemes fall back to the WebView.
		if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			context.startActivity(intent);
		} else if ((url.startsWith("http://")) || (url.startsWith("https://"))) {
			if (url.contains("dbnewopen")) {
				Intent intent = new Intent(context, CreditWebActivity.class);
				intent.putExtra("url", url.replace("dbnewopen", "none"));
				context.startActivity(intent);
			} else if ((url.endsWith(".apk")) || (url.contains(".apk?"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} else {
				view.loadUrl(url);
				return true;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Implemented by the host; every method is called on the main thread.
	 */
	public interface MyCreditCallback {
		void onRefreshRequested();

		void onCopyCode(String code);

		void onPageLoaded();
	}

	/**
	 * Both the earn view and the credit text send clicks to the adapter's onClick.
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout earnCreditView;
		public RoundCornerImageView avatarView;
		public TextView nameView;
		public TextView creditView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			earnCreditView = (LinearLayout) itemView.findViewById(R.id.iv_earn_credit);
			avatarView = (RoundCornerImageView) itemView.findViewById(R.id.roundImageView);
			nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
			creditView = (TextView) itemView.findViewById(R.id.tv_user_credit);
			earnCreditView.setOnClickListener(MyCreditAdapter.this);
			creditView.setOnClickListener(MyCreditAdapter.this);
		}
	}

	/**
	 * Building this holder creates the adapter's only web view; the zero height with weight 1
	 * makes it fill the container.
	 */
	public class WebViewHolder extends RecyclerView.ViewHolder {

		public WebViewHolder(View itemView) {
			super(itemView);
			webView = new CreditWebView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					0, 1.0f);
			((ViewGroup) itemView).addView(webView, layoutParams);
			webView.setVerticalScrollBarEnabled(false);
			setupJsBridge(webView);
			configureWebView(webView);
		}
	}
}
