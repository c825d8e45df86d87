/*
 * Opens DynamicCommentActivity by DYNAMIC_ID 501 after the same setup as the other StubServer
 * tests: AppDelegate, network permissions, StubServer and HttpListenerImpl. It then waits through
 * ScreenText.await for the dynamic's text to appear on the page.
 */
package com.dradenix.newliveview.dynamic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dradenix.ScreenText;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A dynamic's comment page opened by the dynamic's id, against the server stand-in: the page,
 * whose layout is set with its data, loads the dynamic and shows it above its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicCommentActivityTest {

    @Test
    public void theDynamicOpenedByItsIdShowsItsPicturesText() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicCommentActivity.class);
        intent.putExtra(DynamicCommentActivity.DYNAMIC_ID, 501L);
        // visible() is called after setup so the page's views are attached before ScreenText reads
        // them.
        Activity page = Robolectric.buildActivity(DynamicCommentActivity.class, intent).setup().visible().get();
        String shown = ScreenText.await(page, "雨后的蓝天");
        // The text ScreenText.await returned becomes the failure message, so a miss shows what the
        // page held.
        assertTrue(shown, shown.contains("雨后的蓝天"));
    }
}
