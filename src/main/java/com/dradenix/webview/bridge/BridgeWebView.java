/*
 * Runs a two-way message bridge between native code and JavaScript inside a WebView. Native
 * messages are escaped into a JSON string and run through loadUrl as a call to
 * _handleMessageFromObjC. Pending JavaScript messages are pulled with _fetchQueue. Callbacks wait
 * in responseCallbacks until handleResponse or flushMessageQueue finds a matching id. Incoming
 * requests are sent to handlers in messageHandlers, or to defaultHandler when they name none.
 */
package com.dradenix.webview.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled") public class BridgeWebView extends WebView
    implements WebViewJavascriptBridge {

    /**
     * Added to the app's files directory to form the WebView cache path.
     */
    private String cacheDirName = "/webcache";
    /**
     * The %s is filled with the escaped JSON and placed inside single quotes, which is why
     * dispatchMessage escapes single quotes.
     */
    private String dispatchScript =
        "javascript:WebViewJavascriptBridge._handleMessageFromObjC('%s');";
    private String fetchQueueScript = "javascript:WebViewJavascriptBridge._fetchQueue();";
    /**
     * Keyed either by the function name taken from a script (for example "_fetchQueue") or by a
     * response id, so one key holds at most one pending callback.
     */
    Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    BridgeHandler defaultHandler = new DefaultHandler();
    /**
     * While non-null, enqueueMessage holds messages here instead of sending them.
     */
    public List<Message> startupMessages = new ArrayList<Message>();
    private OnScrollChangedCallback onScrollChangedCallback;

    /**
     * Turns on JavaScript and storage, blocks file-URL access, and tags the user agent before
     * setting up the database and cache paths.
     */
    public BridgeWebView(Context context, AttributeSet set) {
        super(context, set);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(false);

        String version = new ProcessPrefer().getString(ProcessPrefer.KeyConstant.VERSION, "");

        // The contains check stops " mojia/" from being added twice; with an empty stored version
        // the agent just ends in "mojia/".
        if (!settings.getUserAgentString().contains("mojia/")) {
            settings.setUserAgentString(
                settings.getUserAgentString() + " mojia/" + version);
            MJLogger.logDebug("uadebug","webview ua: " + settings.getUserAgentString());
        }

        // The final user agent is saved to preferences so other code can read it.
        if (!TextUtils.isEmpty(settings.getUserAgentString())) {
            DefaultPrefer defaultPrefer = new DefaultPrefer();
            defaultPrefer.setWebViewUa(settings.getUserAgentString());
        }

        String sceneDir =
            getContext().getDir("sceneModel", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(sceneDir);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(sceneDir);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLightTouchEnabled(true);
        settings.setDomStorageEnabled(true);

        final String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + cacheDirName;
        // 设置缓存目录
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCachePath(cacheDirPath);
        settings.setAppCacheEnabled(true);
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);
        setClickable(true);
    }

    private String getResponseData(String url) {
        if (url.startsWith("yy://return/_fetchQueue/")) {
            return url.replace("yy://return/_fetchQueue/", "");
        }
        String path = url.replace("yy://return/", "");
        String[] parts = path.split("/");

        // With only the id segment there is no data, so the result is null rather than "".
        if ((parts == null) || (parts.length < 2)) {
            return null;
        }
        StringBuilder data = new StringBuilder();
        for (int i = 1; ; i++) {
            if (i >= parts.length) {
                return data.toString();
            }
            if (i > 1) {
                data.append("/");
            }
            data.append(parts[i]);
        }
    }

    private String getResponseId(String url) {
        String path = url.replace("yy://return/", "");
        String[] parts = path.split("/");

        if ((parts == null) || (parts.length < 1)) {
            return null;
        }
        return parts[0];
    }

    public static String getFunctionName(String script) {
        String name = script.replace("javascript:WebViewJavascriptBridge.", "");
        // Strips the call's parentheses and semicolon, so
        // "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue".
        name = name.replaceAll("\\(.*\\);", "");
        return name;
    }

    /**
     * Once startupMessages is null, messages go straight to dispatchMessage.
     */
    private void enqueueMessage(Message info) {
        if (this.startupMessages != null) {
            this.startupMessages.add(info);
            return;
        }
        dispatchMessage(info);
    }

    public void dispatchMessage(Message message) {
        // Triples a backslash that is not followed by u, t, r or n. The escaped quote \" becomes
        // \\\", which the single-quoted JavaScript literal reads back as \".
        String jsonStr = message.toJson().replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        // The lookbehind needs some character other than a backslash before the quote. Bare quotes
        // get a backslash, and quotes escaped by the previous step are left alone.
        jsonStr = jsonStr.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        jsonStr = jsonStr.replace("'", "\\'");

        final String call =
            String.format(dispatchScript, jsonStr);
        MJLogger.logError("BridgeWebView","dispatchMessage " + call);

        // Off the main thread the message is dropped and not posted; only the log line appears.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (call != null && !"".equals(call)) {
                try {
                    loadUrl(call);
                } catch (Exception e) {
                    MJLogger.logException("BridgeWebView", e);
                }
            }
        }
    }

    /**
     * Does nothing off the main thread. On it, the fetch callback is registered under
     * "_fetchQueue" and removed after one response, so every flush registers it again.
     */
    public void flushMessageQueue() {
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            callHandler(this.fetchQueueScript, new CallBackFunction() {

                @Override public void callBack(String response) {
                    if (TextUtils.isEmpty(response) && TextUtils.isEmpty(response)) {
                        return;
                    }
                    // A payload that cannot be parsed is dropped silently.
                    List<Message> list = null;
                    try {
                        list = Message.toArrayList(response);
                    } catch (Exception e) {
                        return;
                    }
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Message m = list.get(i);
                        // A message with a responseId answers an earlier native request. Otherwise
                        // it is a request from JavaScript.
                        final String responseId = m.getResponseId();
                        // 是否是response  CallBackFunction
                        if (!TextUtils.isEmpty(responseId)) {
                            CallBackFunction function =
                                BridgeWebView.this.responseCallbacks.get(responseId);
                            String responseData = m.getResponseData();
                            if (function != null) {
                                function.callBack(responseData);
                            }
                            // Removed even when no callback was found, so a repeated id is not
                            // handled twice.
                            BridgeWebView.this.responseCallbacks.remove(responseId);
                        } else {
                            final String callbackId = m.getCallbackId();
                            CallBackFunction responseFunction = null;

                            // if had callbackId
                            if (!TextUtils.isEmpty(callbackId)) {
                                // The handler's reply goes back as a new message whose responseId
                                // is the JavaScript callbackId, so the page can match it.
                                responseFunction = new CallBackFunction() {
                                    @Override public void callBack(String data) {
                                        MJLogger.logInfo("BridgeWebView","responseFunction " + data);
                                        Message responseMsg = new Message();
                                        responseMsg.setResponseId(callbackId);
                                        responseMsg.setResponseData(data);
                                        enqueueMessage(responseMsg);
                                    }
                                };
                            } else {
                                responseFunction = new CallBackFunction() {
                                    @Override public void callBack(String data) {
                                        // do nothing
                                    }
                                };
                            }
                            // A named handler that was never registered gives null, and the
                            // message is ignored.
                            BridgeHandler handler;
                            if (!TextUtils.isEmpty(m.getHandlerName())) {
                                handler = BridgeWebView.this.messageHandlers.get(m.getHandlerName());
                            } else {
                                handler = defaultHandler;
                            }
                            if (handler != null){
                                handler.handle(m.getData(), responseFunction);
                            }
                        }
                    }
                }
            });
        }
    }

    public void handleResponse(String url) {
        String responseId = getResponseId(url);
        CallBackFunction function =
            this.responseCallbacks.get(responseId);
        String responseData = getResponseData(url);
        if (function != null) {
            function.callBack(responseData);
            this.responseCallbacks.remove(responseId);
        }
    }

    /**
     * Putting a callback under an existing name replaces the earlier callback, which is then never
     * called.
     */
    public void callHandler(String script, final CallBackFunction callback) {
        this.responseCallbacks.put(getFunctionName(script), callback);
        loadUrl(script);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return this.onScrollChangedCallback;
    }

    /**
     * A null handler is ignored. Registering a name that is already used replaces its handler.
     */
    public void registerHandler(String handlerName,
        BridgeHandler bridgeHandler) {
        if (bridgeHandler != null) {
            messageHandlers.put(handlerName, bridgeHandler);
        }
    }

    /**
     * Passes only the new horizontal and vertical offsets to the listener.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        MJLogger.logDebug("BridgeWebView","l:" + l + "t:" + t + "oldl:" + oldl + "oldt:" + oldt);
        if (this.onScrollChangedCallback != null) {
            this.onScrollChangedCallback.onScrolled(l, t);
        }
    }

    /**
     * Setting null means messages with no handler name are dropped.
     */
    public void setDefaultHandler(BridgeHandler bridgeHandler) {
        this.defaultHandler = bridgeHandler;
    }

    public void setOnScrollChangedCallback(
        OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    public static abstract interface OnScrollChangedCallback {
        void onScrolled(int l, int t);
    }

    /**
     * Only calls super; none of the settings or user-agent steps of the two-argument constructor
     * run here.
     */
    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
