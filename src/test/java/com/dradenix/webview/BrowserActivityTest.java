package com.dradenix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.webview.bridge.BridgeWebView;
import com.dradenix.webview.bridge.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The web page job: BrowserActivity loads the page of its link, and the page's bridge calls are
 * answered by MojiJsSdk as far as the stand-in's permission list for the page's app id allows.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static final String PAGE = "https://h5.api.weather.example/pages/rain.html";

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    private BridgeWebView open(Intent intent) {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.wv);
    }

    private static Intent link(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("target_url", url);
    }

    /** The page calls a bridge function; its answer waits in the queue until the page has loaded. */
    private static String call(BridgeWebView view, String handler, String data) throws InterruptedException {
        int before = view.startupMessages.size();
        String json = "[{\"handlerName\":\"" + handler + "\",\"data\":" + org.json.JSONObject.quote(data)
                + ",\"callbackId\":\"cb_" + before + "\"}]";
        view.flushMessageQueue();
        view.handleResponse("yy://return/_fetchQueue/" + json);
        for (int i = 0; i < 500 && view.startupMessages.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (view.startupMessages.size() == before) {
            return null;
        }
        Message answer = view.startupMessages.get(before);
        assertEquals("cb_" + before, answer.getResponseId());
        return answer.getResponseData();
    }

    @Test
    public void pageOfTheLinkIsLoaded() {
        BridgeWebView view = open(link(PAGE + "?city=2&voice=0"));
        // "&voice=0" only turns off autoplay; the page is loaded without it
        assertEquals(PAGE + "?city=2", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void withoutLinkNothingLoadsAndTheAddressErrorShows() {
        BridgeWebView view = open(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class));
        assertNull(shadowOf(view).getLastLoadedUrl());
        // ToastTool shows its text in its own view
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.dradenix.tool.R.id.content);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.address_error), toast.getText().toString());
    }

    @Test
    public void bridgeAnswersWhatTheAppIdMayCall() throws Exception {
        BridgeWebView view = open(link(PAGE));
        assertEquals("{\"code\":\"1\"}", call(view, "JsMoji:config", "{\"appId\":\"partner_h5\"}"));

        String device = call(view, "JsMojiBase:appInformation", "");
        assertTrue(device, device.contains("\"platform\":\"android\""));
        assertTrue(device, device.contains("\"code\":1"));
        // partner_h5 may not read the user's id
        assertTrue(call(view, "JsMojiBase:appUserId", "").contains("你没有权限哦"));
    }

    @Test
    public void bridgeOfAnUnknownAppIdOffersNothing() throws Exception {
        BridgeWebView view = open(link(PAGE));
        assertEquals("{\"code\":\"false\"}", call(view, "JsMoji:config", "{}"));
        call(view, "JsMoji:config", "{\"appId\":\"nobody\"}");
        // no function was registered for the page
        assertNull(call(view, "JsMojiBase:appInformation", ""));
    }
}
