/*
 * Exercises BridgeWebView's message handling with no page running. setUp registers a getCity
 * handler that records its data and answers "city of " plus that data. It then clears
 * startupMessages, so answers are sent straight to the view as javascript: URLs. pageQueueAnswers
 * plays the page's reply to a queue fetch. The tests check dispatch by callback id, apostrophe
 * escaping, unknown handlers, and holding answers while startupMessages is a list.
 */
package com.dradenix.webview.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dradenix.webview.webview.VideoEnabledWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The page's calls reach the app's handlers through the bridge, and the answers go back. */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    private BridgeWebView view;
    /**
     * Data of each handled call, in the order the calls arrive.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        view = new BridgeWebView(RuntimeEnvironment.getApplication(), null);
        view.registerHandler("getCity", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                received.add(data);
                function.onCallBack("city of " + data);
            }
        });
        // the page has loaded: answers are dispatched at once
        view.startupMessages = null;
    }

    private void pageQueueAnswers(String queueJson) {
        // Requests the queue, then answers with the given JSON under the _fetchQueue return
        // prefix, as the page's script would.
        view.flushMessageQueue();
        view.handleResponse("yy://return/_fetchQueue/" + queueJson);
    }

    @Test
    public void pageCallIsHandledAndAnsweredWithItsCallbackId() {
        pageQueueAnswers("[{\"handlerName\":\"getCity\",\"data\":\"101\",\"callbackId\":\"cb_7\"}]");

        assertEquals(1, received.size());
        assertEquals("101", received.get(0));
        // With startupMessages null, the answer is sent by loading a javascript: URL, so the last
        // loaded URL is the answer.
        String answer = shadowOf(view).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromObjC("));
        assertTrue(answer, answer.contains("cb_7"));
        assertTrue(answer, answer.contains("city of 101"));
    }

    @Test
    public void anAnswerWithAnApostropheStaysInsideTheScriptsString() {
        pageQueueAnswers("[{\"handlerName\":\"getCity\",\"data\":\"Xi'an\",\"callbackId\":\"cb_8\"}]");
        String answer = shadowOf(view).getLastLoadedUrl();
        // The apostrophe must come out escaped as \' so it cannot close the single-quoted string
        // in the script.
        assertTrue(answer, answer.contains("city of Xi\\'an"));

        VideoEnabledWebView video = new VideoEnabledWebView(RuntimeEnvironment.getApplication());
        Message message = new Message();
        message.setResponseData("Xi'an");
        // VideoEnabledWebView dispatches answers itself, so the same escaping is checked there.
        video.dispatchMessage(message);
        answer = shadowOf(video).getLastLoadedUrl();
        assertTrue(answer, answer.contains("Xi\\'an"));
    }

    @Test
    public void callOfAnUnknownHandlerIsDropped() {
        // The call names no registered handler and has no callbackId.
        pageQueueAnswers("[{\"handlerName\":\"nothing\",\"data\":\"x\"}]");

        assertTrue(received.isEmpty());
        // The last URL is still the queue request from flushMessageQueue, so nothing was
        // dispatched after it.
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void answersWaitUntilThePageHasLoaded() {
        // A list in startupMessages puts the view back in the waiting state, where answers are
        // queued instead of sent.
        view.startupMessages = new ArrayList<>();
        pageQueueAnswers("[{\"handlerName\":\"getCity\",\"data\":\"5\",\"callbackId\":\"cb_1\"}]");

        assertEquals(1, view.startupMessages.size());
        assertEquals("cb_1", view.startupMessages.get(0).getResponseId());
        assertEquals("city of 5", view.startupMessages.get(0).getResponseData());
    }
}
