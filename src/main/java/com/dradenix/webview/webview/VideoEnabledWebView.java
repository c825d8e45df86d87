/*
 * A WebView that ties fullscreen video closing to page script and carries a JavaScript message
 * bridge. Any load call first installs a JavaScript interface that lets the page end the custom
 * video view. Calls from JavaScript are pulled with fetchMessageQueue. Replies to earlier calls go
 * to callbacks saved by name or id. New calls go to registered handlers, or the default handler,
 * with a responder that queues an answer. Outgoing messages are escaped into a single-quoted
 * script call and run only on the main thread. Scrolling and overscroll are suppressed.
 */
package com.dradenix.webview.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dradenix.webview.bridge.BridgeHandler;
import com.dradenix.webview.bridge.CallBackFunction;
import com.dradenix.webview.bridge.DefaultHandler;
import com.dradenix.webview.bridge.Message;
import com.dradenix.webview.bridge.WebViewJavascriptBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoEnabledWebView extends WebView implements WebViewJavascriptBridge {
    /**
     * Exposed to page script under the name _VideoEnabledWebView. Page script calls it on a
     * background thread, not the UI thread, so closing the custom view is posted to the main
     * looper.
     */
    public class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void notifyVideoEnd()
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (chromeClient != null) {
                        chromeClient.onHideCustomView();
                    }
                }
            });
        }
    }
    /**
     * Remembered only when setWebChromeClient receives a VideoEnabledWebChromeClient; otherwise
     * notifyVideoEnd does nothing.
     */
    private VideoEnabledWebChromeClient chromeClient;
    /**
     * %s receives the escaped message JSON inside single quotes, which is why dispatchMessage
     * escapes quotes first.
     */
    private String messageScript = "javascript:WebViewJavascriptBridge._handleMessageFromObjC('%s');";
    private String fetchQueueScript = "javascript:WebViewJavascriptBridge._fetchQueue();";
	public static String SCHEME_PREFIX = "yy://";
    public static String RETURN_PREFIX = SCHEME_PREFIX + "return/";
    /**
     * While this list is non-null, queueMessage stores outgoing messages here instead of
     * dispatching them.
     */
    public List<Message> messageQueue = new ArrayList<>();
	/**
	 * Keyed either by a script function name from extractHandlerName or by a response id. Each
	 * entry is removed once it has been called.
	 */
	private Map<String, CallBackFunction> callbacks = new HashMap<>();
    private Map<String,BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private boolean initialized = false;
    /**
     * Any requested position is ignored and the view is held at the origin.
     */
    public void scrollTo(int x, int y) {
        super.scrollTo(0, 0);
    }
    public boolean performClick() {
        return super.performClick();
    }

    public VideoEnabledWebView(final Context context, AttributeSet attrs, int defStyle) {
        // Each constructor hands the WebView the application context instead of the given context.
        super(context.getApplicationContext(), attrs, defStyle);
    }

    public VideoEnabledWebView(final Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public VideoEnabledWebView(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * Runs before every load, but the flag ensures the interface is added only once per view.
     */
    private void ensureBridgeInstalled() {
        if(!initialized) {
            this.addJavascriptInterface(new JavascriptInterface(), "_VideoEnabledWebView");
            initialized = true;
        }
    }

    private String parseResponseData(String url) {
        if(url.startsWith("yy://return/_fetchQueue/")) {
            return url.replace("yy://return/_fetchQueue/", "");
        } else {
            // return/{callbackid}/responseData
            url = url.replace("yy://return/", "");
            String[] arr = url.split("/");
            if(arr != null && arr.length >= 2) {
                StringBuilder sb = new StringBuilder();
                for(int i = 1; i < arr.length ; i ++) {
                    if (i > 1) {
                        sb.append("/");
                    }
                    sb.append(arr[i]);
                }
                String responseData = sb.toString();
                return responseData;
            }
        }
        return null;
    }

    private String parseCallbackId(String url) {
        // return/{callbackid}/responseData
        url = url.replace("yy://return/", "");
        String[] arr = url.split("/");
        if(arr != null && arr.length >= 1) {
            return arr[0];
        }
        return null;
    }

    /**
     * The callback is stored under the script's function name, so a later return url whose id
     * segment matches that name finds it.
     */
    private void loadUrlWithCallback(String jsUrl, CallBackFunction function) {
        this.callbacks.put(extractHandlerName(jsUrl), function);
        loadUrl(jsUrl);
    }

    /**
     * "javascript:WebViewJavascriptBridge._fetchQueue();" becomes "_fetchQueue".
     */
    private String extractHandlerName(String jsUrl) {
        return jsUrl.replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);", "");
    }

    private void queueMessage(Message message) {
        if (messageQueue != null) {
            messageQueue.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    public void dispatchMessage(Message message) {
        String messageJSON = message.toJson();
        // A backslash followed by anything other than u, t, r or n becomes three backslashes. Then
        // every quote not preceded by a backslash, and every single quote, is escaped. For
        // example, {"a":"x\"y"} becomes {\"a\":\"x\\\"y\"}, so the JSON survives inside the
        // single-quoted call.
        messageJSON = messageJSON.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        messageJSON = messageJSON.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        messageJSON = messageJSON.replace("'", "\\'");

        final String javascriptCommand = String.format(messageScript, messageJSON);

        // Off the main thread the command is dropped silently, and load errors are swallowed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread() && javascriptCommand != null
                && !"".equals(javascriptCommand)) {
            try {
                this.loadUrl(javascriptCommand);
            } catch (Exception e) {
                // load failures are ignored
            }
        }
    }

    /**
     * Runs only on the main thread. The page's queued messages come back through invokeCallback
     * under the id _fetchQueue.
     */
    public void fetchMessageQueue() {
        // call the javascript
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrlWithCallback(fetchQueueScript, new CallBackFunction() {
                @Override
                public void callBack(String data) {
                    if(TextUtils.isEmpty(data) && TextUtils.isEmpty(data)) {
                        // nothing
                    }else {
                        List<Message> messages=null;
                        try {
                            messages = Message.toArrayList(data);
                        } catch (Exception e) {
                            return;
                        }
                        // A message with a response id answers an earlier call from Java. Its
                        // saved callback runs once and is removed.
                        if (messages != null && messages.size() != 0) {
                            for (int i = 0; i < messages.size(); i++) {
                                Message m = messages.get(i);
                                String responseId = m.getResponseId();
                                if (!TextUtils.isEmpty(responseId)) {
                                    CallBackFunction function = callbacks.get(responseId);
                                    String responseData = m.getResponseData();
                                    if (function != null) {
                                        function.callBack(responseData);
                                        callbacks.remove(responseId);
                                    }
                                } else {
                                    CallBackFunction responseFunction = null;
                                    String callbackId = m.getCallbackId();
                                    // When script sent a callback id, the handler's answer is
                                    // queued as a new message whose response id is that callback
                                    // id. Without an id, the answer is discarded.
                                    if (!TextUtils.isEmpty(callbackId)) {
                                        responseFunction = new CallBackFunction() {
                                            @Override
                                            public void callBack(String data) {
                                                Message responseMsg = new Message();
                                                responseMsg.setResponseId(callbackId);
                                                responseMsg.setResponseData(data);
                                                queueMessage(responseMsg);
                                            }
                                        };
                                    } else {
                                        responseFunction = new CallBackFunction() {
                                            @Override
                                            public void callBack(String data) {
                                                // do nothing
                                            }
                                        };
                                    }
                                    BridgeHandler handler;
                                    // Named messages go only to a handler registered under that
                                    // name, and an unknown name is ignored. Unnamed messages go to
                                    // the default handler.
                                    if (!TextUtils.isEmpty(m.getHandlerName())) {
                                        handler = handlers.get(m.getHandlerName());
                                    } else {
                                        handler = defaultHandler;
                                    }
                                    if (handler != null)
                                        handler.handle(m.getData(), responseFunction);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void invokeCallback(String url) {
        String responseId = parseCallbackId(url);
        CallBackFunction function = this.callbacks.get(responseId);
        String responseData = parseResponseData(url);
        if (function != null) {
            function.callBack(responseData);
            this.callbacks.remove(responseId);
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        ensureBridgeInstalled();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl) {
        ensureBridgeInstalled();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        ensureBridgeInstalled();
        super.loadUrl(url);
    }

    /**
     * A null handler is ignored; registering an existing name replaces the earlier handler.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if(handler!=null) {
            this.handlers.put(handlerName, handler);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebChromeClient(WebChromeClient client) {
        // Setting any chrome client also turns on JavaScript. On Lollipop and up it allows mixed
        // content in compatibility mode. Above KitKat it lets media play without a user gesture.
        WebSettings settings = getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
        }
        if (client instanceof VideoEnabledWebChromeClient) {
            this.chromeClient = (VideoEnabledWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        ensureBridgeInstalled();
        super.loadUrl(url, additionalHttpHeaders);
    }
    /**
     * Returning false turns off overscroll handling for both axes.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }
}
