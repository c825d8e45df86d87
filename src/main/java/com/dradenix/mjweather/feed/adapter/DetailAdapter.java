/*
 * Shows a feed article as a RecyclerView list: a web view holder, a praise and share row, and rows
 * supplied by the parent adapter according to the view types from getItemViewType. The web view is
 * configured when its holder is built. Its clients keep navigation inside the adapter: http and
 * https links are loaded explicitly, and other schemes are handed to an external activity. Page
 * finishes and page changes go to UMHybrid, using the shared currentUrl and pendingUrl so each
 * page is reported once. loadUrlDelayed waits until the holder has set webView, and data usage is
 * measured from one load until the next load or detach.
 */
package com.dradenix.mjweather.feed.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.FeedComment;
import com.dradenix.http.fdsapi.entity.FeedbackContent;
import com.dradenix.http.fdsapi.entity.ShareJS;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.view.FeedDetailWebView;
import com.dradenix.praise.PraiseView;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.webview.WebImageUtil;
import com.dradenix.webview.datause.WebViewDataUsageHelper;
import com.dradenix.webview.umeng.UMHybrid;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * FEED详情的框架
 */
public class DetailAdapter extends AbsDetailAdapter {
	/**
	 * Stays null unless setJsInterfaceEnabled(true) was called before the web view holder was
	 * built, so the listener may receive null.
	 */
	private ShareJS shareJs;
	private FeedDetailWebView webView;
	private final WebImageUtil imageUtil;
	private onWebViewLoadFinishedListener loadFinishedListener;
	private boolean jsInterfaceEnabled;
	private WebViewDataUsageHelper.RxTxBytes dataUsageBytes;
	/**
	 * Last URL whose page finish was reported to UMHybrid.
	 */
	private String currentUrl;
	/**
	 * Holds currentUrl once it has been reported as left, so later link taps on the same page do
	 * not report it again.
	 */
	private String pendingUrl;
	private FeedbackContent feedbackContent;

	public DetailAdapter(FragmentActivity context, List<FeedComment.Comment> comments, CommonAdView adView) {
		super(context, comments, adView);
		imageUtil = new WebImageUtil(context);
		// vipRecommend is inherited and is read once here, so a VIP change is only seen by a new
		// adapter.
		vipRecommend = new ProcessPrefer().isVip();
	}

	@SuppressLint("AddJavascriptInterface")
	private void initJsInterface() {
		shareJs = new ShareJS();
		// Makes shareJs callable from page scripts as window.jsObj, which is the object the
		// appshare script in onPageFinished calls.
		webView.addJavascriptInterface(shareJs, "jsObj");
	}

	private void setupWebView(final WebView webView) {
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Web database files go in the app-private "database" directory.
		String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(dir);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLightTouchEnabled(true);
		String versionName = new ProcessPrefer().getString(ProcessPrefer.KeyConstant.VERSION, "");
		String currentUserAgent = webView.getSettings().getUserAgentString();
		// Appends the app version to the default user agent, for example " mojia/5.1" when VERSION
		// is "5.1". If VERSION is unset, the suffix is just " mojia/".
		String newUserAgent = currentUserAgent + " mojia/" + versionName;
		webView.getSettings().setUserAgentString(newUserAgent);
		webSettings.setDomStorageEnabled(true); //与localstora一起使用
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// jsInterfaceEnabled is read only here, so it must be set before createHeaderHolder runs.
		if (jsInterfaceEnabled) {
			initJsInterface();
		}
		imageUtil.bindWebView(webView);
	}

	class WebViewHolder extends RecyclerView.ViewHolder {
		private FeedDetailWebView webView;

		public WebViewHolder(View itemView) {
			super(itemView);
			webView = (FeedDetailWebView) itemView.findViewById(R.id.webview);
			// Publishes this holder's web view to the adapter, so getWebView and loadUrlDelayed
			// use the most recently created holder.
			DetailAdapter.this.webView = webView;
			setupWebView(webView);
		}
	}

	@Override
	RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
		View view = inflater.inflate(R.layout.details_item_webview, parent, false);
		return new WebViewHolder(view);
	}

	protected class PraiseViewHolder extends RecyclerView.ViewHolder {
		private ImageView logoImage;
		private TextView checkOriginalText;
		private PraiseView praiseView;
		private View weixinCircleLayout;
		private View weixinLayout;
		private View qqLayout;

		public PraiseViewHolder(View itemView) {
			super(itemView);
			logoImage = (ImageView) itemView.findViewById(R.id.iv_logo);
			checkOriginalText = (TextView) itemView.findViewById(R.id.tv_check_original);
			praiseView = (PraiseView) itemView.findViewById(R.id.view_praise);
			weixinCircleLayout = itemView.findViewById(R.id.ll_weixin_circle);
			weixinLayout = itemView.findViewById(R.id.ll_weixin);
			qqLayout = itemView.findViewById(R.id.ll_qq);
			checkOriginalText.setOnClickListener(headerClickListener);
			praiseView.setOnClickListener(headerClickListener);
			weixinCircleLayout.setOnClickListener(headerClickListener);
			weixinLayout.setOnClickListener(headerClickListener);
			qqLayout.setOnClickListener(headerClickListener);
		}
	}

	@Override
	protected RecyclerView.ViewHolder createInfoHolder(ViewGroup parent) {
		View headerView = inflater.inflate(R.layout.details_item_praise, parent, false);
		return new PraiseViewHolder(headerView);
	}

	@Override
	protected void bindHeaderHolder(RecyclerView.ViewHolder holder) {
		PraiseViewHolder praiseViewHolder = (PraiseViewHolder) holder;
		// pageNumber and hasMore are inherited fields, used here as the praise count and the
		// praised state.
		praiseViewHolder.praiseView.setPraiseNum(pageNumber);
		praiseViewHolder.praiseView.setPraised(hasMore);
		if (!TextUtils.isEmpty(title)) {
			praiseViewHolder.logoImage.setVisibility(View.VISIBLE);
			praiseViewHolder.logoImage.setImageResource(R.drawable.ic_default_img_circle);
			// The title field is used as the logo image address. The default circle is shown until
			// the bitmap arrives.
			ImageUtils.loadImage(context, title, praiseViewHolder.logoImage, R.drawable.ic_default_img_circle, new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
					if (bitmap == null) {
						return;
					}
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// A zero side would divide by zero or give a zero size, so the layout is kept
					// and only the bitmap is set.
					if (width != 0 && height != 0) {
						int destHeight = DeviceTool.dpToPx(16.0F);
						LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) praiseViewHolder.logoImage.getLayoutParams();
						// Keeps the aspect ratio at a 16dp height. For example, a 200x50 bitmap
						// where 16dp is 48px gets a width of 200/50*48 = 192px.
						int destWidth = (int) (width / (float) height * destHeight);
						layoutParam.width = destWidth; //根据原比例计算放大宽度
						layoutParam.height = destHeight;
						praiseViewHolder.logoImage.setLayoutParams(layoutParam);
					}
					praiseViewHolder.logoImage.setImageBitmap(bitmap);
				}

				@Override
				public void onBitmapFailed(Drawable drawable) {

				}

				@Override
				public void onPrepareLoad(Drawable drawable) {

				}
			});
		} else {
			praiseViewHolder.logoImage.setVisibility(View.GONE);
		}

		// Faint translucent grey by default. The feedback branch below overrides it with opaque
		// blue.
		praiseViewHolder.checkOriginalText.setTextColor(0x301a1a1a);
		if (!TextUtils.isEmpty(subtitle)) {
			praiseViewHolder.checkOriginalText.setVisibility(View.VISIBLE);
		} else {
			//没有原文
			praiseViewHolder.checkOriginalText.setVisibility(View.GONE);
		}

		if (feedbackContent != null) {
			// When there is feedback content, it replaces the logo and text set above.
			praiseViewHolder.logoImage.setVisibility(View.VISIBLE);
			praiseViewHolder.logoImage.setImageResource(R.drawable.feed_details_feedback);
			praiseViewHolder.checkOriginalText.setVisibility(View.VISIBLE);
			praiseViewHolder.checkOriginalText.setTextColor(0xff4294ea);
			praiseViewHolder.checkOriginalText.setText(R.string.push_feedback);
			//只处理一次tag事件
			if (praiseViewHolder.checkOriginalText.getTag() == null) {
				praiseViewHolder.checkOriginalText.setTag(feedbackContent);
				EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_PUSH_FEEDBACK, articleId);
			}
		}

		// mainEnabled covers both WeChat entries, while secondaryEnabled covers QQ only.
		praiseViewHolder.weixinLayout.setEnabled(mainEnabled);
		praiseViewHolder.weixinCircleLayout.setEnabled(mainEnabled);
		praiseViewHolder.qqLayout.setEnabled(secondaryEnabled);
	}

	public interface onWebViewLoadFinishedListener {
		/**
		 * Called after every page finish, not only the first one.
		 */
		void onShareJsReady(ShareJS shareJS);
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			if (view instanceof FeedDetailWebView) {
				((FeedDetailWebView) view).isLoading = true;
			}
			// For pages that ask for app sharing, the document title is passed to ShareJS through
			// the jsObj bridge.
			if (url.contains("appshare=1")) {
				view.loadUrl("javascript:window.jsObj.setShareContent(null,document.getElementsByTagName('title')[0].innerHTML,null,null,null)");
			}
			if (DetailAdapter.this.loadFinishedListener != null) {
				DetailAdapter.this.loadFinishedListener.onShareJsReady(shareJs);
			}

			// A URL containing currentUrl, such as the same page with an added fragment, counts as
			// the same page and is not reported again.
			if (TextUtils.isEmpty(currentUrl) || !url.contains(currentUrl)) {
				UMHybrid.onPageFinished(view, url);
				currentUrl = url;
				pendingUrl = null;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returning true means the WebView never navigates by itself. handleUrlLoad
			// does the loading, or hands the link to another app.
			handleUrlLoad(view, url);
			UMHybrid.shouldOverrideUrlLoading(view, url);

			// Leaving the current page for a different http(s) address reports currentUrl as left.
			if (!TextUtils.isEmpty(currentUrl) && !url.contains(currentUrl) && url.startsWith("http")) {

				// pendingUrl lets this fire once per page until onPageFinished resets it.
				if (TextUtils.isEmpty(pendingUrl) || !pendingUrl.equals(currentUrl)) {
					UMHybrid.onPageChanged(currentUrl);
					pendingUrl = currentUrl;
				}
			}
			return true;
		}

	}

	private class MyWebChromeClient extends WebChromeClient {
		public MyWebChromeClient() {
			super();
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {

		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// A dialog cannot be shown in a finishing activity or in a non-Activity context.
			if ((DetailAdapter.this.context instanceof Activity) && !((Activity) DetailAdapter.this.context).isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DetailAdapter.this.context);
				builder.setTitle("带选择的对话框");
				builder.setMessage(message);
				builder.setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});
				builder
						.setNeutralButton(
								android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										result.cancel();
									}
								});
				// Not cancelable, so the dialog closes only through OK or cancel, which settle the
				// JsResult.
				builder.setCancelable(false);
				builder.create();
				builder.show();
			}
			// Returning true tells the WebView that the confirm is handled here and it should not
			// show its own dialog.
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// progressListener is inherited and may be unset.
			if (progressListener != null) {
				progressListener.onProgressChanged(newProgress);
			}
		}
	}

	/**
	 * Open URL or deeplink
	 */
	private void handleUrlLoad(WebView webView, String url) {
		// Web addresses stay inside this web view. Any other scheme is treated as a deeplink.
		if (url.startsWith("http:") || url.startsWith("https:")) {
			webView.loadUrl(url);
		} else if (context != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component and selector leaves the target to be chosen only by the URI
			// and the BROWSABLE category.
			intent.setComponent(null);
			intent.setSelector(null);
			// NEW_TASK is needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Checking the resolver first avoids an ActivityNotFoundException when no app handles
			// the scheme.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			}
		}
	}

	public FeedDetailWebView getWebView() {
		return webView;
	}

	@Override
	public int getItemCount() {
		// Six fixed rows, plus one row per comment, plus one loading row. For example, 3 comments
		// while not loading gives 9 rows.
		return 6 + comments.size() + (loading ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Resets the inherited selectedPosition and lastPosition on every call, so they follow the
		// current comment count.
		selectedPosition = 2;
		lastPosition = comments.size() + 5;

		// With 3 comments: 0→0, 1→1, 2→2, 3→6, 4–6→4 (the comments), 7→5, 8→3, and 9→7 only while
		// loading. With no comments, 4→5, 5→3, 6→7.
		if (position == 0) {
			return 0;
		} else if (position == 1) {
			return 1;
		} else if (position == selectedPosition) {
			return 2;
		} else if (position == 3) {
			return 6;
		} else if (position == comments.size() + 4) {
			return 5;
		} else if (position == comments.size() + 5) {
			return 3;
		} else if (position == comments.size() + 6) {
			return 7;
		} else {
			return 4;
		}
	}

	/**
	 * 通知页面销毁资源
	 */
	public void releaseResources() {
		if (imageUtil != null) {
			imageUtil.dismissDialog();
		}
		// Reports the page on screen as left when the page is released.
		if (!TextUtils.isEmpty(currentUrl)) {
			UMHybrid.onPageChanged(currentUrl);
		}
	}

	public void loadUrlDelayed(final String url, final View rootView) {
		if (webView != null) {
			// Closes the measurement of the previous load before starting a new one keyed by this
			// URL.
			WebViewDataUsageHelper.reportTrafficUsage(dataUsageBytes);
			//开启数据流量监控
			dataUsageBytes = WebViewDataUsageHelper.getTrafficBytes(url);
			webView.loadUrl(url);
		} else {
			//延迟300ms重新加载webView
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadUrlDelayed(url, rootView);
				}
			}, 300);
		}
	}

	public void setJsInterfaceEnabled(boolean jsInterfaceEnabled) {
		this.jsInterfaceEnabled = jsInterfaceEnabled;
	}

	public void setLoadFinishedListener(onWebViewLoadFinishedListener loadFinishedListener) {
		this.loadFinishedListener = loadFinishedListener;
	}

	public void setFeedbackContent(FeedbackContent content) {
		this.feedbackContent = content;
	}

	@Override
	public void onViewAttached() {
		super.onViewAttached();
		if (webView != null) {
			// Attaching pauses the web view and closes the usage measurement.
			webView.onPause();
		}
		//关闭数据流量监控
		WebViewDataUsageHelper.reportTrafficUsage(dataUsageBytes);
	}

	@Override
	public void onViewDetached() {
		super.onViewDetached();
		if (dataUsageBytes != null) {
			//开启数据流量监控
			dataUsageBytes = WebViewDataUsageHelper.getTrafficBytes(dataUsageBytes.source);
		}

		if (webView != null) {
			webView.onResume();
		}
	}
}
