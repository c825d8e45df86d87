/*
 * Hosts a web page that plays a video inside a WebView, with a cover image and a progress bar on
 * top until playback can start. createView builds the views, wires the WebView callbacks and
 * creates the JS bridge; loadVideo, play and pause must come after it, since they use those views.
 * The paused flag is shared state: pause and play toggle it, load errors force it back to true,
 * and onCallNative reads it to decide whether bridge messages pause or start the page's first
 * video element. Taps are classed as single or double, and each kind goes to the
 * OnTouchVideoListener through its own callback.
 */
package com.dradenix.tab.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.tab.video.event.VideoStateEvent;
import com.dradenix.tab.video.view.GradualProgressBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.webview.bridge.Message;
import com.dradenix.webview.webview.VideoEnabledWebView;

import java.net.URLDecoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles messages the page sends through SimplifyMojiJsSdk via onCallNative.
 */
public class VideoPlayer implements SimplifyMojiJsSdk.OnCallNativeListener {
	private Context context;
	private VideoEnabledWebView webView;
	private ImageView cover;
	private GradualProgressBar progressBar;
	private SimplifyMojiJsSdk jsSdk;
	/**
	 * Starts true, so nothing plays until loadVideo or play clears it.
	 */
	private boolean paused = true;
	private OnTouchVideoListener touchListener;

	public interface OnTouchVideoListener {
		void onVideoTouch(VideoPlayer videoPlayer, MotionEvent motionEvent);

		void onPlayStateChange(VideoPlayer videoPlayer, boolean playByTouch);
	}

	public VideoPlayer(Context context) {
		this.context = context;
	}

	private void initJsSdk() {
		// Needs webView to already exist, so createView calls this after building it.
		jsSdk = new SimplifyMojiJsSdk(context, webView, this);
		jsSdk.registerConfigHandler();
	}

	/**
	 * Success yields an object with code 1 and msg "success"; failure yields only msg "fail", with
	 * no code key.
	 */
	private String buildResult(boolean success) {
		JSONObject object = new JSONObject();
		try {
			if (success) {
				object.put("code", 1);
				object.put("msg", "success");
			} else {
				object.put("msg", "fail");
			}
		} catch (JSONException e) {
		}
		return object.toString();
	}

	private void setupWebView(VideoEnabledWebView webView) {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Title checks are skipped while paused, so a failing page cannot post another
				// error event then.
				if (paused) {
					return;
				}
				if (TextUtils.isEmpty(title)) {
					return;
				}
				// A title containing one of the listed error-page markers counts as a failed load:
				// playback is paused and a VideoStateEvent with state 3 is posted.
				if (title.contains("找不到网页") || title.contains("404 Not Found") || title.contains("404: Not Found")
						|| title.contains("加载失败") ||  title.contains("网页无法打开")) {
					pause();
					EventBus.getDefault().post(new VideoStateEvent(3));
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.contains("appkey=client") && jsSdk != null) {
					jsSdk.syncSession();
				}
				VideoEnabledWebView webView = (VideoEnabledWebView) view;
				// Flushes messages queued on the view before the page finished, then nulls the
				// queue so a later page finish does not send them again.
				List<Message> messageList = webView.messageQueue;
				if (messageList != null) {
					for (Message message : messageList) {
						webView.dispatchMessage(message);
					}
					webView.messageQueue = null;
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only main-frame failures during playback count; errors for sub-resources such as
				// images or scripts are ignored.
				if (paused || !request.isForMainFrame()) {
					return;
				}
				pause();
				EventBus.getDefault().post(new VideoStateEvent(3));
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps all navigation here: http(s) URLs load in the
				// same view, bridge return URLs are decoded and passed to invokeCallback, bridge
				// scheme URLs trigger fetchMessageQueue, and any other URL is dropped; bridge
				// exceptions are swallowed.
				if (url.startsWith("http")) {
					view.loadUrl(url);
				} else if (url.startsWith(VideoEnabledWebView.RETURN_PREFIX)) {
					try {
						String decodedUrl = URLDecoder.decode(url, "UTF-8");
						((VideoEnabledWebView) view).invokeCallback(decodedUrl);
					} catch (Exception e) {
					}
				} else if (url.startsWith(VideoEnabledWebView.SCHEME_PREFIX)) {
					try {
						((VideoEnabledWebView) view).fetchMessageQueue();
					} catch (Exception e) {
					}
				}
				return true;
			}
		});
	}

	private void setupTouchListener(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			// Time of the last ACTION_UP still waiting to be judged; 0 means none is pending.
			private long lastTouchTime = 0;
			private boolean handled;
			private Runnable clickRunnable = new Runnable() {
				// Runs 200 ms after a lone tap when no second tap came; it reports a single tap
				// with the current paused value as playByTouch.
				@Override public void run() {
					lastTouchTime = 0;
					if (!handled) {
						if (touchListener != null) {
							touchListener.onPlayStateChange(VideoPlayer.this, paused);
						}
					}
				}
			};
			@Override public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A second ACTION_UP within 200 ms of the first cancels the pending single-tap
					// runnable and reports a double tap; for example, taps 150 ms apart call
					// onVideoTouch once and never onPlayStateChange.
					if (lastTouchTime > 0 && System.currentTimeMillis() - lastTouchTime < 200) {
						v.removeCallbacks(clickRunnable);
						lastTouchTime = 0;
						handled = true;
						if (touchListener != null) {
							touchListener.onVideoTouch(VideoPlayer.this, event);
						}
					} else {
						lastTouchTime = System.currentTimeMillis();
						handled = false;
						v.postDelayed(clickRunnable, 200);
					}
				}
				// Consumes every touch event, so the page itself never gets taps.
				return true;
			}
		});
	}

	/**
	 * Returns a failure result for an empty message or before createView; otherwise it returns
	 * success, even when the message matched no known state.
	 */
	@Override public String onCallNative(String message) {
		if (TextUtils.isEmpty(message)) {
			return buildResult(false);
		}
		if (webView == null || cover == null || progressBar == null) {
			return buildResult(false);
		}

		// While paused, any message makes the page pause its video again and hides the cover and
		// progress bar.
		if (paused) {
			webView.loadUrl(
					"javascript:var video=document.getElementsByTagName('video')[0];if(video!=undefined){video.pause();}");
			progressBar.stopAnimation();
			progressBar.setVisibility(View.GONE);
			cover.setVisibility(View.GONE);
		} else {
			boolean testFirstFrameMatch;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				// above KitKat only the first-frame state counts as ready to play
				testFirstFrameMatch = message.equals("{\"type\":\"videoState\",\"status\":\"true\"}");
			} else {
				// up to KitKat createdPlayer and readyForPlay also count as ready to play
				testFirstFrameMatch = message.equals("{\"type\":\"videoState\",\"status\":\"createdPlayer\"}")
						|| message.equals("{\"type\":\"videoState\",\"status\":\"readyForPlay\"}")
						|| message.equals("{\"type\":\"videoState\",\"status\":\"true\"}");
			}
			// A ready state makes the page play its video and removes the loading overlays; other
			// messages leave the view unchanged.
			if (testFirstFrameMatch) {
				webView.loadUrl(
						"javascript:var video=document.getElementsByTagName('video')[0];if(video!=undefined){video"
								+ ".play();}");
				progressBar.stopAnimation();
				progressBar.setVisibility(View.GONE);
				cover.setVisibility(View.GONE);
			}
		}

		return buildResult(true);
	}

	public View createView() {
		// The application context is used for every view, so they do not hold the Activity passed
		// in.
		RelativeLayout rootLayout = new RelativeLayout(context.getApplicationContext());

		cover = new ImageView(context.getApplicationContext());

		webView = new VideoEnabledWebView(context.getApplicationContext());
		progressBar = new GradualProgressBar(context.getApplicationContext());
		rootLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the WebView so the cover is drawn over it until playback is ready.
		rootLayout.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// A 1 dp progress bar is pinned to the bottom edge above both full-size views.
		int progressHeight = DeviceTool.dpToPx(1.0F);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressHeight);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(progressBar, layoutParam);

		webView.setBackgroundColor(Color.BLACK);
		setupTouchListener(webView);
		setupWebView(webView);
		initJsSdk();

		// Appends a fixed token to the default user agent.
		String UA = webView.getSettings().getUserAgentString() + " mojia/7082602";
		webView.getSettings().setUserAgentString(UA);

		return rootLayout;
	}

	public void pause() {
		if (paused) {
			return;
		}
		if (webView == null || cover == null || progressBar == null) {
			return;
		}
		// The flag is set before the script runs, so a bridge message arriving next sees the
		// paused state.
		paused = true;
		webView.loadUrl(
				"javascript:var video=document.getElementsByTagName('video')[0];if(video!=undefined){video.pause();}");
		progressBar.stopAnimation();
		progressBar.setVisibility(View.GONE);
		cover.setVisibility(View.GONE);
	}

	public void play() {
		if (!paused) {
			return;
		}
		if (webView == null) {
			return;
		}
		// Unlike pause, only webView is checked before cover and progressBar are used.
		paused = false;
		webView.loadUrl(
				"javascript:var video=document.getElementsByTagName('video')[0];if(video!=undefined){video.play();}");
		progressBar.stopAnimation();
		progressBar.setVisibility(View.GONE);
		cover.setVisibility(View.GONE);
	}

	public void setTouchListener(OnTouchVideoListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * Shows the cover and an 800 progress animation, marks the player as playing and starts the
	 * page load; onCallNative hides the overlays once the page reports a ready state.
	 */
	public void loadVideo(String url, String coverUrl) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.startProgressAnimation(800);
		cover.setVisibility(View.VISIBLE);
		// The value is a placeholder resource id, passed to loadImage with the cover URL.
		int screenWidth = ImageUtils.getPlaceholderResId();
		ImageUtils.loadImage(context, coverUrl, cover, screenWidth);
		paused = false;
		webView.setBackgroundColor(Color.WHITE);
		webView.loadUrl(url);
	}
}
